/*
 * Builds AboutTrainerViewModel for Koin from two dependencies resolved by the constructor's
 * parameter types; call-site parameters are not read.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.viewmodel.AboutTrainerViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AboutTrainerViewModelDefinition : Function2<Scope, DefinitionParameters, AboutTrainerViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): AboutTrainerViewModel {
        return AboutTrainerViewModel(scope.get(),scope.get())
    }
}
