/*
 * Builds ConnectedAppViewModel for Koin from two typed scope lookups.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.profile.viewmodel.ConnectedAppViewModel
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for ConnectedAppViewModel, resolving the Application and AppPreference from the
 * scope for each new instance.
 */
internal object ConnectedAppViewModelDefinition : Function2<Scope, DefinitionParameters, ConnectedAppViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): ConnectedAppViewModel {
        // The Application lookup runs first, so its failure is reported before any AppPreference
        // problem.
        val application = scope.get<Application>()
        val preference = scope.get<AppPreference>()
        // Arguments are positional, so the order must stay application then preference.
        return ConnectedAppViewModel(application, preference)
    }
}
