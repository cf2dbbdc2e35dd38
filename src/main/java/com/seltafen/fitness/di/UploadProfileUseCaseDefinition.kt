/*
 * Supplies a fresh UploadProfileUseCase each time UtilModuleDeclaration's factory entry for that
 * type is resolved.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.useCases.UploadProfileUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds an UploadProfileUseCase with no dependencies; the scope and parameters are unused.
 */
internal object UploadProfileUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UploadProfileUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UploadProfileUseCase {
        // Needs nothing else registered in the container to resolve.
        return UploadProfileUseCase()
    }
}
