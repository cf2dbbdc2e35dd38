/*
 * Keeps day-wise workout progress in sync with Firestore. Each collection snapshot becomes a list
 * of wrapped items, which is published on the shared collection LiveData. Workout logs are written
 * back: into the log array of an existing document when an id is given, otherwise into a new
 * document under the current user's DAYWISE subcollection.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.components.WorkoutProgressDayWiseWrap
import com.seltafen.repository.data.WorkoutProgressDayWise
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot

object WorkoutProgressDayWiseRepository : BaseFireStoreRepository<WorkoutProgressDayWiseWrap>() {
    var workoutProgressDayWiseWrap: WorkoutProgressDayWiseWrap? = null

    override fun list(remotePath: String): LiveData<Resource<List<WorkoutProgressDayWiseWrap>>> {
        TODO("Not yet implemented")
    }


    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<WorkoutProgressDayWiseWrap>>>
    ) {
        val items = mutableListOf<WorkoutProgressDayWiseWrap>()
        // The snapshot must not be null, because !! throws on null; an empty snapshot publishes an
        // empty list.
        if (!snapshot!!.isEmpty) {
            snapshot.documents.forEach {
                val item =
                    it.toObject(WorkoutProgressDayWise::class.java)?.withId(it.id) as WorkoutProgressDayWise
                // Each wrap keeps the document id and the full reference path alongside the mapped
                // model.
                val workoutWrap = WorkoutProgressDayWiseWrap(it.id, it.reference.path, item)
                val map = HashMap<String, Any>()

                // only array-valued fields of the document are kept as rep data
                it.data?.forEach { entry ->
                    if (entry.value is ArrayList<*>) {

                        map[entry.key] = entry.value
                    }
                }
                // Each wrap gets its own map, built only from its own document's fields.
                workoutWrap.exerciseUserRepsData = map

                items.add(workoutWrap)
            }
        }

        collectionLiveData.value = Resource(items)
    }

    fun updateWorkoutLog(log: Any, documentId: String?) {
        if (documentId != null) {
            val document = fireStore.document(documentId)
            // arrayUnion appends log only when an equal element is not already in the array, so
            // repeating the call does not duplicate it.
            document.update("log", FieldValue.arrayUnion(log)).addOnSuccessListener {
            }

        } else {
            UserRepository.getCurrentUser()?.let {
                it.subCollection(UserWrap.SubCollections.DAYWISE)?.let {
                    fireStore.collection(it).document().set(log)
                        .addOnSuccessListener {

                        }
                }
            }
        }


    }


}
