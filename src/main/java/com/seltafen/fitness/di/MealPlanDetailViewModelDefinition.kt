/*
 * Lets Koin build MealPlanDetailViewModel from four unqualified bindings: the Application,
 * AppPreference, HomeExploreRepository and ScheduleRepository. Each is fetched into a local in
 * that order, so Koin reports the first missing binding in that sequence.
 * MealScheduleDetailViewModelDefinition makes the same four lookups.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.explore.viewmodel.MealPlanDetailViewModel
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for MealPlanDetailViewModel, resolving four unqualified dependencies and
 * ignoring definition parameters.
 */
internal object MealPlanDetailViewModelDefinition :
    Function2<Scope, DefinitionParameters, MealPlanDetailViewModel> {
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): MealPlanDetailViewModel {
        // Because parameters is passed as null, the caller's DefinitionParameters never reach any
        // dependency.
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null, parameters = null)
        val repository = _scope.get<HomeExploreRepository>(clazz = HomeExploreRepository::class, qualifier = null, parameters = null)
        // Lookups use qualifier null, so a qualified-only ScheduleRepository binding would not
        // satisfy this call.
        val scheduleRepository = _scope.get<ScheduleRepository>(clazz = ScheduleRepository::class, qualifier = null, parameters = null)
        // Argument order is application, preference, explore repository, schedule repository.
        return MealPlanDetailViewModel(application, preference, repository, scheduleRepository)
    }
}
