/*
 * Holds one food search result, filled by Moshi from the JSON keys in the `@Json` annotations, and
 * exposes it through the `Food` interface and as an Android `Parcelable`. The localized getters
 * pick the entry for the default locale's language and otherwise fall back to the plain field.
 * Servings are built from `tServing`, `tServingSize`, `quantity` and `tMacros`. `rectify` divides
 * size and macros by `quantity` but leaves `quantity` unchanged, so `resetQuantity` is the only
 * setter shown for it. `writeToParcel` and the `Parcel` constructor must handle every field in the
 * same order and with the same flag layout.
 */
package com.seltafen.repository.model.search

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.components.mapFoodTypes
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.data.Document
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.FoodType
import com.seltafen.repository.data.Ingredients
import com.seltafen.repository.data.IngredientsV2
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.Media
import com.seltafen.repository.data.Serving
import com.seltafen.repository.data.TAGS
import com.seltafen.repository.data.UserFoodItem
import com.seltafen.repository.data.divide
import com.squareup.moshi.Json
import java.util.Locale

data class SearchFoodItem(
    @Json(name = "type") var sourceType: String?,
    @Json(name = "media") val media: List<Media>?,
    @Json(name = "title") var title: String?,
    @Json(name = "title_locales") var title_locales: Map<String, String>?,
    @Json(name = "description") var desc: String?,
    @Json(name = "description_locales") var description_locales: Map<String, String>?,
    @Json(name = "ref_name") val refName: String?,
    @Json(name = "thumbnail") val thumbnail: String?,
    @Json(name = "serving") var tServing: String?,
    @Json(name = "serving_type") var tServingType: String?,
    @Json(name = "serving_unit") var tServingUnit: String?,
    @Json(name = "serving_size") var tServingSize: Double? = 0.0,
    @Json(name = "serving_options") val servingOption: List<ServingOption>?,
    @Json(name = "fdcId") val fdcId: String?,
    @Json(name = "id") var id: String?,
    @Json(name = "macros") var tMacros: Macros?,
    @Json(name = "calPercBreakDown") var tMacrosPercent: Macros?,
    @Json(name = "imgLowRes") val imgLowRes: Boolean?,
    @Json(name = "ingredients") var ingredients: List<Ingredients>?,
    @Json(name = "ingredientsv2") var ingredientsv2: List<IngredientsV2>?,
    @Json(name = "steps") var steps: List<String>?,
    @Json(name = "steps_locales") var steps_locales: Map<String, List<String>>?,
    @Json(name = "quantity") var quantity: Double? = null,
    @Json(name = "document") var document: List<Document>?
) : Food, Parcelable {
    /**
     * Maps "gm" to "g" and a null type to "g". Any other value passes through unchanged, so "ml"
     * stays "ml".
     */
    private fun serving(): String {
        return if (tServingType == "gm")
            "g"
        else tServingType ?: "g"
    }

    /**
     * Prefers `fdcId` over `id` and returns an empty string when both are null.
     */
    override fun id(): String {
        return fdcId ?: id ?: ""
    }

    override fun getType(): String {
        return sourceType ?: FoodType.LIBRARY.value
    }

    /**
     * `Locale.language` is only the language code, so en_US looks up "en". When neither a
     * localized title nor `title` exists, the name is "".
     */
    override val name: String get() {
        val language = Locale.getDefault().language
        return title_locales?.get(language) ?: title ?: ""
    }

    /**
     * Unlike `name`, this returns null when there is no entry for the language and `desc` is null.
     */
    override val description: String? get() {
        val language = Locale.getDefault().language
        return description_locales?.get(language) ?: desc
    }

    override val picUrl: String? get() {
        return thumbnail
    }

    /**
     * Ignores `category` and returns the same value as `getBaseServing`.
     */
    override fun getServing(category: String?): Serving {
        return getBaseServing()
    }

    override fun getBaseServing(category: String?): Serving {
        // A null `tServing` is replaced by a fixed id.
        val id = tServing ?: "ebba5d00-2e36-4c70-b294-6369d1c9eb0a"
        // Resolves the label through the serving tag wrapper. If the wrapper is missing or has no
        // value for the id, the id itself becomes the label.
        val servingLabel = TagsRepository.getTagWrap(TAGS.SERVING.value)?.valueOf(id) ?: id
        // `quantity` defaults to 1.0 and missing macros to an empty `Macros`, but `tServingSize`
        // may still be null here.
        return Serving(id, servingLabel, tServingSize, quantity ?: 1.0, tMacros ?: Macros())
    }

    /**
     * Empty body, so a chosen serving is not kept and `getServing` keeps returning the base
     * serving.
     */
    override fun saveServing(serving: Serving, category: String?) {

    }

    override val servingUnit: String get() {
        return serving()
    }

    /**
     * Each option becomes a `Serving` with a null id and only a label and size. A null
     * `servingOption` gives an empty list.
     */
    override fun getServingOptions(): List<Serving> {
        return mutableListOf<Serving>().apply {
            servingOption?.forEach {
                add(Serving(null, it.label, it.servingSize))
            }
        }

    }

    /**
     * Returns the stored macros whatever serving is passed, without scaling them to it.
     */
    override fun getMacros(serving: Serving): Macros {
        return tMacros ?: Macros()
    }

    /**
     * Because `getServing` here returns the base serving, the base and current serving arguments
     * carry the same values. Null ids become "serving" or "", null sizes become 0.0, and the
     * quantity passed is always 1.0.
     */
    fun toUserFoodObject(): UserFoodItem {
        return UserFoodItem(
                displayName = name,
                refName = refName ?: "",
                "${getBaseServing().id ?: "serving"}",
                getBaseServing().servingSize ?: 0.0,
                servingUnit,
                getMacros(),
                getType(),
                picUrl ?: "",
                1.0,
                getServing().label ?: "",
                getServing().id ?: "",
                getServing().servingSize ?: 0.0,
                servingType = mapFoodTypes(servingUnit)
        )
    }

    override fun ingredients(): List<Ingredients>? {
        return ingredients
    }

    override fun ingredientsV2(): List<IngredientsV2>? {
        return ingredientsv2
    }

    /**
     * Uses the same language lookup as `name`, and returns null when neither localized nor plain
     * steps exist.
     */
    override fun stepsToPrepare(): List<String>? {
        val language = Locale.getDefault().language
        return steps_locales?.get(language) ?: steps
    }

    // Scales serving size and macros down to a single unit of quantity
    fun rectify() {

        // For example, a size of 200.0 with quantity 2.0 becomes 100.0. A null size counts as 0.0
        // and a null quantity as 1.0. Calling this twice divides a second time, since `quantity`
        // is not reset.
        this.tServingSize = (this.tServingSize ?: 0.0) / (this.quantity ?: 1.0)
        // Macros are divided by the same factor. Null macros stay null.
        this.tMacros = this.tMacros?.divide(this.quantity ?: 1.0)
        // A null or empty serving type zeroes the size after the division, so the division result
        // is discarded in that case.
        if (this.tServingType.isNullOrEmpty()) {
            this.tServingSize = 0.0
        }
    }

    /**
     * Sets the quantity the next `rectify` or `getBaseServing` will use, defaulting to 1.0.
     */
    fun resetQuantity(q: Double = 1.0) {
        this.quantity = q
    }

    override fun getDocumentList(): List<Document>? {
        return document
    }

    /**
     * Reads fields in exactly the order `writeToParcel` writes them. Each nullable compound field
     * starts with an int where 0 means null, and collections then give a count. For example, flag
     * 1, count 2 and two entries rebuild a two-item list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run {
            (0 until parcel.readInt()).map { Media.CREATOR.createFromParcel(parcel) }
        },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run {
            (0 until parcel.readInt()).associate {
                // Keys and values alternate, so each entry reads two strings in the order they
                // were written.
                parcel.readString() to parcel.readString()
            }
        },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run {
            (0 until parcel.readInt()).associate {
                parcel.readString() to parcel.readString()
            }
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.takeIf { it.readInt() != 0 }?.readDouble(),
        parcel.readInt().takeIf { it != 0 }?.run {
            (0 until parcel.readInt()).map { parcel.readParcelable<ServingOption>(ServingOption::class.java.classLoader)!! }.toMutableList()
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.run {
            // Macros are rebuilt through their own creator, reading the bytes
            // `tMacros.writeToParcel` wrote.
            Macros.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt().takeIf { it != 0 }?.run {
            Macros.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt().takeIf { it != 0 }?.run {
            // Uses a second int for the value, where nonzero means true, after the presence flag.
            parcel.readInt() != 0
        },
        parcel.readInt().takeIf { it != 0 }?.run {
            (0 until parcel.readInt()).map { Ingredients.CREATOR.createFromParcel(parcel) }.toMutableList()
        },
        parcel.readInt().takeIf { it != 0 }?.run {
            (0 until parcel.readInt()).map { IngredientsV2.CREATOR.createFromParcel(parcel) }.toMutableList()
        },
        parcel.createStringArrayList(),
        parcel.readInt().takeIf { it != 0 }?.run {
            (0 until parcel.readInt()).associate {
                // Each language key is followed by its step list, restored by
                // `createStringArrayList`.
                parcel.readString() to parcel.createStringArrayList()
            }
        },
        parcel.takeIf { it.readInt() != 0 }?.readDouble(),
        parcel.readInt().takeIf { it != 0 }?.run {
            (0 until parcel.readInt()).map { Document.CREATOR.createFromParcel(parcel) }
        }
    )

    /**
     * Every write here has a matching read in the `Parcel` constructor at the same position. A
     * field added or moved in one place must change the same way in the other, or every later
     * field is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sourceType)
        // `media` is a `val`, so the null check smart-casts it. The `var` fields below need `!!`
        // instead.
        parcel.run {
            if (media != null) {
                writeInt(1)
                writeInt(media.size)
                media.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else writeInt(0)
        }
        parcel.writeString(title)
        parcel.run {
            if (title_locales != null) {
                writeInt(1)
                // Writes the entry count before the pairs so the reader knows how many key and
                // value strings follow.
                writeInt(title_locales!!.size)
                title_locales!!.forEach { (t, u) ->
                    parcel.writeString(t)
                    parcel.writeString(u)
                }
            } else writeInt(0)
        }
        parcel.writeString(desc)
        parcel.run {
            if (description_locales != null) {
                writeInt(1)
                writeInt(description_locales!!.size)
                description_locales!!.forEach { (t, u) ->
                    parcel.writeString(t)
                    parcel.writeString(u)
                }
            } else writeInt(0)
        }
        parcel.writeString(refName)
        parcel.writeString(thumbnail)
        parcel.writeString(tServing)
        parcel.writeString(tServingType)
        parcel.writeString(tServingUnit)
        parcel.run {
            if (tServingSize != null) {
                writeInt(1)
                // The double is written only after flag 1, matching the conditional read in the
                // constructor.
                writeDouble(tServingSize!!)
            } else writeInt(0)
        }
        parcel.run {
            if (servingOption != null) {
                writeInt(1)
                writeInt(servingOption!!.size)
                servingOption!!.forEach {
                    // `writeParcelable` also records the class name, which `readParcelable` uses
                    // with `ServingOption`'s class loader.
                    writeParcelable(it, 0)
                }
            } else writeInt(0)
        }
        parcel.writeString(fdcId)
        parcel.writeString(id)
        parcel.run {
            if (tMacros != null) {
                writeInt(1)
                tMacros!!.writeToParcel(parcel, 0)
            } else writeInt(0)
        }
        parcel.run {
            if (tMacrosPercent != null) {
                writeInt(1)
                tMacrosPercent!!.writeToParcel(parcel, 0)
            } else writeInt(0)
        }
        parcel.run {
            if (imgLowRes != null) {
                writeInt(1)
                // Stores the Boolean as 1 or 0 after the presence flag.
                writeInt(if(imgLowRes!!) 1 else 0)
            } else writeInt(0)
        }
        parcel.run {
            if (ingredients != null) {
                writeInt(1)
                writeInt(ingredients!!.size)
                ingredients!!.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else writeInt(0)
        }
        parcel.run {
            if (ingredientsv2 != null) {
                writeInt(1)
                writeInt(ingredientsv2!!.size)
                ingredientsv2!!.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else writeInt(0)
        }
        // Has no separate flag, because `writeStringList` and `createStringArrayList` carry the
        // null case themselves.
        parcel.writeStringList(steps)
        parcel.run {
            if (steps_locales != null) {
                writeInt(1)
                writeInt(steps_locales!!.size)
                steps_locales!!.forEach { (t, u) ->
                    parcel.writeString(t)
                    // Each value list is written with `writeStringList`, matched by
                    // `createStringArrayList` on read.
                    parcel.writeStringList(u)
                }
            } else writeInt(0)
        }
        parcel.run {
            if (quantity != null) {
                writeInt(1)
                writeDouble(quantity!!)
            } else writeInt(0)
        }
        parcel.run {
            if (document != null) {
                writeInt(1)
                writeInt(document!!.size)
                document!!.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else writeInt(0)
        }
    }

    /**
     * Returns 0 because no field is written as a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Defers entirely to the `Food` default.
     */
    override fun isViewOnlyFood(): Boolean {
        return super.isViewOnlyFood()
    }

    /**
     * The creator Android uses to rebuild items from a `Parcel`. `newArray` only allocates nulls
     * for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<SearchFoodItem> {
        override fun createFromParcel(parcel: Parcel): SearchFoodItem {
            return SearchFoodItem(parcel)
        }

        override fun newArray(size: Int): Array<SearchFoodItem?> {
            return arrayOfNulls(size)
        }
    }

}
