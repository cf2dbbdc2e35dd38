/*
 * Merges a three-level map into the user's own document rather than a daywise entry, then posts
 * success or the exception to result.
 */
package com.seltafen.fitness.modules.home.userCases

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

class UpdateDefaultVolumeUseCase(private val firestore: FirebaseFirestore) :
        MediatorUseCase<HashMap<String, HashMap<String, HashMap<String, Any>>>, Unit>() {
    override fun execute(parameters: HashMap<String, HashMap<String, HashMap<String, Any>>>) {
        FirestoreUtils.getUserDocReference()
                .set(parameters, SetOptions.merge())
                .addOnSuccessListener { result.postValue(Resource(Unit)) }
                .addOnFailureListener { result.postValue(Resource(it)) }
    }

}
