/*
 * Builds UserProfileViewModel for ViewModelModuleDeclaration from three scope lookups and ignores
 * call-site parameters.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.viewmodel.UserProfileViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserProfileViewModelDefinition :  Function2<Scope, DefinitionParameters, UserProfileViewModel> {
    /**
     * The three lookups run left to right, and the first type with no definition throws before the
     * constructor is called.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): UserProfileViewModel {
        // Each get() is resolved by the type of its constructor position, so reordering
        // constructor parameters needs no change here.
        return UserProfileViewModel(scope.get(),scope.get(),scope.get())
    }
}
