/*
 * Holds one logged food entry as stored in Firestore, plus a derived Serving that is built from
 * the stored fields and is never written back.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

/**
 * Defaults of 0.0 and empty strings mean a document with missing keys still maps, with zeroed
 * numbers instead of nulls.
 */
data class DayFoodItem(
    @get:PropertyName("macros") @set:PropertyName("macros") var macro: Macros? = null,
    @get:PropertyName("quantity") @set:PropertyName("quantity") var quantity: Double = 0.0,
    @get:PropertyName("ref") @set:PropertyName("ref") var ref: DocumentReference? = null,
    @get:PropertyName("serving") @set:PropertyName("serving") var serving: String = "",
    @get:PropertyName("serving_id") @set:PropertyName("serving_id") var servingId: String = "",
    @get:PropertyName("serving_size") @set:PropertyName("serving_size") var servingSize: Double = 0.0,

    @get:PropertyName("serving_unit")
    @set:PropertyName("serving_unit")
    var servingUnit: String = "",

    @get:PropertyName("selected_type")
    @set:PropertyName("selected_type")
    var selectedType: String = "",

    @get:PropertyName("serving_type")
    @set:PropertyName("serving_type")
    var servingType: String = "") {

    /**
     * Exclude keeps this off the stored document; it is rebuilt on every access, passing
     * servingSize divided by quantity, e.g. 200.0 / 2.0 gives 100.0, and a quantity of 0.0 yields
     * Infinity or NaN.
     */
    @get:Exclude
    val servingObj: Serving
        get() = Serving(
            servingId,
            serving,
            servingSize / quantity,
            quantity,
            selectedType = selectedType
        )
}
