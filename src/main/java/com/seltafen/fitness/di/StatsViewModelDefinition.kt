/*
 * Gives Koin a StatsViewModel, building a new instance per invoke from the Application held in the
 * scope.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.progress.viewmodel.StatsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for StatsViewModel, resolving only the Application from the scope; params are
 * ignored.
 */
internal object StatsViewModelDefinition : Function2<Scope, DefinitionParameters, StatsViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): StatsViewModel {
        // This typed lookup throws if Application is unbound, which stops creation before the
        // constructor.
        val application = scope.get<Application>()
        return StatsViewModel(application)
    }
}
