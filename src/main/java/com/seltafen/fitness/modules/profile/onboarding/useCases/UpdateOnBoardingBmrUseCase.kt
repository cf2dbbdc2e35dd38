/*
 * Writes onboarding BMR choices into the current user's Firestore document and reports the outcome
 * on result, with Unit on success or the exception on failure. SetOptions.merge() keeps any stored
 * fields that the map does not name.
 */
package com.seltafen.fitness.modules.profile.onboarding.useCases

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.data.BmrOptions
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.SetOptions

class UpdateOnBoardingBmrUseCase : MediatorUseCase<HashMap<String, HashMap<String, ArrayList<BmrOptions>>>, Unit>() {
    override fun execute(parameters: HashMap<String, HashMap<String, ArrayList<BmrOptions>>>) {
        // With merge, nested maps combine key by key, but each ArrayList replaces the stored array
        // as a whole.
        FirestoreUtils.getUserDocReference().set(parameters, SetOptions.merge())
                .addOnSuccessListener {
                    result.postValue(Resource(Unit))
                }
                .addOnFailureListener {
                    result.postValue(Resource(it))
                }
    }
}
