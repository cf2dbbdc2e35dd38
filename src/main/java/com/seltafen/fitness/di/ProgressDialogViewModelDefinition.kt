/*
 * Provides ProgressDialogViewModel to Koin, and each invoke wraps the scope's Application in a new
 * instance.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.vms.ProgressDialogViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for ProgressDialogViewModel; params is ignored and only the Application is resolved
 * from the scope.
 */
internal object ProgressDialogViewModelDefinition : (Scope, DefinitionParameters) -> ProgressDialogViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): ProgressDialogViewModel {
        // A missing Application binding makes Koin throw here instead of building the view model.
        val application = scope.get<Application>()
        return ProgressDialogViewModel(application)
    }
}
