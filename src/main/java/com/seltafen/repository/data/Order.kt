/*
 * Holds a purchase record that Firestore maps through the PropertyName annotations, with the
 * payment gateway stored under the key pg. It also implements Parcelable, writing its fields in a
 * fixed order that CREATOR reads back positionally.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * Order model
 *
 * @param date order date
 * @param paymentGateway payment gateway
 * @param status order status
 * @param pack ordered pack
 */
data class Order(
    @get:PropertyName("date")
    @set:PropertyName("date")
    var date: String? = null,
    @get:PropertyName("pg")
    @set:PropertyName("pg")
    var paymentGateway: String? = null,
    @get:PropertyName("status")
    @set:PropertyName("status")
    var status: String? = null,
    @get:PropertyName("pack")
    @set:PropertyName("pack")
    var pack: OrderPack? = null
) : Model(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The three strings go first, in constructor order, because createFromParcel passes its
        // reads to the constructor by position.
        parcel.writeString(date)
        parcel.writeString(paymentGateway)
        parcel.writeString(status)
        // The nested pack is preceded by a 1 or 0 presence flag, and OrderPack's own writer and
        // CREATOR must agree on its layout.
        if (pack != null) {
            parcel.writeInt(1)
            pack?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            // Reads mirror the write order: date, gateway, status, and then the flag that decides
            // whether an OrderPack is read or pack stays null.
            return Order(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) OrderPack.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
