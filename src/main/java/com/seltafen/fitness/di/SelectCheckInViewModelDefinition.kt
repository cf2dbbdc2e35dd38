/*
 * Supplies SelectCheckInViewModel to Koin, passing its single constructor argument from the scope.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.checkin.viewmodel.SelectCheckInViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Factory for SelectCheckInViewModel that ignores the definition parameters and builds the
 * instance only from scope lookups.
 */
internal object SelectCheckInViewModelDefinition  :  Function2<Scope, DefinitionParameters, SelectCheckInViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): SelectCheckInViewModel {
        // The lookup type is inferred from the constructor's parameter, so changing that parameter
        // type silently changes which binding is required.
        return SelectCheckInViewModel(scope.get())
    }
}
