/*
 * Wires FoodDetailViewModel for Koin from the Application, the SearchApi client and AppPreference.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.nutrition.vms.FoodDetailViewModel
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for FoodDetailViewModel. SearchApi must be registered elsewhere, or creating this
 * ViewModel throws.
 */
internal object FoodDetailViewModelDefinition : (Scope, DefinitionParameters) -> FoodDetailViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): FoodDetailViewModel {
        // Lookups run left to right, Application then SearchApi then AppPreference, so Koin
        // reports the first missing binding in that order.
        return FoodDetailViewModel(scope.get<Application>(), scope.get<SearchApi>(), scope.get<AppPreference>())
    }
}
