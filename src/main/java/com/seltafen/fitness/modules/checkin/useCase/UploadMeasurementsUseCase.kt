/*
 * Merges per-key maps of numbers into the active plan's measurements aggregate document and posts
 * success or the failure to result.
 */
package com.seltafen.fitness.modules.checkin.useCase

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.core.PlanRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

class UploadMeasurementsUseCase(private val firestore: FirebaseFirestore) :
    MediatorUseCase<HashMap<String, HashMap<String, Double>>, Unit>() {

    override fun execute(parameters: HashMap<String, HashMap<String, Double>>) {
        // With no active plan this returns and result gets nothing.
        val remotePath = PlanRepository.activePlanWrap?.remotePath ?: return
        val planRef = firestore.document(remotePath)
        planRef.collection("aggregate").document("measurements")
            .set(parameters, SetOptions.merge())
            .addOnSuccessListener {
                result.postValue(Resource(Unit))
            }.addOnFailureListener {
                result.postValue(Resource(it))
            }
    }
}
