/*
 * Maps video-call terms to Firestore fields and is Parcelable, so it can be passed through Android
 * bundles.
 */
package com.seltafen.repository.data

import android.os.Parcelable
import com.google.firebase.firestore.PropertyName
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter has a default, so Firestore gets the no-argument constructor it needs; a missing
 * duration or num_sessions stays 0.
 */
@Parcelize
data class VideoCall(
    @get:PropertyName("duration")
    @set:PropertyName("duration")
    var duration: Int? = 0,

    @get:PropertyName("frequency")
    @set:PropertyName("frequency")
    var frequency: String? = null,

    @get:PropertyName("includes_calls")
    @set:PropertyName("includes_calls")
    var includesCalls: Boolean? = null,

    @get:PropertyName("num_sessions")
    @set:PropertyName("num_sessions")
    var numSessions: Int? = 0
):Parcelable
