/*
 * Firestore repository for single exercise documents. Each snapshot is converted to ExerciseModel
 * and published, wrapped with its document id and path, to the LiveData registered for that path.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.data.ExerciseModel
import com.google.firebase.firestore.DocumentSnapshot

/**
 * Exercises observed one document at a time by their path; the last value of each is cached.
 */
object ExerciseRepository : BaseFireStoreRepository<ExerciseWrap>() {

    override fun list(remotePath: String): LiveData<Resource<List<ExerciseWrap>>> {
        TODO("Not yet implemented")
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // Throws if the snapshot is null or does not map to ExerciseModel; the base listener
        // reports that as a failure on this path.
        val item = snapshot?.toObject(ExerciseModel::class.java)!!
        // When no LiveData is registered for the path, the converted snapshot is dropped without
        // notice.
        docsLiveData[remotePath]?.let { ld ->
            ld.value = Resource(ExerciseWrap(snapshot.id, remotePath, item))
        }
    }
}
