/*
 * Builds HomeExploreListViewModel for Koin from the Application, preferences and explore
 * repository, the same inputs HomeExploreViewModelDefinition uses. Each call makes a new view
 * model, while the shared instances come from the scope.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.explore.viewmodel.HomeExploreListViewModel
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for HomeExploreListViewModel; params is ignored, and it takes the same three scoped
 * dependencies as HomeExploreViewModel.
 */
internal object HomeExploreListViewModelDefinition : (Scope, DefinitionParameters) -> HomeExploreListViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): HomeExploreListViewModel {
        // Because Application is taken into a local first, it is always looked up before the other
        // two.
        val application = scope.get<Application>()
        // Arguments resolve left to right, so a missing AppPreference fails before the repository
        // is looked up, matching HomeExploreViewModel's order.
        return HomeExploreListViewModel(application, scope.get<AppPreference>(), scope.get<HomeExploreRepository>())
    }
}
