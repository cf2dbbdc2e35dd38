package com.seltafen.fitness.support.common

import com.google.firebase.firestore.Exclude
import java.io.Serializable

/**
 * Base of the Firestore-mapped models: carries the id of the document it was read from, which is
 * not itself a field of the document.
 */
abstract class Model : Serializable {
    /**
     * Excluded both ways, so Firestore neither writes the id nor reads it back.
     */
    @get:Exclude
    @set:Exclude
    var docId: String? = null

    @get:Exclude
    @set:Exclude
    var documentId: String? = null

    /**
     * Stores the document id and returns this model as [T].
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Model> withId(id: String): T {
        // Sets documentId only and leaves docId as it was. The cast is unchecked.
        documentId = id
        return this as T
    }
}
