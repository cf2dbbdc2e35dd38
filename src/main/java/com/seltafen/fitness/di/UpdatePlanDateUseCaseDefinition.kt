/*
 * Supplies UpdatePlanDateUseCase to Koin, returning a new instance on each invoke without touching
 * the scope, so it depends on no other binding.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdatePlanDateUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates UpdatePlanDateUseCase with no dependencies; scope and parameters are never read.
 */
internal object UpdatePlanDateUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UpdatePlanDateUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UpdatePlanDateUseCase {
        return UpdatePlanDateUseCase()
    }
}
