/*
 * Merges string-valued top-level fields into the current user's Firestore document and posts Unit
 * on success or the exception on failure to result.
 */
package com.seltafen.fitness.modules.profile.onboarding.useCases

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.SetOptions

class UpdatePlanDateUseCase : MediatorUseCase<HashMap<String, String>, Unit>() {
    override fun execute(parameters: HashMap<String, String>) {
        // Each key overwrites only its own field. The write is asynchronous, so result stays unset
        // until a listener fires.
        FirestoreUtils.getUserDocReference().set(parameters, SetOptions.merge())
                .addOnSuccessListener {
                    result.postValue(Resource(Unit))
                }
                .addOnFailureListener {
                    result.postValue(Resource(it))
                }
    }
}
