/*
 * Adapts a UserFoodItem, with its id, remote path and optional tag label, to the Wrap, Food and
 * Parcelable interfaces. saveServing stores a chosen serving on the shared foodItem. getServing
 * rebuilds that serving with scaled macros, or falls back to the base serving when nothing was
 * consumed. Ingredients, steps and documents sit in settable fields that start null and are not
 * parcelled.
 */
package com.seltafen.repository.components

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.data.ConsumptionType
import com.seltafen.repository.data.Document
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.Ingredients
import com.seltafen.repository.data.IngredientsV2
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.Serving
import com.seltafen.repository.data.UserFoodItem
import com.seltafen.repository.data.times
import org.json.JSONObject

class UserFoodItemWrap(
    private val _id: String,
    private val _path: String,
    val foodItem: UserFoodItem,
    val tagValue: String?
) : Wrap, Food, Parcelable {

    override fun getType() = foodItem.type

    override val id: String get() = _id

    /**
     * The base serving is one unit of the item's own serving, labelled with tagValue when present.
     * Missing macros become an empty Macros, and a missing type defaults to SERVING.
     */
    override fun getBaseServing(category: String?): Serving {
        return Serving(
            id = foodItem.serving,
            label = tagValue ?: foodItem.serving,
            servingSize = foodItem.servingSize,
            qty = 1.0,
            macros = foodItem.macros ?: Macros(),
            selectedType = foodItem.selectedType ?: ConsumptionType.SERVING.value
        )
    }

    override fun getMacros(serving: Serving): Macros = foodItem.macros ?: Macros()

    override fun getServing(category: String?): Serving {
        return if (foodItem.consumedServing.isNotEmpty()) {
            // For example, servingSize 100 and consumedServingSize 250 give a ratio of 2.5, so the
            // base macros are multiplied by 2.5. A zero servingSize divides by 1 instead, and a
            // zero ratio leaves the macros unscaled.
            val ratio = foodItem.consumedServingSize /
                (if (foodItem.servingSize == 0.0) 1.0 else foodItem.servingSize)
            Serving(
                id = foodItem.consumedServingId,
                label = foodItem.consumedServing,
                servingSize = foodItem.consumedServingSize,
                qty = foodItem.consumedQty,
                macros =
                    (foodItem.macros ?: Macros()) *
                        (if (ratio != 0.0) ratio else 1.0),
                selectedType = foodItem.selectedType ?: ConsumptionType.SERVING.value
            )
        } else {
            getBaseServing()
        }
    }

    override val name get() = foodItem.displayName

    override val description: String? get() = null

    override val servingUnit get() = foodItem.servingUnit

    override val picUrl get() = foodItem.thumbnail

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    /**
     * Writes the serving into foodItem so that later getServing calls see it. consumedServingSize
     * holds the total size, so servingSize 30 with qty 2 stores 60. Null inputs default to the
     * label "serving", an empty id, size 0 and qty 1.
     */
    override fun saveServing(serving: Serving, category: String?) {
        foodItem.apply {
            consumedServing = serving.label ?: "serving"
            consumedServingId = serving.id ?: ""
            consumedServingSize = (serving.servingSize ?: 0.0) * (serving.qty ?: 1.0)
            consumedQty = serving.qty ?: 1.0
            selectedType = serving.selectedType
        }
    }

    override val remotePath: String get() = _path

    /**
     * Unlike the id property, which returns _id, this returns the remote path.
     */
    override fun id(): String = remotePath

    override fun getServingOptions(): List<Serving>? = null

    override fun toDataObject(): Any = foodItem

    override fun describeContents(): Int = 0

    /**
     * The write order must match createFromParcel: id, path, food item, then the nullable tag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(_path)
        foodItem.writeToParcel(parcel, 0)
        parcel.writeString(tagValue)
    }

    override fun ingredients(): List<Ingredients>? = ingredients

    override fun ingredientsV2(): List<IngredientsV2>? = ingredientsV2

    override fun stepsToPrepare(): List<String>? = steps

    override fun getDocumentList(): List<Document>? = document

    var ingredients: List<Ingredients>? = null
    var ingredientsV2: List<IngredientsV2>? = null
    var steps: List<String>? = null
    var document: List<Document>? = null

    companion object CREATOR : Parcelable.Creator<UserFoodItemWrap> {
        /**
         * The first two strings are asserted non-null because writeToParcel writes them from
         * non-null fields.
         */
        override fun createFromParcel(parcel: Parcel): UserFoodItemWrap =
            UserFoodItemWrap(
                parcel.readString()!!,
                parcel.readString()!!,
                UserFoodItem.CREATOR.createFromParcel(parcel),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<UserFoodItemWrap?> = arrayOfNulls(size)
    }
}
