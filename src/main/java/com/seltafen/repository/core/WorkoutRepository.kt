/*
 * Loads a workout from the current trainer's WORKOUTS subcollection. When its document snapshot
 * arrives, it is published as a WorkoutWrap after its thumbnail is refreshed.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.components.WorkoutWrap
import com.seltafen.repository.data.Workout
import com.google.firebase.firestore.DocumentSnapshot

object WorkoutRepository : BaseFireStoreRepository<WorkoutWrap>() {

    fun getById(id: String): LiveData<Resource<WorkoutWrap>>? {
        // Returns null when there is no trainer or no document path; otherwise the inherited get
        // supplies the LiveData.
        return TrainerRepository.getTrainer()?.documentOfCollection(
            TrainerWrap.SubCollections.WORKOUTS, id
        )?.let {
            super.get(it)
        }
    }


    override fun list(remotePath: String): LiveData<Resource<List<WorkoutWrap>>> {
        TODO("Not yet implemented")
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // A null snapshot or a failed mapping throws here through !!.
        val item = snapshot?.toObject(Workout::class.java)!!
        item.updateThumbnail()
        // Only a LiveData registered under this exact path receives the result; otherwise it is
        // dropped.
        docsLiveData[remotePath]?.let { ld ->
            ld.value = Resource(WorkoutWrap(snapshot.id, remotePath, item))
        }
    }


}
