/*
 * Koin calls invoke each time an AddCheckInViewModel is requested, and every constructor slot is
 * filled from the scope.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.checkin.viewmodel.AddCheckInViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for AddCheckInViewModel; every dependency comes from the scope and the definition
 * parameters are never read.
 */
internal object AddCheckInViewModelDefinition :
    Function2<Scope, DefinitionParameters, AddCheckInViewModel> {
    /**
     * Each scope.get() infers its type from the matching constructor parameter, so changing that
     * parameter's type changes what is looked up.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): AddCheckInViewModel {
        // All three arguments are resolved by their declared types; a missing definition for any
        // of them fails creation.
        return AddCheckInViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
