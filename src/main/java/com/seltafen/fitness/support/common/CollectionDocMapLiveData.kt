/*
 * Streams a Firestore collection as a two-level map: the outer key is the document id and the
 * inner key is each top-level field name. Each value is that field converted to T through a Gson
 * JSON round trip, with docId set to its document's id. The listener is attached while observers
 * are active, and errors publish a failed Resource.
 */
package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson

class CollectionDocMapLiveData<T : Model>(
    private val ref: CollectionReference,
    private val type: Class<T>
) : LiveData<Resource<Map<String, Map<String, T>>>>(), EventListener<QuerySnapshot> {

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

    override fun onEvent(snapshot: QuerySnapshot?, e: FirebaseFirestoreException?) {
        if (e != null) {
            value = Resource(e)
            return
        }

        val mapRes = mutableMapOf<String, Map<String, T>>()

        snapshot?.documents?.forEach {
            (it.data as Map<String, Any>).run {
                val newMap = hashMapOf<String, T>()
                this.keys.forEach { key ->
                    val fieldValue = this[key]
                    val fieldJson = Gson().toJsonTree(fieldValue)
                    // Example: document d1 with fields a and b yields {d1: {a, b}}, and both
                    // models carry docId d1.
                    val fieldModel = Gson().fromJson(fieldJson, type).also { model -> model.docId = it.id }
                    newMap[key] = fieldModel
                }
                mapRes[it.id] = newMap
            }
        }
        value = Resource(mapRes)
    }
}
