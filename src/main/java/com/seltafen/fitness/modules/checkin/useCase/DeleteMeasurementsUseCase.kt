/*
 * Removes the named fields from the active plan's measurements aggregate document in Firestore and
 * posts success or the failure to result.
 */
package com.seltafen.fitness.modules.checkin.useCase

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.core.PlanRepository
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

class DeleteMeasurementsUseCase(private val firestore: FirebaseFirestore) :
    MediatorUseCase<List<String>, Unit>() {

    override fun execute(parameters: List<String>) {
        // With no active plan this returns without posting anything to result.
        val remotePath = PlanRepository.activePlanWrap?.remotePath ?: return
        val planRef = firestore.document(remotePath)

        planRef.collection("aggregate").document("measurements")
            .update(hashMapOf<String, Any>().apply {
                parameters.forEach {
                    // Each key maps to a field-delete sentinel, so all named fields go in one
                    // update.
                    this[it] = FieldValue.delete()
                }
            }).addOnSuccessListener {
                result.postValue(Resource(Unit))
            }.addOnFailureListener {
                result.postValue(Resource(it))
            }
    }
}
