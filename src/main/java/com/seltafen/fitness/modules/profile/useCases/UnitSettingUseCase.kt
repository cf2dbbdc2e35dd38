/*
 * Writes the given field map onto the current user's Firestore document and posts a Resource to
 * the inherited result: Unit on success, or the exception on failure.
 */
package com.seltafen.fitness.modules.profile.useCases

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils

class UnitSettingUseCase() : MediatorUseCase<HashMap<String, Any>, Unit>() {
    override fun execute(parameters: HashMap<String, Any>) {
        FirestoreUtils.getUserDocReference()
                .update(parameters)
                .addOnSuccessListener { this.result.postValue(Resource(Unit)) }
                .addOnFailureListener { exc: Exception ->
                    this.result.postValue(Resource(exc))
                }
    }
}
