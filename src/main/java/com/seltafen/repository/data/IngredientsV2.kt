/*
 * Represents a titled group of Ingredients, with an optional map of translated titles, mapped to
 * Firestore fields through PropertyName. Parceling writes the title, then the title_locales flag
 * and entries, then the item count followed by each item in Ingredients' own layout.
 * createFromParcel reads them back in that same order.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.PropertyName
import java.util.Locale

data class IngredientsV2(
    @get:PropertyName("title")
    @set:PropertyName("title")
    var title: String = "",
    @get:PropertyName("title_locales")
    @set:PropertyName("title_locales")
    var title_locales: Map<String, String>? = null,
    @get:PropertyName("items")
    @set:PropertyName("items")
    var items: List<Ingredients> = emptyList()
) : Parcelable {

    /**
     * With title_locales {"de": "Zutaten"}, a device whose language is "de" gets "Zutaten"; any
     * other language, or a null map, gets title.
     */
    val titleLocalized: String
        get() {
            val locale = Locale.getDefault()
            val lang = locale.language
            val data = title_locales
            return if (data != null) data.get(lang) ?: title else title
        }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IngredientsV2> {
            // The map is stored as a presence flag, then its size and entries
            override fun createFromParcel(parcel: Parcel): IngredientsV2 =
                IngredientsV2(
                    parcel.readString() ?: "",
                    parcel.readInt().takeIf { it != 0 }?.let {
                        val size = parcel.readInt()
                        mutableMapOf<String, String>().apply {
                            for (i in 0 until size) {
                                set(checkNotNull(parcel.readString()), checkNotNull(parcel.readString()))
                            }
                        }
                    },
                    mutableListOf<Ingredients>().apply {
                        // The item count has no presence flag because items is never null; an
                        // empty list writes 0 and reads back as an empty list. Each item is read
                        // with Ingredients.CREATOR, so its layout must match
                        // Ingredients.writeToParcel exactly.
                        repeat(parcel.readInt()) {
                            add(Ingredients.CREATOR.createFromParcel(parcel))
                        }
                    }
                )

            override fun newArray(size: Int): Array<IngredientsV2?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        val titleLocales = title_locales
        if (titleLocales != null) {
            dest.writeInt(1)
            dest.writeInt(titleLocales.size)
            titleLocales.forEach { (key, value) ->
                dest.writeString(key)
                dest.writeString(value)
            }
        } else {
            dest.writeInt(0)
        }
        dest.writeInt(items.size)
        items.forEach { x -> x.writeToParcel(dest, 0) }
    }
}
