/*
 * Builds MarkCompleteViewModel for Koin from the Application and AppPreference, the same pair the
 * live workout factories use.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.ui.workout.MarkCompleteViewModel
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for MarkCompleteViewModel; it resolves Application and AppPreference and ignores
 * parameters.
 */
internal object MarkCompleteViewModelDefinition : Function2<Scope, DefinitionParameters, MarkCompleteViewModel> {
    /**
     * Arguments are positional, Application first and AppPreference second, and a missing binding
     * throws before construction.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MarkCompleteViewModel {
        // Each call builds a new view model from whatever instances the scope currently holds.
        return MarkCompleteViewModel(scope.get<Application>(), scope.get<AppPreference>())
    }
}
