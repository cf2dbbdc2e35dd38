/*
 * Writes the given field map onto the current user's Firestore document and reports the outcome
 * through the inherited result.
 */
package com.seltafen.fitness.modules.profile.useCases

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.MediatorEventUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.util.FirestoreUtils

class UploadMeasurementListUseCase() : MediatorEventUseCase<HashMap<String, Any>, Unit>() {
    override fun execute(parameters: HashMap<String, Any>) {

               FirestoreUtils.getUserDocReference()
                .update(parameters)
                .addOnSuccessListener {
                    // Each outcome is wrapped in an Event: success carries a Resource of Unit, and
                    // failure carries a Resource of the exception.
                    this.result.postValue(Event(Resource(Unit)))
                }
                .addOnFailureListener { exc: Exception ->
                    this.result.postValue(Event(Resource(exc)))
                }



    }

}
