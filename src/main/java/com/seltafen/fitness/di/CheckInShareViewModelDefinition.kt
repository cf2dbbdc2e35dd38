/*
 * Supplies CheckInShareViewModel to Koin and ignores definition parameters.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.checkin.viewmodel.CheckInShareViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Implementing Function2 lets this object be passed wherever Koin expects a definition function.
 */
internal object CheckInShareViewModelDefinition :  Function2<Scope, DefinitionParameters, CheckInShareViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): CheckInShareViewModel {
        // The single dependency is resolved from the scope by the constructor's parameter type;
        // Koin throws if none is registered.
        return CheckInShareViewModel(scope.get())
    }
}
