/*
 * Builds a WorkoutSearchViewModel for Koin: when invoked, it pulls the Application, the
 * AppPreference and the SearchApi from the given scope and passes them to the view model's
 * constructor.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.explore.viewmodel.WorkoutSearchViewModel
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for WorkoutSearchViewModel; dependencies resolve from the scope with no
 * qualifier or parameters.
 */
internal object WorkoutSearchViewModelDefinition :
    Function2<Scope, DefinitionParameters, WorkoutSearchViewModel> {
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): WorkoutSearchViewModel {
        // Each lookup goes by class alone and ignores the definition parameters passed in; a type
        // with no binding in the scope makes the call fail instead of yielding null.
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null, parameters = null)
        val api = _scope.get<SearchApi>(clazz = SearchApi::class, qualifier = null, parameters = null)
        // Order is application, preference, API, which differs from the nutrition factory's order.
        return WorkoutSearchViewModel(application, preference, api)
    }
}
