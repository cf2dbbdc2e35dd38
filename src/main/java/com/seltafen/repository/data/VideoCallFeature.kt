/*
 * Holds the Firestore "enabled" flag for video calls on a Model subclass; it is null when the
 * field is absent.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class VideoCallFeature (

    @get:PropertyName("enabled")
    @set:PropertyName("enabled")
    var enable:Boolean?=null

    ): Model()
