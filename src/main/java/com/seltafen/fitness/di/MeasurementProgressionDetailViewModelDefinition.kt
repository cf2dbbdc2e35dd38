/*
 * Lets Koin create MeasurementProgressionDetailViewModel from the Application alone.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.progress.viewmodel.MeasurementProgressionDetailViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for MeasurementProgressionDetailViewModel; params is ignored, so the view model
 * depends only on the scoped Application.
 */
internal object MeasurementProgressionDetailViewModelDefinition : (Scope, DefinitionParameters) -> MeasurementProgressionDetailViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): MeasurementProgressionDetailViewModel {
        val application = scope.get<Application>()
        // Each invocation returns a new instance, and the list factory builds its view model the
        // same way.
        return MeasurementProgressionDetailViewModel(application)
    }
}
