/*
 * Builds ExploreFavoriteViewModel from the Application, AppPreference and two repositories, each
 * fetched with the explicit class form of scope.get.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.explore.viewmodel.ExploreFavoriteViewModel
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition that builds an ExploreFavoriteViewModel from four scope dependencies; the
 * definition parameters are ignored.
 */
internal object ExploreFavoriteViewModelDefinition :
    Function2<Scope, DefinitionParameters, ExploreFavoriteViewModel> {
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): ExploreFavoriteViewModel {
        // Passing clazz, qualifier = null and parameters = null spells out what the reified get
        // would supply: the unqualified definition of each type, with no parameters handed on.
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null, parameters = null)
        // HomeExploreRepository and ScheduleRepository are separate definitions. Each must be
        // registered, or creation throws at its own lookup.
        val repository = _scope.get<HomeExploreRepository>(clazz = HomeExploreRepository::class, qualifier = null, parameters = null)
        val scheduleRepository = _scope.get<ScheduleRepository>(clazz = ScheduleRepository::class, qualifier = null, parameters = null)
        // Arguments go in the constructor's positional order: application, preference,
        // HomeExploreRepository, ScheduleRepository. Swapping the two repositories fails to
        // compile, since their types differ.
        return ExploreFavoriteViewModel(application, preference, repository, scheduleRepository)
    }
}
