/*
 * Supplies a new UpdateProfileUseCase for each lookup of the factory entry that
 * UtilModuleDeclaration registers for it.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates UpdateProfileUseCase with no dependencies; scope and parameters are never read.
 */
internal object UpdateProfileUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UpdateProfileUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UpdateProfileUseCase {
        // Resolving this type never depends on any other definition in the container.
        return UpdateProfileUseCase()
    }
}
