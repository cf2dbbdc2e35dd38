/*
 * Streams a Firestore collection as a list of T, each built with toObject and passed its document
 * id through withId. The listener is attached when the LiveData becomes active and removed when it
 * becomes inactive. An error publishes a failed Resource, and a null or empty snapshot publishes
 * an empty list.
 */
package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import timber.log.Timber

class CollectionLiveData<T : Model>(
    private val ref: CollectionReference,
    private val type: Class<T>
) : LiveData<Resource<List<T>>>(), EventListener<QuerySnapshot> {

    private var registration: ListenerRegistration? = null

    override fun onActive() {
        registration = ref.addSnapshotListener(this)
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

        // Only logs the converted objects; the published list is built separately below.
        Timber.tag("Firestore").d(snapshot?.toObjects(type).toString())

        val initialResult = mutableListOf<T?>()

        if (snapshot != null && !snapshot.isEmpty) {
            snapshot.documents.forEach {
                val result = it?.toObject(type)?.withId<T>(it.id)
                initialResult.add(result!!)
            }

            value = Resource(initialResult as List<T>)
        } else {
            value = Resource(initialResult as List<T>)
        }
    }
}
