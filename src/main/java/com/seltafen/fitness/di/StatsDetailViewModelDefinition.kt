/*
 * Builds a StatsDetailViewModel for Koin, wrapping the Application found in the scope in a new
 * instance on every invoke.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.progress.viewmodel.StatsDetailViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for StatsDetailViewModel; params is ignored, so any values passed at lookup never
 * reach the view model.
 */
internal object StatsDetailViewModelDefinition : (Scope, DefinitionParameters) -> StatsDetailViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): StatsDetailViewModel {
        // Koin throws here if Application is not bound, so no view model is returned.
        val application = scope.get<Application>()
        return StatsDetailViewModel(application)
    }
}
