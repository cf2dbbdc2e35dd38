/*
 * Builds the UpdateWaterTotalUseCase that UtilModuleDeclaration registers as a factory and that
 * WaterViewModelDefinition resolves for each new WaterViewModel.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.home.userCases.UpdateWaterTotalUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds an UpdateWaterTotalUseCase from one dependency resolved from the scope; parameters are
 * ignored.
 */
internal object UpdateWaterTotalUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UpdateWaterTotalUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UpdateWaterTotalUseCase {
        // get() infers its type from the constructor's parameter, so that type needs its own
        // registered definition.
        return UpdateWaterTotalUseCase(scope.get())
    }
}
