/*
 * Supplies Koin with MealPlanViewModel, built around the scope's Application.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.nutrition.vms.MealPlanViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * MealPlanViewModel needs only the Application, so it does not read the parameters at all.
 */
internal object MealPlanViewModelDefinition : (Scope, DefinitionParameters) -> MealPlanViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): MealPlanViewModel {
        // This throws at resolution time if no Application binding exists; otherwise every call
        // returns a new view model.
        return MealPlanViewModel(scope.get<Application>())
    }
}
