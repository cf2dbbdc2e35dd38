/*
 * Holds a feedback label and a list of FeedbackChannel entries, mapped from the Firestore keys
 * label and channels; both are null when absent.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class Feedback(
   @get:PropertyName("label")
   @set:PropertyName("label")
   var label: String? = null,

   @get:PropertyName("channels")
   @set:PropertyName("channels")
   var channels: List<FeedbackChannel>? = null) : Model()
