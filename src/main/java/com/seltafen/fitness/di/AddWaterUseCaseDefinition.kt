/*
 * Supplies AddWaterUseCase with its Firestore dependency whenever Koin resolves the use case.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.home.userCases.AddWaterUseCase
import com.google.firebase.firestore.FirebaseFirestore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds AddWaterUseCase from the FirebaseFirestore resolved from the scope; parameters are
 * ignored.
 */
internal object AddWaterUseCaseDefinition : Function2<Scope, DefinitionParameters, AddWaterUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): AddWaterUseCase {
        // The explicit type argument fixes the lookup to FirebaseFirestore regardless of the
        // constructor's declared parameter type.
        return AddWaterUseCase(scope.get<FirebaseFirestore>())
    }
}
