/*
 * Supplies UpdateOnBoardingUseCase to Koin, returning a new instance from its no-argument
 * constructor each time it is invoked, independent of any other binding.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnBoardingUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates UpdateOnBoardingUseCase with no dependencies; scope and parameters are never read.
 */
internal object UpdateOnBoardingUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UpdateOnBoardingUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UpdateOnBoardingUseCase {
        return UpdateOnBoardingUseCase()
    }
}
