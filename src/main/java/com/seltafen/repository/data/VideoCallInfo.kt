/*
 * Carries the same four Firestore fields as VideoCall and is also Parcelable, but has different
 * defaults and snake_case property names.
 */
package com.seltafen.repository.data

import android.os.Parcelable
import com.google.firebase.firestore.PropertyName
import kotlinx.android.parcel.Parcelize

/**
 * A missing duration or num_sessions stays null here rather than 0, while includes_calls is
 * non-null and defaults to false.
 */
@Parcelize
data class VideoCallInfo (
        @get:PropertyName("duration")
        @set:PropertyName("duration")
        var duration: Int? = null,

        @get:PropertyName("frequency")
        @set:PropertyName("frequency")
        var frequency: String? = null,

        @get:PropertyName("includes_calls")
        @set:PropertyName("includes_calls")
        var includes_calls: Boolean = false,

        @get:PropertyName("num_sessions")
        @set:PropertyName("num_sessions")
        var num_sessions: Int? = null
):Parcelable
