/*
 * Supplies Koin with FirebaseAuth.getInstance(), the Firebase SDK's default instance, so every
 * resolution gets that same object.
 */
package com.seltafen.fitness.di

import com.google.firebase.auth.FirebaseAuth
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns the default FirebaseAuth instance; scope and parameters are unused.
 */
internal object FirebaseAuthDefinition : Function2<Scope, DefinitionParameters, FirebaseAuth> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): FirebaseAuth = FirebaseAuth.getInstance()
}
