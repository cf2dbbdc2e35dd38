/*
 * Builds EditCheckInViewModel for Koin from three lookups typed by its constructor.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.vms.EditCheckInViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition parameters passed at injection time are never read.
 */
internal object EditCheckInViewModelDefinition :
    Function2<Scope, DefinitionParameters, EditCheckInViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): EditCheckInViewModel {
        // The three scope lookups are typed by EditCheckInViewModel's constructor, so a changed
        // parameter type must also be registered in Koin.
        return EditCheckInViewModel(
            scope.get(),
            scope.get(),
            scope.get())
    }
}
