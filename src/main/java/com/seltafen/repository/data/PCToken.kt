/*
 * Holds nine nullable purchase-related fields, among them token, order id, package name, time,
 * state, quantity and two Boolean flags, under Firestore keys fixed by PropertyName annotations.
 * It carries these fields across Android components as a Parcelable. The layout follows the same
 * rules as OrderPack. Three strings come first, then five flagged values each preceded by a 1 or 0
 * presence int, then the date string. The Parcel constructor reads that sequence back in the same
 * order, and CREATOR builds instances through it.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName

data class PCToken(
    @get:PropertyName("token") @set:PropertyName("token") var token: String? = null,
    @get:PropertyName("orderId") @set:PropertyName("orderId") var orderId: String? = null,
    @get:PropertyName("packageName") @set:PropertyName("packageName") var packageName: String? = null,
    @get:PropertyName("purchaseTime") @set:PropertyName("purchaseTime") var purchaseTime: Long? = null,
    @get:PropertyName("purchaseState") @set:PropertyName("purchaseState") var purchaseState: Int? = null,
    @get:PropertyName("quantity") @set:PropertyName("quantity") var quantity: Int? = null,
    @get:PropertyName("autoRenewing") @set:PropertyName("autoRenewing") var autoRenewing: Boolean? = null,
    @get:PropertyName("acknowledged") @set:PropertyName("acknowledged") var acknowledged: Boolean? = null,
    @get:PropertyName("date") @set:PropertyName("date") var date: String? = null
) : Parcelable {
    /**
     * The argument order must mirror writeToParcel exactly. A present purchaseTime is read as the
     * int 1 followed by a long, while a null one is a lone 0. The two Boolean fields each take a
     * flag and then a 0 or 1 value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString()
    )

    /**
     * Each nullable primitive gets a presence int first because the primitive write methods cannot
     * represent null, whereas writeString accepts a null string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(orderId)
        parcel.writeString(packageName)
        // purchaseTime is the only field written as a long, so it must be read back with readLong
        // or the following fields shift.
        if (purchaseTime != null) {
            parcel.writeInt(1)
            purchaseTime?.let { parcel.writeLong(it) }
        } else {
            parcel.writeInt(0)
        }
        if (purchaseState != null) {
            parcel.writeInt(1)
            purchaseState?.let { parcel.writeInt(it) }
        } else {
            parcel.writeInt(0)
        }
        if (quantity != null) {
            parcel.writeInt(1)
            quantity?.let { parcel.writeInt(it) }
        } else {
            parcel.writeInt(0)
        }
        // autoRenewing and acknowledged are each encoded as a flag then 1 for true or 0 for false,
        // so false becomes 1,0 and null becomes just 0.
        if (autoRenewing != null) {
            parcel.writeInt(1)
            autoRenewing?.let {
                parcel.writeInt(if (it) 1 else 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (acknowledged != null) {
            parcel.writeInt(1)
            acknowledged?.let {
                parcel.writeInt(if (it) 1 else 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // date is written last and read last by the constructor.
        parcel.writeString(date)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Android's Parcelable lookup expects
         * it.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PCToken> {
            override fun createFromParcel(parcel: Parcel): PCToken {
                return PCToken(parcel)
            }

            override fun newArray(size: Int): Array<PCToken?> {
                return arrayOfNulls(size)
            }
        }
    }
}
