/*
 * Builds NutritionCategoryViewModel for Koin from the Application, the SearchApi client and
 * AppPreference, fetching each with an explicit class and a null qualifier.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.nutrition.vms.NutritionCategoryViewModel
import com.seltafen.repository.api.SearchApi
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for NutritionCategoryViewModel, wired with the search API rather than a
 * repository.
 */
internal object NutritionCategoryViewModelDefinition :
    Function2<Scope, DefinitionParameters, NutritionCategoryViewModel> {
    /**
     * parameters is never read, and every lookup passes null parameters instead.
     */
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): NutritionCategoryViewModel {
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        // NetworkModuleDeclaration registers SearchApi with single, so every category view model
        // built here shares one client instance.
        val api = _scope.get<SearchApi>(clazz = SearchApi::class, qualifier = null, parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null, parameters = null)
        // Here the API precedes the preference, unlike the explore search factories, matching this
        // constructor's parameter order.
        return NutritionCategoryViewModel(application, api, preference)
    }
}
