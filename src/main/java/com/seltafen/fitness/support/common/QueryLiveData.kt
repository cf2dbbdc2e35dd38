/*
 * Keeps a Firestore query attached as a snapshot listener only while observers are active, and
 * republishes each snapshot as a Resource holding either the error or the whole converted list,
 * never a partial update.
 */
package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot

/**
 * Live list of the documents matching the query, converted to T with their ids attached.
 */
class QueryLiveData<T : Model>(
    private val query: Query,
    private val type: Class<T>
) : LiveData<Resource<List<T>>>(), EventListener<QuerySnapshot> {

    private var registration: ListenerRegistration? = null

    override fun onActive() {
        registration = query.addSnapshotListener(this)
    }

    override fun onInactive() {
        registration?.remove()
        registration = null
    }

    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        if (e != null) {
            value = Resource(e)
            return
        }
        // Documents whose toObject yields null are dropped, and a null snapshot yields an empty
        // list rather than an error.
        val list = snapshot?.documents?.mapNotNull { doc ->
            doc.toObject(type)?.also { it.docId = doc.id }
        } ?: emptyList()
        value = Resource(list)
    }
}
