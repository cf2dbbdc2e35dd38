/*
 * Supplies PlanDetailViewModel to Koin, constructing a new one per invoke with the Application
 * looked up from the scope; Koin throws if that binding is missing.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.purchase.viewmodel.PlanDetailViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for PlanDetailViewModel, which depends only on Application.
 */
internal object PlanDetailViewModelDefinition : Function2<Scope, DefinitionParameters, PlanDetailViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlanDetailViewModel {
        // Any plan data is not supplied here, because the parameters argument is unused.
        return PlanDetailViewModel(scope.get<Application>())
    }
}
