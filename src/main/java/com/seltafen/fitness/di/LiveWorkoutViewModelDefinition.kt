/*
 * Lets Koin create LiveWorkoutViewModel from the scope's Application and AppPreference, the same
 * pair LiveCardioViewModelDefinition uses.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.ui.workout.LiveWorkoutViewModel
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for LiveWorkoutViewModel; it needs only the Application and AppPreference
 * definitions.
 */
internal object LiveWorkoutViewModelDefinition : Function2<Scope, DefinitionParameters, LiveWorkoutViewModel> {
    /**
     * Lookups run Application first, then AppPreference, matching the constructor's positional
     * order.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LiveWorkoutViewModel {
        // Definition parameters are ignored, so any per-screen data must reach the view model some
        // other way.
        return LiveWorkoutViewModel(scope.get<Application>(), scope.get<AppPreference>())
    }
}
