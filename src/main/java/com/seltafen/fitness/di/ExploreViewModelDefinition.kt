/*
 * Builds ExploreViewModel for Koin, with a new instance on every resolution.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.explore.viewmodel.ExploreViewModel
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for ExploreViewModel; params is ignored, and Application and AppPreference both
 * come from the scope.
 */
internal object ExploreViewModelDefinition : (Scope, DefinitionParameters) -> ExploreViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): ExploreViewModel {
        val application = scope.get<Application>()
        // AppPreference is looked up inline, after the Application local, so its failure surfaces
        // second.
        return ExploreViewModel(application, scope.get<AppPreference>())
    }
}
