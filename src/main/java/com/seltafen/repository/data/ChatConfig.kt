/*
 * Holds chat limits and direct-message settings that Firestore maps through the snake_case names
 * on each getter and setter, and that Android passes between components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel are a matched pair: fields go out and come back in
 * constructor order, and each nullable number or Boolean is preceded by a 1/0 presence flag so
 * that null survives the round trip. Adding or reordering a field means changing both methods at
 * the same position.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Firestore's
 * object mapping can use.
 */
data class ChatConfig(
    @get:PropertyName("client_max_file_size")
    @set:PropertyName("client_max_file_size")
    var client_max_file_size: Double? = null,
    @get:PropertyName("client_max_video_duration")
    @set:PropertyName("client_max_video_duration")
    var client_max_video_duration: Double? = null,
    @get:PropertyName("client_max_video_size")
    @set:PropertyName("client_max_video_size")
    var client_max_video_size: Double? = null,
    @get:PropertyName("client_max_audio_duration")
    @set:PropertyName("client_max_audio_duration")
    var client_max_audio_duration: Int? = null,
    @get:PropertyName("direct_message_profile_url")
    @set:PropertyName("direct_message_profile_url")
    var direct_message_profile_url: String? = null,
    @get:PropertyName("dm_is_support_channel")
    @set:PropertyName("dm_is_support_channel")
    var dm_is_support_channel: Boolean? = null,
) : Model(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null value writes a lone 0; a present value writes 1 and then the value, so 25.0
        // becomes 1, 25.0.
        client_max_file_size?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: kotlin.run { parcel.writeInt(0) }
        client_max_video_duration?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: kotlin.run { parcel.writeInt(0) }
        client_max_video_size?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: kotlin.run { parcel.writeInt(0) }
        client_max_audio_duration?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run { parcel.writeInt(0) }
        // writeString encodes null itself, so the URL needs no separate presence flag.
        parcel.writeString(direct_message_profile_url)
        dm_is_support_channel?.let {
            parcel.writeInt(1)
            // A present Boolean takes two ints: false is written as 1, 0 and true as 1, 1, while
            // null is a lone 0.
            parcel.writeInt(if (it) 1 else 0)
        } ?: kotlin.run { parcel.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatConfig> {
        override fun createFromParcel(parcel: Parcel): ChatConfig {
            // Arguments are read by position, and any nonzero flag counts as present.
            return ChatConfig(
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<ChatConfig?> {
            return arrayOfNulls(size)
        }
    }

}
