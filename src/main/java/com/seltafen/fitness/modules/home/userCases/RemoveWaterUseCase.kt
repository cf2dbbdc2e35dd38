/*
 * Removes water log entries from the logs array of one day document in the user's daywise
 * collection. It then posts an empty success Resource or the exception to result, matching the add
 * use case with arrayRemove in place of arrayUnion.
 */
package com.seltafen.fitness.modules.home.userCases

import com.seltafen.fitness.modules.home.viewmodel.WaterViewModel
import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

class RemoveWaterUseCase(private val firestore: FirebaseFirestore) :
        MediatorUseCase<WaterViewModel.DocumentLogs, Unit>() {
    override fun execute(parameters: WaterViewModel.DocumentLogs) {
        FirestoreUtils.getUserDocReference().collection("daywise")
                .document(parameters.documentId)
                .update("logs", FieldValue.arrayRemove(parameters.logs))
                .addOnSuccessListener { result.postValue(Resource(Unit)) }.addOnFailureListener { result.postValue(Resource(it)) }
    }

}
