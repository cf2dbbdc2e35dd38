/*
 * Answers each lookup of UtilModuleDeclaration's UploadCheckInImagesUseCase factory with a new
 * instance.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.ui.checkin.useCases.UploadCheckInImagesUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates UploadCheckInImagesUseCase with no dependencies; scope and parameters are never read.
 */
internal object UploadCheckInImagesUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UploadCheckInImagesUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UploadCheckInImagesUseCase {
        // Each call returns a distinct object, so two requesting screens never share one.
        return UploadCheckInImagesUseCase()
    }
}
