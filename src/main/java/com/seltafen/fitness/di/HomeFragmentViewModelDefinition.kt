/*
 * Supplies Koin with HomeFragmentViewModel, built from the Application and AppPreference found in
 * the scope each time this definition is invoked.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.home.viewmodel.HomeFragmentViewModel
import com.seltafen.repository.prefs.AppPreference


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for HomeFragmentViewModel
 */
internal object HomeFragmentViewModelDefinition : Function2<Scope, DefinitionParameters, HomeFragmentViewModel> {
    /**
     * Resolves Application and AppPreference from the scope; a missing definition for either makes
     * Koin throw before the view model exists.
     */
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): HomeFragmentViewModel {
        val application = scope.get<Application>()
        val appPreference = scope.get<AppPreference>()
        // Positional order matters: Application first, then AppPreference. parameterSet is not
        // passed on.
        return HomeFragmentViewModel(application, appPreference)
    }
}
