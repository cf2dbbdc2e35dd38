/*
 * Streams a Firestore collection as a map from document id to T, published with postValue. The
 * error argument is not read, and a null snapshot publishes an empty map. A document that fails
 * conversion is logged and stored as a fresh instance of type, so its id still appears in the map.
 */
package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import timber.log.Timber

class CollectionMap<T : Model>(
    private val ref: CollectionReference,
    private val type: Class<T>
) : LiveData<Resource<Map<String, T>>>(), EventListener<QuerySnapshot> {

    private var registration: ListenerRegistration? = null

    override fun onActive() {
        super.onActive()
        // Prevents a second listener if onActive repeats before onInactive.
        if (registration == null) {
            registration = ref.addSnapshotListener(this)
        }
    }

    override fun onInactive() {
        super.onInactive()
        registration?.remove()
        registration = null
    }

    override fun onEvent(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {

        val map = mutableMapOf<String, T>()
        if (snapshot == null) {
            postValue(Resource(HashMap<String, T>()))
            return
        }

        var model: T
        for (document in snapshot.documents) {
            try {
                model = document.toObject(type)!!
                map[document.id] = model
            } catch (e: Exception) {
                Timber.e(e)
                // Needs T to have an accessible no-argument constructor, or this call throws
                // inside the catch block.
                model = type.newInstance()
                map[document.id] = model
            }

        }
        postValue(Resource(map as HashMap<String, T>))
    }

}
