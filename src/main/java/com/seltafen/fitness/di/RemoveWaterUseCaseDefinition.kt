/*
 * Supplies RemoveWaterUseCase to Koin, passing one scope lookup whose type the compiler infers
 * from the use case's constructor.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.home.userCases.RemoveWaterUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds a RemoveWaterUseCase from one dependency resolved from the scope; parameters are ignored.
 */
internal object RemoveWaterUseCaseDefinition :
    Function2<Scope, DefinitionParameters, RemoveWaterUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RemoveWaterUseCase {
        // Koin throws if that inferred type is unbound.
        return RemoveWaterUseCase(scope.get())
    }
}
