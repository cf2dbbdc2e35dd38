/*
 * Appends water log entries to the logs array of one day document in the daywise collection under
 * FirestoreUtils.getUserDocReference(). Once the write finishes, it posts an empty success
 * Resource or a Resource holding the exception to result.
 */
package com.seltafen.fitness.modules.home.userCases

import com.seltafen.fitness.modules.home.viewmodel.WaterViewModel
import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

class AddWaterUseCase(private val firestore: FirebaseFirestore) :
        MediatorUseCase<WaterViewModel.DocumentLogs, Unit>() {
    override fun execute(parameters: WaterViewModel.DocumentLogs) {
        FirestoreUtils.getUserDocReference().collection("daywise")
                .document(parameters.documentId)
                .update("logs", FieldValue.arrayUnion(parameters.logs))
                .addOnSuccessListener { result.postValue(Resource(Unit)) }.addOnFailureListener { result.postValue(Resource(it)) }
    }

}
