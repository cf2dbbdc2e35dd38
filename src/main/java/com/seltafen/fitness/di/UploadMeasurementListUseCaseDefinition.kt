/*
 * Feeds UtilModuleDeclaration's factory for UploadMeasurementListUseCase, which is a different
 * type from UploadMeasurementsUseCase in modules.checkin.useCase.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.useCases.UploadMeasurementListUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds an UploadMeasurementListUseCase with no dependencies; the scope and parameters are
 * unused.
 */
internal object UploadMeasurementListUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UploadMeasurementListUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UploadMeasurementListUseCase {
        // Nothing else has to be registered for this lookup to succeed.
        return UploadMeasurementListUseCase()
    }
}
