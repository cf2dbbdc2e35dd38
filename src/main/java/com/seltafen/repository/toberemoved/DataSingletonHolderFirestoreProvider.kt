/*
 * A function-typed provider that resolves FirebaseFirestore through a KoinComponent, using the
 * stored qualifier and parameters.
 */
package com.seltafen.repository.toberemoved

import com.google.firebase.firestore.FirebaseFirestore
import org.koin.core.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves FirebaseFirestore from the Koin root scope on every call, so the instance's lifetime is
 * whatever the root-scope definition gives it.
 */
class DataSingletonHolderFirestoreProvider(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : () -> FirebaseFirestore {
  override fun invoke(): FirebaseFirestore {
    val koin = component.getKoin()
    val scopeRegistry = koin._scopeRegistry
    // The lookup always goes to the root scope, even when the component has a scope of its own. A
    // missing definition makes Koin throw.
    return scopeRegistry.rootScope.get(FirebaseFirestore::class, qualifier, parameters)
  }
}
