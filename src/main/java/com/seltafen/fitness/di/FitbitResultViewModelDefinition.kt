/*
 * Builds FitbitResultViewModel for Koin from the Application and AppPreference, using the
 * explicit-class form of Scope.get for each lookup.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.home.viewmodel.FitbitResultViewModel
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for FitbitResultViewModel, needing only the Application and AppPreference.
 */
internal object FitbitResultViewModelDefinition :
    Function2<Scope, DefinitionParameters, FitbitResultViewModel> {
    /**
     * Definition parameters are accepted to fit the Koin signature but never read.
     */
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): FitbitResultViewModel {
        // Naming the class with a null qualifier matches only the unqualified Application binding,
        // so a binding registered under a qualifier alone would not be found.
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null, parameters = null)
        // Application comes first and AppPreference second, as the constructor expects.
        return FitbitResultViewModel(application, preference)
    }
}
