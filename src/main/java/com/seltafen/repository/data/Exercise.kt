/*
 * Describes one exercise entry as a Firestore-mapped model that can also be passed between Android
 * components as a Parcelable. Firestore fills the snake_case fields through the annotated
 * accessors. The "ref" field goes through docRef, whose setter keeps refPath in step and whose
 * getter rebuilds a reference from refPath when none is held, so a copy restored from a parcel,
 * which carries only refPath, still yields a reference. The writer and the private parcel
 * constructor must keep the same field order, and each nullable list is framed by a presence flag
 * and a size.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

class Exercise(

    /*
   * reference type of the firestore reference data ("ref")
   */

    @get:PropertyName("ref_type")
    @set:PropertyName("ref_type")
    var ref_type: String? = null,
    /*
      Type : Represents Type Of Exercise
      */
    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String? = null,
    @get:PropertyName("weight_type")
    @set:PropertyName("weight_type")
    var weight_type: String? = null,

    @get:PropertyName("values")
    @set:PropertyName("values")
    var values: MutableList<Int>? = null,

    @get:PropertyName("weights")
    @set:PropertyName("weights")
    var weights: MutableList<Double>? = null,

    @get:PropertyName("rest")
    @set:PropertyName("rest")
    var rest: MutableList<Int>? = null,

    var refPath: String? = null,
    /**
     * Side suffix, stored as "side"
     */
    @get:PropertyName("side") @set:PropertyName("side") var suffix: String? = null,
    @Deprecated("Not Exist from workout changes")
    @SerializedName("type_w")
    @get:PropertyName("type_w") @set:PropertyName("type_w") var weightType: String? = null,
    @Deprecated("Not Exist from workout changes")
    @SerializedName("values_w")
    @get:PropertyName("values_w") @set:PropertyName("values_w") var weightValues: MutableList<Float>? = null,
) : Model(), Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes: three strings, then the values, weights and
     * rest lists, then refPath, suffix and weightType, and last the weightValues list; changing
     * the order on one side only shifts every later read.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<Int>(size)
            repeat(size) { list.add(parcel.readInt()) }
            list
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<Double>(size)
            repeat(size) { list.add(parcel.readDouble()) }
            list
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<Int>(size)
            repeat(size) { list.add(parcel.readInt()) }
            list
        } else {
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<Float>(size)
            repeat(size) { list.add(parcel.readFloat()) }
            list
        } else {
            null
        },
    )

    @get:PropertyName("ref")
    @set:PropertyName("ref")
    var docRef: DocumentReference? = null
        // falls back to the stored path when no reference is set
        get() = field ?: FirestoreUtils.toDocRef(refPath)
        set(value) {
            field = value
            // Keeping the path alongside the reference lets it survive parcelling, which writes
            // refPath but not docRef; setting null also clears refPath, so the getter no longer
            // falls back to an old path.
            refPath = value?.path
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ref_type)
        parcel.writeString(type)
        parcel.writeString(weight_type)
        // A null list is written as a single 0, and a non-null list as 1, its size and then each
        // item, so an empty list (1, 0) stays distinct from null after the round trip.
        if (values != null) {
            parcel.writeInt(1)
            parcel.writeInt(values!!.size)
            for (int in values!!) {
                parcel.writeInt(int)
            }
        } else {
            parcel.writeInt(0)
        }
        if (weights != null) {
            parcel.writeInt(1)
            parcel.writeInt(weights!!.size)
            for (double in weights!!) {
                parcel.writeDouble(double)
            }
        } else {
            parcel.writeInt(0)
        }
        if (rest != null) {
            parcel.writeInt(1)
            parcel.writeInt(rest!!.size)
            for (int in rest!!) {
                parcel.writeInt(int)
            }
        } else {
            parcel.writeInt(0)
        }
        // The path is written in place of the DocumentReference, and the docRef getter recreates
        // the reference from it after unparcelling.
        parcel.writeString(refPath)
        parcel.writeString(suffix)
        parcel.writeString(weightType)
        if (weightValues != null) {
            parcel.writeInt(1)
            parcel.writeInt(weightValues!!.size)
            for (float in weightValues!!) {
                parcel.writeFloat(float)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Exercise> {
            override fun createFromParcel(parcel: Parcel): Exercise {
                return Exercise(parcel)
            }

            override fun newArray(size: Int): Array<Exercise?> {
                return arrayOfNulls(size)
            }
        }
    }
}
