/*
 * Describes one measurement setting read from Firestore that can also be passed between Android
 * components as a Parcelable. writeToParcel and createFromParcel share a fixed field order, and
 * each nullable Long, Boolean or Double is preceded by an int flag, 1 when present and 0 when
 * null. A change to one side needs the same change on the other. Equality rests on key alone,
 * while sorting uses priority and then value.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

data class Measurements(
    @get:PropertyName("priority")
    @set:PropertyName("priority")
    var priority: Long? = null,
    @get:PropertyName("tracking")
    @set:PropertyName("tracking")
    var tracking: Boolean? = false,
    @get:PropertyName("target")
    @set:PropertyName("target")
    var target: Double? = 0.0,
    @get:PropertyName("unit_type")
    @set:PropertyName("unit_type")
    var unit: String? = null,
    @get:PropertyName("optional")
    @set:PropertyName("optional")
    var optional: Boolean? = true,
    @get:PropertyName("user_enabled")
    @set:PropertyName("user_enabled")
    var userEnabled: Boolean? = false,
    @get:PropertyName("value")
    @set:PropertyName("value")
    var value: String? = null,

    @field:Exclude
    var key: String? = null
) : Parcelable, Comparable<Measurements> {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Measurements> {
            override fun createFromParcel(parcel: Parcel): Measurements {
                // Arguments follow constructor order and mirror writeToParcel. A zero flag yields
                // null without reading a payload, and any non-zero stored int comes back as true.
                return Measurements(
                    parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
                    parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                    parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                    parcel.readString(),
                    parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                    parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                    parcel.readString(),
                    parcel.readString(),
                )
            }

            override fun newArray(size: Int): Array<Measurements?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Equal priorities, including both null, fall back to comparing value as text, with a null
     * other value treated as an empty string. Otherwise a null other priority counts as 0, so 2
     * against null gives a positive result.
     */
    override fun compareTo(other: Measurements): Int {
        return if (priority == other.priority) {
            value?.compareTo(other.value ?: "") ?: 0
        } else {
            priority?.compareTo(other.priority ?: 0L) ?: 0
        }
    }

    /**
     * Only key is compared, so records with the same key but different settings count as equal,
     * consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return key == (other as Measurements).key
    }

    override fun hashCode(): Int {
        return key?.hashCode() ?: 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The let block ends in a write that returns Unit, so the elvis branch runs only when the
        // field is null. A priority of 3 writes 1 and then 3, while null writes a single 0.
        priority?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        tracking?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        target?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(unit)
        optional?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        userEnabled?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(value)
        parcel.writeString(key)
    }
}
