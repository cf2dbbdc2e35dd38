/*
 * Assembles WaterViewModel for ViewModelModuleDeclaration from the Application and the five water
 * use cases registered in UtilModuleDeclaration. Because those use cases are factories, each new
 * view model gets its own set of use case instances.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.home.userCases.AddWaterUseCase
import com.seltafen.fitness.modules.home.userCases.InitialWaterUpdateUseCase
import com.seltafen.fitness.modules.home.userCases.RemoveWaterUseCase
import com.seltafen.fitness.modules.home.userCases.UpdateDefaultVolumeUseCase
import com.seltafen.fitness.modules.home.userCases.UpdateWaterTotalUseCase
import com.seltafen.fitness.modules.home.viewmodel.WaterViewModel


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for WaterViewModel
 */
internal object WaterViewModelDefinition : Function2<Scope, DefinitionParameters, WaterViewModel> {
    /**
     * All five water use cases are resolved by type, so each needs its own definition; any missing
     * one stops creation.
     */
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): WaterViewModel {
        // Resolved before any use case, so a container without an Application fails here first.
        val application = scope.get<Application>()
        // Call-site values in parameterSet are never read, and only the scope supplies
        // dependencies.
        val addWaterUseCase = scope.get<AddWaterUseCase>()
        val initialWaterUpdateUseCase = scope.get<InitialWaterUpdateUseCase>()
        val removeWaterUseCase = scope.get<RemoveWaterUseCase>()
        // Building this use case also resolves its own dependency, so one more definition must be
        // present for the chain to complete.
        val updateWaterTotalUseCase = scope.get<UpdateWaterTotalUseCase>()
        val updateDefaultVolumeUseCase = scope.get<UpdateDefaultVolumeUseCase>()
        // The use cases are passed positionally in constructor order: add, initial update, remove,
        // total update, default volume.
        return WaterViewModel(
            application,
            addWaterUseCase,
            initialWaterUpdateUseCase,
            removeWaterUseCase,
            updateWaterTotalUseCase,
            updateDefaultVolumeUseCase
        )
    }

}
