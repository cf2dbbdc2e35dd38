/*
 * Writes water totals into the aggregate/water document under the active plan's remotePath. Nested
 * maps are merged, so totals not supplied are kept, and success or the exception is posted to
 * result.
 */
package com.seltafen.fitness.modules.home.userCases

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.core.PlanRepository
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

class UpdateWaterTotalUseCase(private val firestore: FirebaseFirestore) :
        MediatorUseCase<HashMap<String, HashMap<String, Int>>, Unit>() {
    override fun execute(parameters: HashMap<String, HashMap<String, Int>>) {

        // With no active plan, or a plan whose remotePath is null, nothing is written and result
        // receives no value for this call.
        PlanRepository.getActivePlan()?.let { plan ->
            plan.remotePath?.let { path ->
                firestore.document(path).collection("aggregate")
                        .document("water")
                        .set(parameters, SetOptions.merge())
                        .addOnSuccessListener { result.postValue(Resource(Unit)) }
                        .addOnFailureListener { result.postValue(Resource(it)) }

            }
        }

    }

}
