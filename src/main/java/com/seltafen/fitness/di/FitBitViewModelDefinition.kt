/*
 * Tells Koin how to build FitBitViewModel from the Application and the registered
 * FitBitRepository, both looked up in the scope.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.fitbit.vms.FitBitViewModel
import com.seltafen.repository.api.repository.FitBitRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for FitBitViewModel; FitBitRepository must be registered in a loaded module.
 */
internal object FitBitViewModelDefinition : Function2<Scope, DefinitionParameters, FitBitViewModel> {
    /**
     * Both dependencies are resolved from the scope on each call, and parameters is never read, so
     * callers cannot pass per-instance data.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FitBitViewModel {
        // Arguments are positional: Application, then FitBitRepository.
        return FitBitViewModel(scope.get<Application>(),scope.get<FitBitRepository>())
    }
}
