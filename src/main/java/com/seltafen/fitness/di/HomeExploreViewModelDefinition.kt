/*
 * Lets Koin create HomeExploreViewModel from the scope's Application, AppPreference and
 * HomeExploreRepository; the list factory is built the same way.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.explore.viewmodel.HomeExploreViewModel
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for HomeExploreViewModel; params is ignored, and Application, AppPreference and
 * HomeExploreRepository come from the scope.
 */
internal object HomeExploreViewModelDefinition : (Scope, DefinitionParameters) -> HomeExploreViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): HomeExploreViewModel {
        // Binding Application to a local keeps it first in lookup order, ahead of the two inline
        // lookups below.
        val application = scope.get<Application>()
        // Arguments resolve left to right, so a missing AppPreference fails before the repository
        // is looked up.
        return HomeExploreViewModel(application, scope.get<AppPreference>(), scope.get<HomeExploreRepository>())
    }
}
