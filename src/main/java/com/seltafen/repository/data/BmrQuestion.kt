/*
 * Holds a question's text and its list of BmrOptions choices, read from the same-named Firestore
 * fields.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class BmrQuestion(@set:PropertyName("text") @get:PropertyName("text") var text: String? = null,
                       @set:PropertyName("options") @get:PropertyName("options") var options: List<BmrOptions>? = null
) : Model()
