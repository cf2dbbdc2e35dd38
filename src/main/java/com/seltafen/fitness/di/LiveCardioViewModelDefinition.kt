/*
 * Lets Koin create LiveCardioViewModel from the scope's Application and AppPreference; the live
 * workout and mark-complete factories follow the same pattern.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.ui.workout.LiveCardioViewModel
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for LiveCardioViewModel, which has the same dependency pair as
 * LiveWorkoutViewModel.
 */
internal object LiveCardioViewModelDefinition : Function2<Scope, DefinitionParameters, LiveCardioViewModel> {
    /**
     * Every call returns a new view model, and only the injected dependencies are shared with
     * other screens.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LiveCardioViewModel {
        // Arguments are passed positionally: Application first, AppPreference second.
        return LiveCardioViewModel(scope.get<Application>(), scope.get<AppPreference>())
    }
}
