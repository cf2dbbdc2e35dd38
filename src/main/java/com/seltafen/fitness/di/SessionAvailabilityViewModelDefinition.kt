/*
 * Provides SessionAvailabilityViewModel to Koin from three typed scope lookups done one after
 * another before the constructor call.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.home.viewmodel.SessionAvailabilityViewModel
import com.seltafen.repository.api.repository.VideoCallRepository
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for SessionAvailabilityViewModel, resolving the same three dependencies as the
 * booking view model from the scope.
 */
internal object SessionAvailabilityViewModelDefinition : Function2<Scope, DefinitionParameters, SessionAvailabilityViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): SessionAvailabilityViewModel {
        val application = scope.get<Application>()
        val preference = scope.get<AppPreference>()
        // VideoCallRepository is declared as a singleton in RepoModuleDeclaration, so every view
        // model built here receives the same repository instance. A missing binding for it, or for
        // either lookup above, throws before construction.
        val repo = scope.get<VideoCallRepository>()
        // Positional order must match the constructor: application, preference, then repository.
        return SessionAvailabilityViewModel(application, preference, repo)
    }
}
