/*
 * Gives Koin a way to build HomeExplorePagerViewModel, which takes only the Application and
 * AppPreference. The explicit clazz arguments resolve the same unqualified bindings that the
 * reified shorthand would.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.explore.viewmodel.HomeExplorePagerViewModel
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for HomeExplorePagerViewModel, needing only the Application and AppPreference
 * from the scope.
 */
internal object HomeExplorePagerViewModelDefinition :
    Function2<Scope, DefinitionParameters, HomeExplorePagerViewModel> {
    /**
     * Caller-supplied definition parameters are not read; every lookup passes null parameters and
     * no qualifier.
     */
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): HomeExplorePagerViewModel {
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        val preference = _scope.get<AppPreference>(clazz = AppPreference::class, qualifier = null, parameters = null)
        // Constructor order is Application, then AppPreference. Both locals are resolved before
        // construction, so a missing binding throws before the view model is created.
        return HomeExplorePagerViewModel(application, preference)
    }
}
