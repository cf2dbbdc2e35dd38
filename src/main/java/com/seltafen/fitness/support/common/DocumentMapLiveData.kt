/*
 * Streams one Firestore document whose top-level fields each hold a value shaped like T, and
 * publishes a map from field name to model. Each field goes through a Gson JSON round trip into
 * type, and each model gets the document id as docId. The listener is attached while observers are
 * active, and errors publish a failed Resource.
 */
package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import timber.log.Timber

class DocumentMapLiveData<T : Model>(
    private val ref: DocumentReference,
    private val type: Class<T>
) : LiveData<Resource<HashMap<String, T>>>(), EventListener<DocumentSnapshot> {

    private var registration: ListenerRegistration? = null

    override fun onActive() {
        super.onActive()
        if (registration == null) {
            registration = ref.addSnapshotListener(this)
        }
    }

    override fun onInactive() {
        super.onInactive()
        registration?.remove()
        registration = null
    }

    override fun onEvent(snapshot: DocumentSnapshot?, e: FirebaseFirestoreException?) {
        if (e != null) {
            value = Resource(e)
            return
        }

        // A missing document has null data, which leaves the result map empty.
        val fields = snapshot?.data as HashMap<String, Any>?

        val mapRes = HashMap<String, T>()
        fields?.apply {
            keys.forEach { key ->
                try {

                    // A failing field is logged and left out, so the other fields are still
                    // converted.
                    val fieldValue = this[key]
                    val fieldJson = Gson().toJsonTree(fieldValue)
                    // A null field value makes fromJson return null, and that field is skipped.
                    val fieldModel = Gson().fromJson(fieldJson, type) as? Model
                    fieldModel?.apply {
                        docId = snapshot!!.id
                        mapRes[key] = fieldModel as T
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
        value = Resource(mapRes)
    }
}
