/*
 * Lets Koin build the onboarding view model from three scoped dependencies: the Application,
 * stored preferences and the login repository. Nothing is cached here, so each call produces a new
 * view model from whatever instances the scope returns.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.GettingStartedViewModel
import com.seltafen.repository.api.repository.LoginRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for GettingStartedViewModel; the parameters argument is ignored, so every
 * dependency must already be registered in the scope.
 */
internal object GettingStartedViewModelDefinition : Function2<Scope, DefinitionParameters, GettingStartedViewModel> {
    /**
     * The Koin signature requires both arguments, but only scope is used.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GettingStartedViewModel {
        // Arguments are positional, so their order must match the constructor: Application,
        // AppPreference, LoginRepository. A missing definition fails here at resolution time.
        return GettingStartedViewModel(scope.get<Application>(), scope.get<AppPreference>(), scope.get<LoginRepository>())
    }
}
