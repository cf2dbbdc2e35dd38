/*
 * Supplies PreferredDayViewModel to Koin from two scope lookups, Application then AppPreference,
 * which are passed positionally in that order.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.explore.viewmodel.PreferredDayViewModel
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for PreferredDayViewModel, shared by the schedule screens' preferred-day dialog.
 */
internal object PreferredDayViewModelDefinition : Function2<Scope, DefinitionParameters, PreferredDayViewModel> {
    /**
     * Params are ignored, and each invoke builds a new view model; Koin throws if either binding
     * is missing.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PreferredDayViewModel =
        PreferredDayViewModel(scope.get<Application>(), scope.get<AppPreference>())
}
