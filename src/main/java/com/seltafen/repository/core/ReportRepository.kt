/*
 * Records user reports in Firestore and returns the inherited collection LiveData as the list for
 * every path.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ReportWrap
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions

object ReportRepository : BaseFireStoreRepository<ReportWrap>() {

    private fun reportCollection(): CollectionReference {
        return fireStore.collection("reports")
    }

    fun reportDoc(docId: String): DocumentReference {
        return reportCollection().document(docId)
    }

    override fun list(remotePath: String): LiveData<Resource<List<ReportWrap>>> = collectionLiveData

    fun report(reportWrap: ReportWrap) {
        val doc = fireStore.document(reportWrap.remotePath)
        // The merge keeps fields already stored, and count is raised by one only after that write
        // succeeds; the server-side increment lets concurrent reports each add one.
        doc.set(reportWrap.toDataObject(), SetOptions.merge()).addOnSuccessListener {
            doc.update("count", FieldValue.increment(1L))
        }
    }
}
