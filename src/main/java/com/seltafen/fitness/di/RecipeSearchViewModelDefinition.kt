/*
 * Supplies RecipeSearchViewModel to Koin from three unqualified scope lookups. They use the
 * explicit-class form of get, with no parameters forwarded, and each invoke builds a new instance.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.explore.viewmodel.RecipeSearchViewModel
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for RecipeSearchViewModel, wired identically to the workout search factory.
 */
internal object RecipeSearchViewModelDefinition :
    Function2<Scope, DefinitionParameters, RecipeSearchViewModel> {
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): RecipeSearchViewModel {
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null, parameters = null)
        // SearchApiDefinition returns this type through NetworkBuilder; if no such binding is
        // loaded, Koin throws here before the constructor runs.
        val api = _scope.get<SearchApi>(clazz = SearchApi::class, qualifier = null, parameters = null)
        // Constructor takes application, preference, then SearchApi; keep this order if the
        // signature changes.
        return RecipeSearchViewModel(application, preference, api)
    }
}
