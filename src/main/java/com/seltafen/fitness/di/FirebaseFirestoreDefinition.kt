/*
 * Supplies Koin with the default Firestore instance, so other definitions, such as the water
 * update use case, can resolve FirebaseFirestore.
 */
package com.seltafen.fitness.di

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory that ignores both arguments and returns the default Firestore instance from the
 * Firebase KTX accessor.
 */
internal object FirebaseFirestoreDefinition : Function2<Scope, DefinitionParameters, FirebaseFirestore> {
    /**
     * Neither argument is read, and the default Firebase app must already be initialized for this
     * accessor to return.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): FirebaseFirestore = Firebase.firestore
}
