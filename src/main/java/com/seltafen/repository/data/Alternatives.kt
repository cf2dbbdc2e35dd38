/*
 * Holds a quantity and a Firestore document reference; both default to null, so Firestore can
 * create it empty and fill it.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.PropertyName

data class Alternatives (
    @set:PropertyName("quantity")
    @get:PropertyName("quantity")
    var quantity: Double? = null,

    @set:PropertyName("ref")
    @get:PropertyName("ref")
    var ref: DocumentReference? = null
)
