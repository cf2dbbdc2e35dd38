/*
 * Supplies a new UpdateOnBoardingBmrUseCase on every invoke; since nothing is looked up, this
 * definition places no requirement on other Koin bindings.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnBoardingBmrUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates UpdateOnBoardingBmrUseCase with no arguments; scope and parameters are never read.
 */
internal object UpdateOnBoardingBmrUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UpdateOnBoardingBmrUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UpdateOnBoardingBmrUseCase {
        return UpdateOnBoardingBmrUseCase()
    }
}
