/*
 * Supplies ProgramScheduleDetailViewModel to Koin from four scope lookups made with the
 * explicit-class form of get. Each lookup passes no qualifier, so only unqualified bindings match.
 * Each also passes no parameters, so nothing from the incoming parameters is forwarded to the
 * dependencies' own definitions.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.explore.viewmodel.ProgramScheduleDetailViewModel
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for ProgramScheduleDetailViewModel with the same four dependencies as the
 * favorites and meal detail factories.
 */
internal object ProgramScheduleDetailViewModelDefinition :
    Function2<Scope, DefinitionParameters, ProgramScheduleDetailViewModel> {
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): ProgramScheduleDetailViewModel {
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null, parameters = null)
        val repository = _scope.get<HomeExploreRepository>(clazz = HomeExploreRepository::class, qualifier = null, parameters = null)
        // Each get throws if the type is not registered in the scope, so ScheduleRepository must
        // be declared in a loaded module.
        val scheduleRepository = _scope.get<ScheduleRepository>(clazz = ScheduleRepository::class, qualifier = null, parameters = null)
        // Arguments are positional: application, preference, HomeExploreRepository, then
        // ScheduleRepository. Both repositories are declared as singletons in
        // RepoModuleDeclaration, so view models built here share the same repository instances.
        return ProgramScheduleDetailViewModel(application, preference, repository, scheduleRepository)
    }
}
