/*
 * Lets Koin create MeasurementProgressionListViewModel from the Application alone, like the detail
 * factory.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.progress.viewmodel.MeasurementProgressionListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for MeasurementProgressionListViewModel; params is ignored, so the view model
 * depends only on the scoped Application.
 */
internal object MeasurementProgressionListViewModelDefinition : (Scope, DefinitionParameters) -> MeasurementProgressionListViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): MeasurementProgressionListViewModel {
        val application = scope.get<Application>()
        // Each call returns a new view model wrapping the same scoped Application.
        return MeasurementProgressionListViewModel(application)
    }
}
