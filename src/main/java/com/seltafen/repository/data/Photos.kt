/*
 * Records three Boolean flags, Back, Front and Side, under capitalised Firestore keys, each
 * defaulting to false; it extends Model and is also Parcelable. Each flag is parcelled as a
 * presence int followed, when present, by 1 or 0, in the order back, front, side. CREATOR reads
 * them in that same order.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class Photos(
    @get:PropertyName("Back") @set:PropertyName("Back")
    var back: Boolean? = false,

    @get:PropertyName("Front") @set:PropertyName("Front")
    var front: Boolean? = false,

    @get:PropertyName("Side") @set:PropertyName("Side")
    var side: Boolean? =  false



) : Model(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Null stays distinct from false: null writes only 0, while false writes 1 then 0.
        if (back != null) {
            dest.writeInt(1)
            dest.writeInt(if(back!!) 1 else 0)
        } else dest.writeInt(0)

        if (front!=null) {
            dest.writeInt(1)
            dest.writeInt(if(front!!) 1 else 0)
        } else dest.writeInt(0)

        if (side!=null) {
            dest.writeInt(1)
            dest.writeInt(if(side!!) 1 else 0)
        } else dest.writeInt(0)


    }

    companion object CREATOR : Parcelable.Creator<Photos> {
        override fun createFromParcel(parcel: Parcel): Photos {
            // Example: the ints 1,1 then 0 then 1,0 read back as back true, front null, side
            // false.
            return Photos(
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            )
        }

        override fun newArray(size: Int): Array<Photos?> {
            return arrayOfNulls(size)
        }
    }

}
