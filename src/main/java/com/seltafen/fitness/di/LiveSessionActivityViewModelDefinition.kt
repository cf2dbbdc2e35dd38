/*
 * Supplies Koin with LiveSessionActivityViewModel, constructed around the scope's Application each
 * time the definition runs.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.home.viewmodel.LiveSessionActivityViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for LiveSessionActivityViewModel; its only dependency is Application.
 */
internal object LiveSessionActivityViewModelDefinition :
    Function2<Scope, DefinitionParameters, LiveSessionActivityViewModel> {
    /**
     * The Application lookup is the only point of failure here, and it throws if no Application
     * instance is registered with Koin.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): LiveSessionActivityViewModel {
        // Definition parameters are ignored; only the scoped Application is passed.
        return LiveSessionActivityViewModel(scope.get<Application>())
    }
}
