/*
 * Represents an explore food item that can only be viewed, and serves it through the Food
 * interface. Name and description are picked from per-language maps using the device language, and
 * fall back to the plain fields. Both Serving builders use the same serving fields, macros and tag
 * lookup, and toUserFoodObject copies their results into a UserFoodItem. writeToParcel and
 * Creator.createFromParcel must handle every field in exactly the same order, with the same
 * presence flags and size prefixes, or later fields are read from the wrong bytes.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable

import com.seltafen.repository.components.mapFoodTypes
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserRepository

import java.util.Locale

class ExploreFood(
    var id: String? = null,
    var ref_name: String? = null,
    var dtype: String? = null,
    var eDescription: String? = null,
    var descriptionLocales: MutableMap<String, String>? = null,
    var displayName: String? = null,
    var displayNameLocales: MutableMap<String, String>? = null,
    var ingredients: List<Ingredients> = emptyList(),
    var ingredientsV2: List<IngredientsV2> = emptyList(),
    var document: List<Document>? = emptyList(),
    var macro: Macros? = null,
    var serving: String = "",
    var servingSize: Double = 0.0,
    var eServingUnit: String = "",
    var servingType: String = "",
    var steps: List<String>? = null,
    var thumbnail: String? = "",
    var steps_locales: Map<String, List<String>>? = null,
    var quantity: Double? = null
) : Food {

    /**
     * A null id is reported as an empty string.
     */
    override fun id() = id ?: ""

    /**
     * If dtype is null, the item is treated as a recipe.
     */
    override fun getType() = dtype ?: FoodType.RECIPE.value

    override val name: String get() {
        // Only the language code is used as the key, so a locale entry is found only if its key
        // matches that code; otherwise displayName is used, then an empty string.
        val currentLocale = Locale.getDefault().language
        return (displayNameLocales?.get(currentLocale) ?: displayName) ?: ""
    }

    override val description: String? get() {
        val currentLocale = Locale.getDefault().language
        // Unlike name, this can return null when there is no locale entry and eDescription is
        // null.
        return descriptionLocales?.get(currentLocale) ?: eDescription
    }

    override val picUrl: String? get() = thumbnail

    /**
     * The category argument is ignored. The label comes from the serving tag lookup and falls back
     * to the raw serving string. A null quantity becomes 1.0, and a null macro becomes an empty
     * Macros.
     */
    override fun getServing(category: String?): Serving {
        return Serving(
            serving,
            TagsRepository.getTagWrap(TAGS.SERVING.value)?.valueOf(serving) ?: serving,
            servingSize,
            quantity ?: 1.0,
            macro ?: Macros(),
            ConsumptionType.SERVING.value
        )
    }

    /**
     * Same as getServing except that quantity is always 1.0, so the quantity field has no effect
     * here.
     */
    override fun getBaseServing(category: String?) = Serving(
        serving,
        TagsRepository.getTagWrap(TAGS.SERVING.value)?.valueOf(serving) ?: serving,
        servingSize,
        1.0,
        macro ?: Macros(),
        ConsumptionType.SERVING.value
    )

    /**
     * Does nothing, which matches isViewOnlyFood returning true.
     */
    override fun saveServing(serving: Serving, category: String?) {

    }

    override val servingUnit get() = eServingUnit

    /**
     * Returns null rather than an empty list.
     */
    override fun getServingOptions(): List<Serving>? {
        return null
    }

    override fun isViewOnlyFood(): Boolean = true

    /**
     * Ignores the serving, so every serving gets the same macros.
     */
    override fun getMacros(serving: Serving): Macros = macro ?: Macros()

    override fun ingredients(): List<Ingredients> = ingredients

    override fun ingredientsV2(): List<IngredientsV2> = ingredientsV2

    override fun stepsToPrepare(): List<String>? = steps

    override fun getDocumentList(): List<Document>? = document

    /**
     * Returns null when there is no current user.
     */
    fun isLock() = UserRepository.getCurrentUser()?.isExploreLocked()

    /**
     * serving and servingSize come from the base serving, whose quantity is always 1. The consumed
     * fields come from getServing, whose quantity comes from the quantity field, yet consumedQty
     * is fixed at 1.0. Each getter call builds a new Serving and repeats the tag lookup.
     */
    fun toUserFoodObject(): UserFoodItem {
        return UserFoodItem(
            displayName = name,
            refName = ref_name ?: "",
            serving = getBaseServing().id ?: "serving",
            servingSize = getBaseServing().servingSize ?: 0.0,
            servingUnit = servingUnit,
            macros = getMacros(),
            thumbnail = picUrl ?: "",
            type = getType(),
            consumedQty = 1.0,
            consumedServing = getServing().label ?: "",
            consumedServingId = getServing().id ?: "",
            consumedServingSize = getServing().servingSize ?: 0.0,
            servingType = mapFoodTypes(servingUnit)
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(ref_name)
        parcel.writeString(dtype)
        parcel.writeString(eDescription)
        // A map {"en": "Soup"} is written as 1, 1, "en", "Soup", and a null map is written as a
        // single 0.
        descriptionLocales.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { (key, value) ->
                    parcel.writeString(key)
                    parcel.writeString(value)
                }
            } else parcel.writeInt(0)
        }
        parcel.writeString(displayName)
        displayNameLocales.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { (key, value) ->
                    parcel.writeString(key)
                    parcel.writeString(value)
                }
            } else parcel.writeInt(0)
        }
        // ingredients cannot be null, so only its size is written, with no presence flag, and the
        // reader reads that size directly.
        parcel.writeInt(ingredients.size)
        ingredients.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(ingredientsV2.size)
        ingredientsV2.forEach {
            it.writeToParcel(parcel, 0)
        }
        // A flag of 1 followed by a size of 0 marks an empty list, while a flag of 0 marks null,
        // so the reader keeps the two apart.
        document.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { document ->
                    document.writeToParcel(parcel, 0)
                }
            } else parcel.writeInt(0)
        }
        // Macros writes its own fields after the flag, and Macros.CREATOR must read back exactly
        // those fields.
        macro.let {
            if (it != null) {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } else parcel.writeInt(0)
        }
        parcel.writeString(serving)
        parcel.writeDouble(servingSize)
        parcel.writeString(eServingUnit)
        parcel.writeString(servingType)
        // writeStringList accepts a null steps list, and the reader reads it back with
        // createStringArrayList.
        parcel.writeStringList(steps)
        parcel.writeString(thumbnail)
        steps_locales.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { (key, value) ->
                    parcel.writeString(key)
                    parcel.writeStringList(value)
                }
            } else parcel.writeInt(0)
        }
        // The flag lets the reader tell a null quantity apart from a stored 0.0.
        quantity.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            } else parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Arguments are read in the order the constructor takes them, which is also the order
     * writeToParcel uses.
     */
    class Creator : Parcelable.Creator<ExploreFood> {
        // Nullable maps, lists and values are preceded by a presence flag, collections by their size
        override fun createFromParcel(parcel: Parcel): ExploreFood {
            return ExploreFood(
                (parcel.readString()),
                (parcel.readString()),
                (parcel.readString()),
                (parcel.readString()),
                parcel.readInt().takeIf { it != 0 }?.let {
                    (0 until parcel.readInt()).associate {
                        (parcel.readString() ?: "") to (parcel.readString() ?: "")
                    }.toMutableMap()
                },
                (parcel.readString()),
                parcel.readInt().takeIf { it != 0 }?.let {
                    (0 until parcel.readInt()).associate {
                        (parcel.readString() ?: "") to (parcel.readString() ?: "")
                    }.toMutableMap()
                },
                arrayListOf<Ingredients>().apply {
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        add(
                            Ingredients.CREATOR.createFromParcel(parcel)
                        )
                    }
                },
                arrayListOf<IngredientsV2>().apply {
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        add(
                            IngredientsV2.CREATOR.createFromParcel(parcel)
                        )
                    }
                },
                parcel.readInt().takeIf { it != 0 }?.let {
                    arrayListOf<Document>().apply {
                        val size = parcel.readInt()
                        for (i in 0 until size) {
                            add(
                                Document.CREATOR.createFromParcel(parcel)
                            )
                        }
                    }
                },
                parcel.readInt().takeIf { it != 0 }?.let { Macros.CREATOR.createFromParcel(parcel) },
                parcel.readString() ?: "",
                parcel.readDouble(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                (parcel.createStringArrayList()),
                (parcel.readString()),
                parcel.readInt().takeIf { it != 0 }?.let {
                    (0 until parcel.readInt()).associate {
                        (parcel.readString() ?: "") to (parcel.createStringArrayList() ?: emptyList<String>())
                    }.toMutableMap()
                },
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
            )
        }

        /**
         * Returns an array of nulls of the requested size, for use when reading arrays of this
         * type.
         */
        override fun newArray(size: Int): Array<ExploreFood?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExploreFood> = Creator()
    }
}
