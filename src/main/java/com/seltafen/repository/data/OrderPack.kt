/*
 * Holds one pack's title, duration, price, discount, mode and related ids as Firestore document
 * fields and moves them between Android components as a Parcelable. The PropertyName annotations
 * on both getter and setter tie each property to a document key of the same name. Writing and
 * reading share one fixed field order. Strings are written directly. Each nullable number or
 * Boolean is preceded by an int flag that is 1 when present and 0 when null. CREATOR sends
 * unparcelling through the Parcel constructor.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class OrderPack(
    @get:PropertyName("id") @set:PropertyName("id") var id: String? = null,
    @get:PropertyName("title") @set:PropertyName("title") var title: String? = null,
    @get:PropertyName("duration") @set:PropertyName("duration") var duration: Int? = null,
    @get:PropertyName("duration_type") @set:PropertyName("duration_type") var duration_type: String? = null,
    @get:PropertyName("price") @set:PropertyName("price") var price: Double? = null,
    @get:PropertyName("currency") @set:PropertyName("currency") var currency: String? = null,
    @get:PropertyName("discount_enabled") @set:PropertyName("discount_enabled") var discount_enabled: Boolean? = null,
    @get:PropertyName("discounted_price") @set:PropertyName("discounted_price") var discounted_price: Double? = null,
    @get:PropertyName("mode") @set:PropertyName("mode") var mode: String? = null,
    @get:PropertyName("pack_id") @set:PropertyName("pack_id") var pack_id: String? = null,
    @get:PropertyName("subs_duration_type") @set:PropertyName("subs_duration_type") var subs_duration_type: String? = null,
) : Model(), Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. If one side changes without the
     * other, every later field is read from the wrong position. For example, a duration of 30
     * arrives as the ints 1 then 30, while a null duration arrives as a lone 0 with no value after
     * it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        // The flag is written before the value so the reader knows whether a value follows at all.
        if (duration != null) {
            parcel.writeInt(1)
            duration?.let { parcel.writeInt(it) }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(duration_type)
        if (price != null) {
            parcel.writeInt(1)
            price?.let { parcel.writeDouble(it) }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(currency)
        // A present Boolean takes two ints, so true is written as 1,1 and false as 1,0, while null
        // is a single 0. On reading, a nonzero second int becomes true.
        if (discount_enabled != null) {
            parcel.writeInt(1)
            discount_enabled?.let {
                parcel.writeInt(if (it) 1 else 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // Written after currency and before mode, matching the eighth argument the Parcel
        // constructor reads.
        if (discounted_price != null) {
            parcel.writeInt(1)
            discounted_price?.let { parcel.writeDouble(it) }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(mode)
        parcel.writeString(pack_id)
        parcel.writeString(subs_duration_type)
    }

    /**
     * Returns 0 because none of the fields are file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field on OrderPack, which is where Android's Parcelable
         * mechanism looks it up.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderPack> {
            override fun createFromParcel(parcel: Parcel): OrderPack {
                return OrderPack(parcel)
            }

            // Gives an array of nulls for the framework to fill when reading a parcelled array of
            // packs.
            override fun newArray(size: Int): Array<OrderPack?> {
                return arrayOfNulls(size)
            }
        }
    }
}
