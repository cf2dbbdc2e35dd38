/*
 * Maps a Firestore entry holding alternatives, a quantity and a ref DocumentReference; every field
 * defaults to null, so an empty instance can be built.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.PropertyName

data class FoodItem(

    @get:PropertyName("alternatives")
    @set:PropertyName("alternatives")
    var alternatives: List<Alternatives>? = null,

    @get:PropertyName("quantity")
    @set:PropertyName("quantity")
    var quantity: Double? = null,

    @get:PropertyName("ref")
    @set:PropertyName("ref")
    var ref: DocumentReference? = null
)
