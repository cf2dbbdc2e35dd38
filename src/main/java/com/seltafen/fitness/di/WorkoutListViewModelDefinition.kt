/*
 * Builds WorkoutListViewModel for ViewModelModuleDeclaration from the Application alone.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.home.viewmodel.WorkoutListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WorkoutListViewModelDefinition : Function2<Scope, DefinitionParameters, WorkoutListViewModel> {
    /**
     * The type for scope.get() is inferred from the app parameter, so it follows that parameter's
     * declared type, and parameters from the caller are ignored.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): WorkoutListViewModel {
        // The named argument ties the scope lookup to the application parameter, whatever its
        // position in the constructor.
        return WorkoutListViewModel(app = scope.get())
    }
}
