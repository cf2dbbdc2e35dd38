/*
 * Supplies DeleteMeasurementsUseCase, which AddMeasurementViewModelDefinition also resolves, with
 * the Firestore instance from Koin.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.checkin.useCase.DeleteMeasurementsUseCase
import com.google.firebase.firestore.FirebaseFirestore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds DeleteMeasurementsUseCase from the scope's FirebaseFirestore; fails at resolution if
 * Firestore is not defined.
 */
internal object DeleteMeasurementsUseCaseDefinition : Function2<Scope, DefinitionParameters, DeleteMeasurementsUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): DeleteMeasurementsUseCase {
        // The scope and parameters are used only for this single typed lookup.
        return DeleteMeasurementsUseCase(scope.get<FirebaseFirestore>())
    }
}
