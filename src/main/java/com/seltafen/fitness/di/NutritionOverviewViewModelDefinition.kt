/*
 * Gives Koin a NutritionOverviewViewModel, and each invoke call builds a new instance around the
 * scope's Application.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.nutrition.vms.NutritionOverviewViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for NutritionOverviewViewModel, resolving only the Application from the scope;
 * params are ignored.
 */
internal object NutritionOverviewViewModelDefinition : Function2<Scope, DefinitionParameters, NutritionOverviewViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): NutritionOverviewViewModel {
        // The lookup is by type with no qualifier, so an unqualified Application binding must be
        // reachable from the scope.
        val application = scope.get<Application>()
        return NutritionOverviewViewModel(application)
    }
}
