/*
 * Builds the upcoming live sessions view model for Koin from the Application alone, the
 * counterpart of the history factory.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.home.viewmodel.LiveSessionUpcomingViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for LiveSessionUpcomingViewModel; only the Application is resolved from the
 * scope and params are ignored.
 */
internal object LiveSessionUpcomingViewModelDefinition : Function2<Scope, DefinitionParameters, LiveSessionUpcomingViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): LiveSessionUpcomingViewModel {
        // Resolution throws here if Koin has no Application binding, before the view model is
        // created.
        val application = scope.get<Application>()
        return LiveSessionUpcomingViewModel(application)
    }
}
