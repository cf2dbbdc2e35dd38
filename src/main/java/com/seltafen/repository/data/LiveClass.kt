/*
 * Describes one live class from Firestore. Date, time and link are kept as raw strings, and
 * duration and start_buffer are nullable integers.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class LiveClass(
        @get:PropertyName("date") @set:PropertyName("date") var date: String? = null,
        @get:PropertyName("link") @set:PropertyName("link") var link: String? = null,
        @get:PropertyName("time") @set:PropertyName("time") var time: String? = null,
        @get:PropertyName("duration") @set:PropertyName("duration") var duration: Int? = null,
        @get:PropertyName("start_buffer") @set:PropertyName("start_buffer") var startBuffer: Int? = null) : Model() {

}
