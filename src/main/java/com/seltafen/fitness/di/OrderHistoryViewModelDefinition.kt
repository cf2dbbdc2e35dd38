/*
 * Supplies OrderHistoryViewModel to Koin, building a fresh instance on each invoke from the
 * Application found in the scope.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.profile.viewmodel.OrderHistoryViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for OrderHistoryViewModel, resolving only the Application from the scope; params
 * are ignored.
 */
internal object OrderHistoryViewModelDefinition : Function2<Scope, DefinitionParameters, OrderHistoryViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): OrderHistoryViewModel {
        // Koin throws if Application is unbound, so this never returns a view model without one.
        val application = scope.get<Application>()
        return OrderHistoryViewModel(application)
    }
}
