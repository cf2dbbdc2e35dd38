/*
 * Holds one answer choice with an id, display text and a free-form meta map, each bound to the
 * same-named Firestore field.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

import java.util.HashMap

data class BmrOptions(@set:PropertyName("id") @get:PropertyName("id") var id: String? = null,
                      @set:PropertyName("text") @get:PropertyName("text") var text: String? = null,
                      @set:PropertyName("meta") @get:PropertyName("meta") var meta: HashMap<String, Any>? = null
) : Model()
