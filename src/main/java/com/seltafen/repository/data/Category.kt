/*
 * Firestore-mapped category entry with nullable name and description, all defaulted so an empty
 * instance can be built.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

data class Category(
    @get:PropertyName("name")
    @set:PropertyName("name")
    var name: String? = null,

    @get:PropertyName("description")
    @set:PropertyName("description")
    var description: String? = null
)
