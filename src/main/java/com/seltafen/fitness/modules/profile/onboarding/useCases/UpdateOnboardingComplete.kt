/*
 * Merges the given top-level fields, of any value type, into the current user's Firestore document
 * and posts Unit or the failure exception on result.
 */
package com.seltafen.fitness.modules.profile.onboarding.useCases

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.SetOptions

class UpdateOnboardingComplete : MediatorUseCase<HashMap<String, Any>, Unit>() {
    override fun execute(parameters: HashMap<String, Any>) {
        // Because of merge, keys absent from parameters keep their stored values. The listeners
        // post on completion, not during this call.
        FirestoreUtils.getUserDocReference().set(parameters, SetOptions.merge())
                .addOnSuccessListener {
                    result.postValue(Resource(Unit))
                }
                .addOnFailureListener {
                    result.postValue(Resource(it))
                }
    }
}
