/*
 * Gives Koin the database by delegating to FitnessDB.getInstance with the scoped Application.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.repository.db.FitnessDB
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds FitnessDB through its getInstance factory, passing the Application resolved from the
 * scope.
 */
internal object FitnessDBDefinition : Function2<Scope, DefinitionParameters, FitnessDB> {
    /**
     * Whether one database instance is reused is left to getInstance and to how this definition is
     * registered.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): FitnessDB =
        FitnessDB.getInstance(scope.get<Application>())
}
