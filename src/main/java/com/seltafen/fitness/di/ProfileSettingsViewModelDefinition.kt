/*
 * Builds a ProfileSettingsViewModel for Koin, with both constructor arguments resolved from the
 * scope by the types the compiler infers from the constructor.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.viewmodel.ProfileSettingsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfileSettingsViewModelDefinition : Function2<Scope, DefinitionParameters, ProfileSettingsViewModel> {
    /**
     * Each invoke builds a new instance, and params are unused.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ProfileSettingsViewModel {
        // Both dependencies come from the scope by parameter type; a missing registration fails
        // when the view model is created.
        return ProfileSettingsViewModel(scope.get(),scope.get())
    }
}
