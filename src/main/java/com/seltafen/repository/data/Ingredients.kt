/*
 * Describes an ingredient by name, description, serving size and serving unit. The same field
 * names bind it to Firestore through PropertyName and to Moshi JSON through Json. nameLocalized
 * picks a translated name for the device language. writeToParcel and CREATOR.createFromParcel
 * share one field order: name, name_locales, description, descriptionLocales, servingSize,
 * servingUnit. Changing one side without the other misreads every later field.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.squareup.moshi.Json
import java.util.Locale

data class Ingredients(
    @field:Json(name = "name")
    @get:PropertyName("name")
    @set:PropertyName("name")
    var name: String = "",
    @field:Json(name = "name_locales")
    @get:PropertyName("name_locales")
    @set:PropertyName("name_locales")
    var name_locales: Map<String, String>? = null,
    @field:Json(name = "description")
    @get:PropertyName("description")
    @set:PropertyName("description")
    var description: String = "",
    @field:Json(name = "description_locales")
    @get:PropertyName("description_locales")
    @set:PropertyName("description_locales")
    var descriptionLocales: Map<String, String>? = null,
    @field:Json(name = "serving_size")
    @get:PropertyName("serving_size")
    @set:PropertyName("serving_size")
    var servingSize: Double = 0.0,
    @field:Json(name = "serving_unit")
    @get:PropertyName("serving_unit")
    @set:PropertyName("serving_unit")
    var servingUnit: String = ""
) : Model(), Parcelable {

    /**
     * Looks up the default locale's language code in name_locales. With {"fr": "Pomme"} and name
     * "Apple", a French device gets "Pomme"; a missing map or a missing key falls back to name.
     */
    val nameLocalized: String
        get() {
            val locale = Locale.getDefault()
            val lang = locale.language
            val data = name_locales
            return if (data != null) data.get(lang) ?: name else name
        }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Ingredients> {
            // Each map is stored as a presence flag, then its size and entries
            override fun createFromParcel(parcel: Parcel): Ingredients =
                Ingredients(
                    parcel.readString() ?: "",
                    parcel.readInt().takeIf { it != 0 }?.let {
                        // checkNotNull below throws IllegalStateException if a map key or value
                        // reads back as null, while the plain string fields fall back to ""
                        // instead.
                        val size = parcel.readInt()
                        mutableMapOf<String, String>().apply {
                            for (i in 0 until size) {
                                set(checkNotNull(parcel.readString()), checkNotNull(parcel.readString()))
                            }
                        }
                    },
                    parcel.readString() ?: "",
                    parcel.readInt().takeIf { it != 0 }?.let {
                        val size = parcel.readInt()
                        mutableMapOf<String, String>().apply {
                            for (i in 0 until size) {
                                set(checkNotNull(parcel.readString()), checkNotNull(parcel.readString()))
                            }
                        }
                    },
                    parcel.readDouble(),
                    parcel.readString() ?: ""
                )

            override fun newArray(size: Int): Array<Ingredients?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        val nameLocales = name_locales
        // For name_locales = {"fr": "Pomme"} this writes int 1, int 1, "fr", "Pomme". An empty map
        // writes 1, 0 and reads back as an empty map, while null writes only 0 and reads back as
        // null.
        if (nameLocales != null) {
            dest.writeInt(1)
            dest.writeInt(nameLocales.size)
            nameLocales.forEach { (key, value) ->
                dest.writeString(key)
                dest.writeString(value)
            }
        } else {
            dest.writeInt(0)
        }
        dest.writeString(description)
        val descLocales = descriptionLocales
        if (descLocales != null) {
            dest.writeInt(1)
            dest.writeInt(descLocales.size)
            descLocales.forEach { (key, value) ->
                dest.writeString(key)
                dest.writeString(value)
            }
        } else {
            dest.writeInt(0)
        }
        // servingSize and servingUnit are non-null, so they carry no presence flag and are read
        // back directly.
        dest.writeDouble(servingSize)
        dest.writeString(servingUnit)
    }
}
