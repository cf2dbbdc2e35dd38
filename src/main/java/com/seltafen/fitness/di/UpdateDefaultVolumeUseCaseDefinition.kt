/*
 * Gives Koin an UpdateDefaultVolumeUseCase, creating a new instance on each invoke around the
 * scope's FirebaseFirestore.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.home.userCases.UpdateDefaultVolumeUseCase
import com.google.firebase.firestore.FirebaseFirestore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds UpdateDefaultVolumeUseCase from the scope's FirebaseFirestore; resolution fails if
 * Firestore is not defined.
 */
internal object UpdateDefaultVolumeUseCaseDefinition : Function2<Scope, DefinitionParameters, UpdateDefaultVolumeUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UpdateDefaultVolumeUseCase {
        // The type argument is explicit, so the lookup stays FirebaseFirestore even if the
        // constructor parameter becomes a supertype.
        return UpdateDefaultVolumeUseCase(scope.get<FirebaseFirestore>())
    }
}
