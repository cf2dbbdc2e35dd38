/*
 * Gives Koin a SocialShareViewModel built from two scope lookups, constructing a new instance on
 * every invoke.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.ui.workout.socialshare.SocialShareViewModel
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for SocialShareViewModel. Call-site parameters are discarded, and Application and
 * AppPreference come from the scope.
 */
internal object SocialShareViewModelDefinition : Function2<Scope, DefinitionParameters, SocialShareViewModel> {
    /**
     * The two lookups run left to right with Application first, so if Application is unbound, the
     * AppPreference lookup is never attempted.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SocialShareViewModel {
        // Resolution throws if AppPreference is not defined in a loaded module.
        return SocialShareViewModel(scope.get<Application>(), scope.get<AppPreference>())
    }
}
