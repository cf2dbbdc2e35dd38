/*
 * Wires InitialWaterUpdateUseCase for Koin by handing it the Firestore instance from the scope.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.home.userCases.InitialWaterUpdateUseCase
import com.google.firebase.firestore.FirebaseFirestore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds InitialWaterUpdateUseCase from the scope's FirebaseFirestore; resolution fails if
 * Firestore is not defined.
 */
internal object InitialWaterUpdateUseCaseDefinition : Function2<Scope, DefinitionParameters, InitialWaterUpdateUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): InitialWaterUpdateUseCase {
        // When FirebaseFirestoreDefinition is registered, it supplies this FirebaseFirestore, and
        // each call here builds a new use case around it.
        return InitialWaterUpdateUseCase(scope.get<FirebaseFirestore>())
    }
}
