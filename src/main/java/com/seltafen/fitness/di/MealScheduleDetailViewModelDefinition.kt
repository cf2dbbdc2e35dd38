/*
 * Builds MealScheduleDetailViewModel for Koin from the Application, AppPreference,
 * HomeExploreRepository and ScheduleRepository, resolving them one by one into locals. Every
 * lookup uses the explicit-class form with a null qualifier and null parameters, so only
 * unqualified bindings match and caller parameters are dropped.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.explore.viewmodel.MealScheduleDetailViewModel
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for MealScheduleDetailViewModel, resolving the same four dependencies as the
 * other schedule detail factories.
 */
internal object MealScheduleDetailViewModelDefinition :
    Function2<Scope, DefinitionParameters, MealScheduleDetailViewModel> {
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): MealScheduleDetailViewModel {
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null, parameters = null)
        // The explore repository is resolved before the schedule repository, matching the
        // constructor's third and fourth positions.
        val repository = _scope.get<HomeExploreRepository>(clazz = HomeExploreRepository::class, qualifier = null, parameters = null)
        // A missing ScheduleRepository binding makes this get throw when the view model is first
        // requested, not at startup.
        val scheduleRepository = _scope.get<ScheduleRepository>(clazz = ScheduleRepository::class, qualifier = null, parameters = null)
        // The four locals are passed positionally, in lookup order.
        return MealScheduleDetailViewModel(application, preference, repository, scheduleRepository)
    }
}
