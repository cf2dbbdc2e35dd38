/*
 * Supplies EditProfileViewModel to Koin from two scope lookups and ignores definition parameters.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.viewmodel.EditProfileViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Implementing Function2 lets this object be passed wherever a Koin definition function is
 * expected.
 */
internal object EditProfileViewModelDefinition  : Function2<Scope, DefinitionParameters, EditProfileViewModel>  {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): EditProfileViewModel {
        // Both arguments are resolved by the types of EditProfileViewModel's constructor
        // parameters, not by their order in this call.
        return EditProfileViewModel(scope.get(),scope.get())
    }
}
