/*
 * Holds three optional video timing settings stored in Firestore under snake_case keys; each stays
 * null when its key is absent from the document.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

data class AppConfigVideo(

    @get:PropertyName("end_buffer") @set:PropertyName("end_buffer")
    var end_buffer: Int? = null,

    @get:PropertyName("join_threshold") @set:PropertyName("join_threshold")
    var join_threshold: Int? = null,

    @get:PropertyName("listener_threshold") @set:PropertyName("listener_threshold")
    var listener_threshold: Int? = null
)
