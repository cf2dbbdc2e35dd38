/*
 * Builds the live session history view model for Koin from the Application alone, like the
 * upcoming sessions factory.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.home.viewmodel.LiveSessionHistoryViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for LiveSessionHistoryViewModel; only the Application is resolved and params are
 * ignored, so callers need pass none.
 */
internal object LiveSessionHistoryViewModelDefinition : Function2<Scope, DefinitionParameters, LiveSessionHistoryViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): LiveSessionHistoryViewModel {
        val application = scope.get<Application>()
        // Each invocation constructs a new instance around the same scoped Application.
        return LiveSessionHistoryViewModel(application)
    }
}
