/*
 * Provides a new UploadCheckInUseCase whenever UtilModuleDeclaration's factory entry for that type
 * is resolved.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.checkin.useCase.UploadCheckInUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates UploadCheckInUseCase with no dependencies; scope and parameters are never read.
 */
internal object UploadCheckInUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UploadCheckInUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UploadCheckInUseCase {
        // This type sits in modules.checkin.useCase, apart from the images use case in ui.checkin.
        return UploadCheckInUseCase()
    }
}
