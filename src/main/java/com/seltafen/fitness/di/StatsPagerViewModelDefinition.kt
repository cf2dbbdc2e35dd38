/*
 * Supplies StatsPagerViewModel to Koin, building a new one per invoke around the scope's
 * Application.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.progress.viewmodel.StatsPagerViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for StatsPagerViewModel, resolving only the Application from the scope; params
 * are ignored.
 */
internal object StatsPagerViewModelDefinition : Function2<Scope, DefinitionParameters, StatsPagerViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): StatsPagerViewModel {
        // An unbound Application makes this lookup throw, and the constructor is never called.
        val application = scope.get<Application>()
        return StatsPagerViewModel(application)
    }
}
