/*
 * Builds the program-selection view model for Koin from three unqualified bindings: the
 * Application, AppPreference and HomeExploreRepository. The lookups run in that order, and all of
 * them finish before the constructor is called.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.explore.viewmodel.HomeExploreSelectProgramViewModel
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for HomeExploreSelectProgramViewModel; unlike the detail factories it takes no
 * ScheduleRepository.
 */
internal object HomeExploreSelectProgramViewModelDefinition :
    Function2<Scope, DefinitionParameters, HomeExploreSelectProgramViewModel> {
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters):
        HomeExploreSelectProgramViewModel {
        // Each lookup names its class and passes a null qualifier and null parameters, so the
        // caller's definition parameters never reach the dependencies.
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null,
                parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null,
                parameters = null)
        // Only HomeExploreRepository is needed here, resolved unqualified from the same scope as
        // the others.
        val repository = _scope.get<HomeExploreRepository>(clazz = HomeExploreRepository::class,
                qualifier = null, parameters = null)
        // Arguments follow the constructor order: application, preference, repository.
        return HomeExploreSelectProgramViewModel(application, preference, repository)
    }
}
