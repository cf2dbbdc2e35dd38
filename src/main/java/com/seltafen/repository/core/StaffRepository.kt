/*
 * Tracks the staff document assigned to the signed-in user. The user's trainer_id gives a path
 * under the staff collection, which is watched through the inherited get. Each snapshot replaces
 * the cached staffWrap and sets the LiveData for its path, so getAssignedStaff returns null until
 * a first snapshot arrives.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.StaffWrap
import com.seltafen.repository.data.Staff
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot

object StaffRepository : BaseFireStoreRepository<StaffWrap>() {

    private fun staffCollectionReference(): CollectionReference {
        return fireStore.collection("staff")
    }

    private fun staffDocReference(id: String): DocumentReference {
        return staffCollectionReference().document(id)
    }

    override fun list(remotePath: String): LiveData<Resource<List<StaffWrap>>> {
        TODO("Not yet implemented")
    }


    /**
     * Written by onDocumentSnapshot for any staff path, not only the current user's.
     */
    private lateinit var staffWrap: StaffWrap

    fun getAssignedStaffLive(): LiveData<Resource<StaffWrap>>? {
        val staffRef = staffDocumentRef()
        // No listener is started when the user or its trainer_id is missing.
        return if (staffRef != null && staffRef.isNotEmpty()) get(staffRef) else null
    }


    fun getAssignedStaff(): StaffWrap? {
        if (::staffWrap.isInitialized) {
            val staffRef = staffDocumentRef()
            val keys = docsLiveData.keys
            // If the current path's LiveData holds a value, it refreshes staffWrap; otherwise the
            // wrap from the last snapshot is returned.
            if (keys.contains(staffRef)) {
                val doc = docsLiveData[staffRef]
                doc?.value?.let {
                    val value = it.data()
                    if (value != null) staffWrap = value
                }
            }

            return staffWrap
        }
        return null
    }

    private fun staffDocumentRef(): String? {
        val currentUser = UserRepository.getCurrentUser()?.user?.trainer_id
        return if (currentUser.isNullOrEmpty()) null
        else staffDocReference(currentUser).path
    }

    fun staffDocumentRef(staffId: String): DocumentReference {
        return staffDocReference(staffId)
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val staff = snapshot!!.toObject(Staff::class.java)!!
        staffWrap = StaffWrap(snapshot.reference.path, snapshot.id, staff)
        // setValue, unlike postValue, must run on the main thread.
        docsLiveData[remotePath]?.value =
            Resource(staffWrap)
    }

}
