/*
 * Holds a title and a list of strings, mapped to the Firestore fields "title" and "values".
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class TimeRange(
    @get:PropertyName("title")
    @set:PropertyName("title")
    var title: String? = null,
    @get:PropertyName("values")
    @set:PropertyName("values")
    var values: List<String>? = null
) : Model()
