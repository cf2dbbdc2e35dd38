/*
 * Supplies NutritionDayViewModel to Koin by passing the scope's Application into its constructor.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.nutrition.vms.NutritionDayViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for NutritionDayViewModel; params is ignored and only the Application is resolved
 * from the scope.
 */
internal object NutritionDayViewModelDefinition : (Scope, DefinitionParameters) -> NutritionDayViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): NutritionDayViewModel {
        // Koin throws here if no Application is bound, so creation fails before the constructor
        // runs.
        val application = scope.get<Application>()
        return NutritionDayViewModel(application)
    }
}
