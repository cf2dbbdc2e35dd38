/*
 * A data item parsed from JSON through Moshi's name mappings, which exposes locale-aware text and
 * travels between Android components as a Parcelable. The secondary constructor rebuilds an
 * instance by reading the parcel in exactly the order writeToParcel wrote it, with no field tags.
 * Nullable values are preceded by a presence int, and maps and lists also carry a size. The nested
 * config and items are written and read by their own Parcelable code, inline in the same stream.
 * Adding, removing or reordering a property means changing both methods the same way, or every
 * later read is shifted.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.extension.localized
import com.squareup.moshi.Json

data class ExploreDataItem(
    @Json(name = "title") var title: String?,
    @Json(name = "title_locales") var title_locales: Map<String, String>?,
    @Json(name = "description") var description: String?,
    @Json(name = "description_locales") var description_locales: Map<String, String>?,
    @Json(name = "type") var type: String,
    @Json(name = "direction") var direction: String?,
    @Json(name = "kind") var kind: String?,
    @Json(name = "all") var all: Boolean?,
    @Json(name = "free") var free: Boolean?,
    @Json(name = "hidepaid") var hidepaid: Boolean?,
    @Json(name = "draws_accent") var draws_accent: Boolean? = false,
    @Json(name = "accent_color") var accent_color: String?,
    @Json(name = "background") var background: String?,
    @Json(name = "mergeable") var mergeable: Boolean,
    @Json(name = "columns") var columns: Map<String, Float?>? = null,
    @Json(name = "common_item_config") var common_item_config: ExploreDataItemConfig? = null,
    @Json(name = "items") var items: List<ExploreDataItemItems>? = null,
    @Json(name = "quote") var quote: String?,
    @Json(name = "quote_locale") var quote_locale: Map<String, String>?,
    @Json(name = "subtext") var subtext: String?,
    @Json(name = "subtext_locales") var subtext_locales: Map<String, String>?
) : Parcelable {
    /**
     * These four getters ignore their "" backing value and recompute on every read, passing the
     * raw text and its locale map to localized. A null raw text gives null without calling
     * localized.
     */
    var titleLocalized: String? = ""
        get() = title?.let { it.localized(title_locales) }
    var descriptionLocalized: String? = ""
        get() = description?.let { it.localized(description_locales) }
    var quoteLocalized: String? = ""
        get() = quote?.let { it.localized(quote_locale) }
    var subTextLocalized: String? = ""
        get() = subtext?.let { it.localized(subtext_locales) }

    /**
     * Kotlin evaluates constructor arguments left to right, so the argument order here is the read
     * order and must match the write sequence in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.let {
            // The map layout is a presence int, then a size, then key and value strings. For
            // example, {"en": "Hi"} arrives as 1, 1, "en", "Hi", and a null map arrives as a
            // single 0.
            if (it.readInt() != 0) {
                val size = it.readInt()
                LinkedHashMap<String, String>(size).apply {
                    repeat(size) {
                        put(parcel.readString()!!, parcel.readString()!!)
                    }
                }
            } else {
                null
            }
        },
        parcel.readString(),
        parcel.let {
            if (it.readInt() != 0) {
                val size = it.readInt()
                LinkedHashMap<String, String>(size).apply {
                    repeat(size) {
                        put(parcel.readString()!!, parcel.readString()!!)
                    }
                }
            } else {
                null
            }
        },
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.let { if (it.readInt() != 0) it.readInt() != 0 else null },
        parcel.let { if (it.readInt() != 0) it.readInt() != 0 else null },
        parcel.let { if (it.readInt() != 0) it.readInt() != 0 else null },
        parcel.let { if (it.readInt() != 0) it.readInt() != 0 else null },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.let {
            if (it.readInt() != 0) {
                val size = it.readInt()
                LinkedHashMap<String, Float?>(size).apply {
                    repeat(size) {
                        // Each column value has its own flag because the map allows null floats.
                        // An entry "a" to 0.5 reads as "a", 1, 0.5, while "a" to null reads as
                        // "a", 0.
                        put(parcel.readString()!!, if (parcel.readInt() != 0) parcel.readFloat() else null)
                    }
                }
            } else {
                null
            }
        },
        parcel.let {
            // The config's CREATOR reads from the same parcel position, consuming all of its
            // fields before the items list starts.
            if(it.readInt() != 0) ExploreDataItemConfig.CREATOR.createFromParcel(it) else null
        },
        parcel.let {
            if (it.readInt() != 0) {
                val size = it.readInt()
                ArrayList<ExploreDataItemItems>(size).apply {
                    repeat(size) {
                        // Each item consumes its own fields in sequence, so the stored size alone
                        // decides how many items are read.
                        add(ExploreDataItemItems.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
        },
        parcel.readString(),
        parcel.let {
            if (it.readInt() != 0) {
                val size = it.readInt()
                LinkedHashMap<String, String>(size).apply {
                    repeat(size) {
                        put(parcel.readString()!!, parcel.readString()!!)
                    }
                }
            } else {
                null
            }
        },
        parcel.readString(),
        parcel.let {
            if (it.readInt() != 0) {
                val size = it.readInt()
                LinkedHashMap<String, String>(size).apply {
                    repeat(size) {
                        put(parcel.readString()!!, parcel.readString()!!)
                    }
                }
            } else {
                null
            }
        },
    ) {
    }

    /**
     * Uses the same order and presence flags as the parcel constructor above. The flags argument
     * is not used here.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        title_locales?.let { map ->
            parcel.writeInt(1) // Indicate that the map is not null
            parcel.writeInt(map.size)
            for (entry in map) {
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(description)
        description_locales?.let { map ->
            parcel.writeInt(1) // Indicate that the map is not null
            parcel.writeInt(map.size)
            for (entry in map) {
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(type)
        parcel.writeString(direction)
        parcel.writeString(kind)

        all?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        free?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        hidepaid?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        draws_accent?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        parcel.writeString(accent_color)
        parcel.writeString(background)
        parcel.writeInt(if (mergeable) 1 else 0)
        columns?.let {
            parcel.writeInt(1) // Indicate that the map is not null
            parcel.writeInt(it.size)
            for (entry in it) {
                parcel.writeString(entry.key)
                // This inner it shadows the map, so inside this block it is the Float value, not
                // the columns map.
                entry.value?.let {
                    parcel.writeInt(1)
                    parcel.writeFloat(it)
                } ?: parcel.writeInt(0) // Write 0 to indicate a null value

            }
        } ?: parcel.writeInt(0)

        common_item_config?.let {
            parcel.writeInt(1)
            // The nested object writes its own fields directly after the presence flag, matching
            // the inline read in the constructor.
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        items?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (data in it) {
                data.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)

        // quote and subtext follow the same string-plus-locale-map layout as title and
        // description.
        parcel.writeString(quote)
        quote_locale?.let { map ->
            parcel.writeInt(1) // Indicate that the map is not null
            parcel.writeInt(map.size)
            for (entry in map) {
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(subtext)
        subtext_locales?.let { map ->
            parcel.writeInt(1) // Indicate that the map is not null
            parcel.writeInt(map.size)
            for (entry in map) {
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } ?: parcel.writeInt(0)
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild instances. newArray gives an
     * array of the requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<ExploreDataItem> {
        override fun createFromParcel(parcel: Parcel): ExploreDataItem {
            return ExploreDataItem(parcel)
        }

        override fun newArray(size: Int): Array<ExploreDataItem?> {
            return arrayOfNulls(size)
        }
    }
}
