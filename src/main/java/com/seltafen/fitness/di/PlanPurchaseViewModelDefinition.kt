/*
 * Gives Koin a PlanPurchaseViewModel by resolving three bindings from the scope inline in the
 * constructor call.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.purchase.viewmodel.PlanPurchaseViewModel
import com.seltafen.repository.api.repository.PaymentRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for PlanPurchaseViewModel; PaymentRepository must be registered or resolution
 * fails.
 */
internal object PlanPurchaseViewModelDefinition : Function2<Scope, DefinitionParameters, PlanPurchaseViewModel> {
    /**
     * The three lookups run left to right, so a missing binding throws before the view model
     * exists; PaymentRepository's binding is declared in RepoModuleDeclaration.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlanPurchaseViewModel {
        // The order follows the constructor: Application, AppPreference, PaymentRepository.
        return PlanPurchaseViewModel(scope.get<Application>(), scope.get<AppPreference>(), scope.get<PaymentRepository>())
    }
}
