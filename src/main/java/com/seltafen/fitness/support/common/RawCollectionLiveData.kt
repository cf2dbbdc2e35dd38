/*
 * Attaches a snapshot listener to a collection while observers are active and detaches it when
 * none remain. Each result is published as a Resource holding either the error or a fresh map of
 * document id to raw snapshot.
 */
package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

/**
 * Live map of document id to the raw snapshot, for collections read field by field.
 */
class RawCollectionLiveData(
    private val ref: CollectionReference
) : LiveData<Resource<HashMap<String, DocumentSnapshot>>>(), EventListener<QuerySnapshot> {

    private var registration: ListenerRegistration? = null

    override fun onActive() {
        super.onActive()
        // The null check keeps a repeated onActive from stacking a second listener before
        // onInactive has cleared the handle.
        if (registration == null) {
            registration = ref.addSnapshotListener(this)
        }
    }

    override fun onInactive() {
        super.onInactive()
        registration?.remove()
        registration = null
    }

    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        if (e != null) {
            value = Resource(e)
            return
        }
        // A new map is built per event, so a document removed from the collection never lingers in
        // the published value.
        val map = HashMap<String, DocumentSnapshot>()
        snapshot?.documents?.forEach { map[it.id] = it }
        value = Resource(map)
    }
}
