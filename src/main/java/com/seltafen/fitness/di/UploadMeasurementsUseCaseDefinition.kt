/*
 * Backs the UploadMeasurementsUseCase factory in UtilModuleDeclaration, giving each new use case
 * the FirebaseFirestore single that the same module registers.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.checkin.useCase.UploadMeasurementsUseCase
import com.google.firebase.firestore.FirebaseFirestore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds UploadMeasurementsUseCase from the scope's FirebaseFirestore, so a Firestore definition
 * must be registered first.
 */
internal object UploadMeasurementsUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UploadMeasurementsUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UploadMeasurementsUseCase {
        // Every new use case gets the same Firestore object, because that entry is a single.
        return UploadMeasurementsUseCase(scope.get<FirebaseFirestore>())
    }
}
