/*
 * Saves onboarding answers, given as nested maps that end in string lists, into the current user's
 * Firestore document. It posts Unit on success or the failure exception on result.
 */
package com.seltafen.fitness.modules.profile.onboarding.useCases

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.SetOptions

class UpdateOnBoardingUseCase : MediatorUseCase<HashMap<String, HashMap<String, ArrayList<String>>>, Unit>() {
    override fun execute(parameters: HashMap<String, HashMap<String, ArrayList<String>>>) {
        // Merging leaves other user fields intact, and each list value overwrites its stored array
        // instead of appending to it.
        FirestoreUtils.getUserDocReference().set(parameters, SetOptions.merge())
                .addOnSuccessListener {
                    result.postValue(Resource(Unit))
                }
                .addOnFailureListener {
                    result.postValue(Resource(it))
                }
    }
}
