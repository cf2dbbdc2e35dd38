/*
 * Streams one Firestore document as T, listening only while observers are active. The model's
 * docId is set to the document id. Errors publish a failed Resource, while a missing document or
 * null snapshot publishes a Resource wrapping null.
 */
package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration

class DocumentLiveData<T : Model>(
    private val ref: DocumentReference,
    private val type: Class<T>
) : LiveData<Resource<T>>(), EventListener<DocumentSnapshot> {

    private var registration: ListenerRegistration? = null

    override fun onActive() {
        registration = ref.addSnapshotListener(this)
    }

    override fun onInactive() {
        registration?.remove()
        registration = null
    }

    override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
        if (e != null) {
            value = Resource(e)
            return
        }

        var model: T? = snapshot?.toObject(type)
        model?.apply {
            // snapshot is non-null here because model was built from it.
            docId = snapshot!!.id
        }

        value = Resource(model)
    }
}
