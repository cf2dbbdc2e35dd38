/*
 * Creates WorkoutDetailViewModel for ViewModelModuleDeclaration from the Application and the
 * AppPreference single.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.repository.prefs.AppPreference


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for WorkoutDetailViewModel
 */
internal object WorkoutDetailViewModelDefinition : Function2<Scope, DefinitionParameters, WorkoutDetailViewModel> {
    /**
     * Resolves Application and AppPreference from the scope; if either has no definition in the
     * graph, Koin throws here instead of building the view model.
     */
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): WorkoutDetailViewModel {
        val application = scope.get<Application>()
        // AppPreference is a single in UtilModuleDeclaration, so this view model shares one
        // instance with every other screen that resolves it.
        val appPreference = scope.get<AppPreference>()
        // parameterSet is never read, so values a caller passes with the request do not reach the
        // view model.
        return WorkoutDetailViewModel(application, appPreference)
    }
}
