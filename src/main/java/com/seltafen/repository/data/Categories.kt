/*
 * Firestore-mapped holder of a nullable enabled flag and a nullable list of Category entries.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class Categories(
    @get:PropertyName("enabled")
    @set:PropertyName("enabled")
    var enabled: Boolean? = null,

    @get:PropertyName("items")
    @set:PropertyName("items")
    var items: List<Category>? = null
)
