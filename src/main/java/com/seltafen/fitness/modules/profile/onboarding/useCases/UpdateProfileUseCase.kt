/*
 * Merges profile fields, grouped under top-level map keys, into the current user's Firestore
 * document. result receives Unit or the failure exception.
 */
package com.seltafen.fitness.modules.profile.onboarding.useCases

import com.seltafen.fitness.support.common.MediatorUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.SetOptions

class UpdateProfileUseCase : MediatorUseCase<HashMap<String, HashMap<String, Any>>, Unit>() {
    override fun execute(parameters: HashMap<String, HashMap<String, Any>>) {
        // Merge combines each inner map with the stored one, so fields left out of an inner map
        // are kept.
        FirestoreUtils.getUserDocReference().set(parameters, SetOptions.merge())
                .addOnSuccessListener {
                    result.postValue(Resource(Unit))
                }
                .addOnFailureListener {
                    result.postValue(Resource(it))
                }
    }
}
