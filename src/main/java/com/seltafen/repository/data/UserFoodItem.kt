/*
 * Holds a food entry as stored in Firestore and moves it between Android components as a Parcel.
 * The `PropertyName` annotations map each Kotlin property to its snake_case Firestore field. The
 * Parcel constructor and `writeToParcel` must handle the same fields in the same order. Each
 * nullable `Macros` or `Boolean` value is written as a presence flag followed by its value.
 * `CREATOR` connects the two for Android's Parcelable machinery.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which
 * Firestore's object mapping needs to build instances. `displayName` is stored under "title", not
 * under its own name.
 */
data class UserFoodItem(@get:PropertyName("title") @set:PropertyName("title") var displayName: String = "",
						@get:PropertyName("ref_name") @set:PropertyName("ref_name") var refName: String = "",
						@get:PropertyName("serving") @set:PropertyName("serving") var serving: String = "",
						@get:PropertyName("serving_size") @set:PropertyName("serving_size") var servingSize: Double = 0.0,
						@get:PropertyName("serving_unit") @set:PropertyName("serving_unit") var servingUnit: String = "",
						@get:PropertyName("macros") @set:PropertyName("macros") var macros: Macros? = null,
						@get:PropertyName("type") @set:PropertyName("type") var type: String = "",
						@get:PropertyName("thumbnail") @set:PropertyName("thumbnail") var thumbnail: String = "",
						@get:PropertyName("consumed_qty") @set:PropertyName("consumed_qty") var consumedQty: Double = 1.0,
						@get:PropertyName("consumed_serving") @set:PropertyName("consumed_serving") var consumedServing: String = "",
						@get:PropertyName("consumed_serving_id") @set:PropertyName("consumed_serving_id") var consumedServingId: String = "",
						@get:PropertyName("consumed_serving_size") @set:PropertyName("consumed_serving_size") var consumedServingSize: Double = 0.0,
						@get:PropertyName("selected_type") @set:PropertyName("selected_type") var selectedType: String? = null,
						@get:PropertyName("is_deleted") @set:PropertyName("is_deleted") var isDeleted: Boolean? = null,
						@get:PropertyName("serving_type") @set:PropertyName("serving_type") var servingType: String = "",
                        @get:PropertyName(value = "isTrainerFoodItem") @set:PropertyName("isTrainerFoodItem") var isTrainerFoodItem: Boolean? = false
) : Model(), Parcelable {


    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // Reads the values strictly in the order `writeToParcel` wrote them. Null strings in non-null
    // fields come back as "", but `selectedType` keeps a null.
    constructor(parcel: Parcel) : this(
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readDouble(),
        parcel.readString()?:"",
        if(parcel.readInt() != 0){
            // `Macros` reads its own fields from the same parcel, so it must consume exactly what
            // `macros.writeToParcel` wrote, or every later read shifts.
            Macros.CREATOR.createFromParcel(parcel)
        }else{
            null
        },
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readDouble(),
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readDouble(),
        parcel.readString(),
        if(parcel.readInt() != 0){
            // The second int is the Boolean itself. For example, `isDeleted` = true was written as
            // 1, 1 and false as 1, 0. A lone 0 means null, and no value int follows it.
            parcel.readInt() != 0
        }else{
            null
        },
        parcel.readString()?:"",
        if(parcel.readInt() != 0){
            parcel.readInt() != 0
        }else{
            null
        },

        ) {
    }

    // Nullable values are preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(displayName)
        parcel.writeString(refName)
        parcel.writeString(serving)
        parcel.writeDouble(servingSize)
        parcel.writeString(servingUnit)
        if(macros != null){
            parcel.writeInt(1)
            macros!!.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(type)
        parcel.writeString(thumbnail)
        parcel.writeDouble(consumedQty)
        parcel.writeString(consumedServing)
        parcel.writeString(consumedServingId)
        parcel.writeDouble(consumedServingSize)
        // `writeString` encodes null itself, so this nullable field needs no extra presence flag.
        parcel.writeString(selectedType)
        if(isDeleted != null){
            parcel.writeInt(1)
            parcel.writeInt(if (isDeleted!!) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
        parcel.writeString(servingType)

        if(isTrainerFoodItem != null){
            parcel.writeInt(1)
            parcel.writeInt(if (isTrainerFoodItem!!) 1 else 0)
        }else{
            parcel.writeInt(0)
        }
    }

    // Android finds a static field named `CREATOR` to rebuild instances; naming the companion this
    // way supplies it.
    companion object CREATOR : Parcelable.Creator<UserFoodItem> {
        override fun createFromParcel(parcel: Parcel): UserFoodItem {
            return UserFoodItem(parcel)
        }

        override fun newArray(size: Int): Array<UserFoodItem?> {
            return arrayOfNulls(size)
        }
    }


}
