/*
 * Writes the whole parameters object into a daywise document whose id is built from its date, type
 * and plan_id. Fields missing from parameters are kept, and success or the exception is posted to
 * result.
 */
package com.seltafen.fitness.modules.home.userCases

import com.seltafen.fitness.modules.home.viewmodel.WaterViewModel
import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

class InitialWaterUpdateUseCase(private val firestore: FirebaseFirestore) :
        MediatorUseCase<WaterViewModel.InitialWaterDataResource, Unit>() {
    override fun execute(parameters: WaterViewModel.InitialWaterDataResource) {
        // The id is date, type and plan_id joined by colons; date D, type T and plan_id 3 give
        // "D:T:3". A colon inside any part makes the id ambiguous.
        val path = "${parameters.date}:${parameters.type}:${parameters.plan_id}"
        FirestoreUtils.getUserDocReference().collection("daywise")
                .document(path)
                .set(parameters, SetOptions.merge())
                .addOnSuccessListener { result.postValue(Resource(Unit)) }
                .addOnFailureListener { result.postValue(Resource(it)) }
    }

}
