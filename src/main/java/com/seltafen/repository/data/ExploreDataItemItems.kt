/*
 * Holds one explore entry, filled by Moshi from the JSON keys named in the @Json annotations, and
 * lets Android pass it between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, because a Parcel has no field
 * names and each read just takes the next value. Nullable maps, numbers, booleans, objects and
 * lists are written after an int flag (1 present, 0 null), and collections also carry their size.
 * Nested alternatives, Macros and MediaModel values are written and read through their own parcel
 * code. The localized getters and updateThumbnail work on top of the parsed fields.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.extension.localized
import com.squareup.moshi.Json

/**
 * As a data class, equals, hashCode, copy and toString use only these constructor parameters, so
 * the localized properties declared in the body take no part in equality.
 */
data class ExploreDataItemItems(
    @Json(name = "id")
    var id: String?,
    @Deprecated("No more in use")
    @Json(name = "sub_type")
    var sub_type: String?,
    @Json(name = "type")
    var type: String,
    @Json(name = "dtype")
    var dtype: String?,
    @Json(name = "thumbnail")
    var thumbnail: String?,
    @Json(name = "title")
    var title: String?,
    @Json(name = "title_locales")
    var title_locales: Map<String, String>?,
    @Json(name = "sub_title")
    var sub_title: String?,
    @Json(name = "alt_name")
    var alt_name: String?,
    @Json(name = "alt_name_locales")
    var alt_name_locales: Map<String, String>?,
    @Json(name = "alt_color")
    var alt_color: String?,
    @Json(name = "desc")
    var desc: String?,
    @Json(name = "sub_title_locales")
    var sub_title_locales: Map<String, String>?,
    @Json(name = "schtag")
    var schtag: String?,
    @Json(name = "duration")
    var duration: Int?,
    @Json(name = "durationType")
    var durationType: String?,
    @Json(name = "target_area")
    var target_area: List<String>?,
    @Json(name = "macros")
    var macros: Macros?,
    @Json(name = "serving")
    var serving: String?,
    @Json(name = "url")
    var url: String?,
    @Json(name = "intensity")
    var intensity: String?,
    @Json(name = "is_single_video")
    var isSingleVideo: Boolean?,
    @Json(name = "alternatives")
    var alternatives: List<ExploreDataItemItems>?,
    @Json(name = "link")
    var link: String?,
    @Json(name = "media")
    var media: List<MediaModel>?,
    @Json(name = "document")
    var document: List<MediaModel>?
) : Parcelable {

    // Reads must mirror writeToParcel value for value; moving, adding or removing one read shifts
    // every later value. The third read is asserted non-null because type is non-nullable, so a
    // null type string in the parcel throws here.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // A flag of 1 is followed by the entry count and then key, value pairs; for example
            // {"en": "Run", "de": "Lauf"} is read as 1, 2, "en", "Run", "de", "Lauf".
            // LinkedHashMap keeps the pairs in the order they were written.
            val size = parcel.readInt()
            LinkedHashMap<String, String>(size).apply {
                for (i in 0 until size) {
                    this[parcel.readString()!!] = parcel.readString()!!
                }
            }
        } else {
            null
        },
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // Same layout as above, here for alt_name_locales.
            val size = parcel.readInt()
            LinkedHashMap<String, String>(size).apply {
                for (i in 0 until size) {
                    this[parcel.readString()!!] = parcel.readString()!!
                }
            }
        } else {
            null
        },
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // This third map is sub_title_locales, read after alt_color and desc to match its
            // position in the constructor, not beside sub_title.
            val size = parcel.readInt()
            LinkedHashMap<String, String>(size).apply {
                for (i in 0 until size) {
                    this[parcel.readString()!!] = parcel.readString()!!
                }
            }
        } else {
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The flag keeps an absent duration apart from a duration of 0.
            parcel.readInt()
        } else {
            null
        },
        parcel.readString(),
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) {
            // Macros reads its own fields and must take exactly the values that
            // Macros.writeToParcel wrote, or every later read is shifted.
            Macros.CREATOR.createFromParcel(parcel)
        } else {
            null
        },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // A Boolean takes two ints: true is 1, 1; false is 1, 0; null is a single 0.
            parcel.readInt() != 0
        } else {
            null
        },

        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            // Each alternative is a full entry read by the same constructor, so nested
            // alternatives are read at any depth.
            ArrayList<ExploreDataItemItems>(size).apply {
                for (i in 0 until size) {
                    add(ExploreDataItemItems.CREATOR.createFromParcel(parcel))
                }
            }
        } else {
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // media and then document share the MediaModel layout; only their order tells them
            // apart.
            val size = parcel.readInt()
            ArrayList<MediaModel>(size).apply {
                for (i in 0 until size) {
                    add(MediaModel.CREATOR.createFromParcel(parcel))
                }
            }
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            ArrayList<MediaModel>(size).apply {
                for (i in 0 until size) {
                    add(MediaModel.CREATOR.createFromParcel(parcel))
                }
            }
        } else {
            null
        }
    )

    // Each read recomputes the value from title and title_locales through the localized extension,
    // and gives null when title is null. The stored value is never returned, so assigning this
    // property has no effect on what it reads.
    var titleLocalized : String? = ""
        get() {
            return title?.localized(title_locales)
        }

    // Computed the same way from sub_title and sub_title_locales.
    var subTitleLocalized : String? = ""
        get() {
            return sub_title?.localized(sub_title_locales)
        }

    // Computed the same way from alt_name and alt_name_locales.
    var altNameLocalized : String? = ""
        get() {
            return alt_name?.localized(alt_name_locales)
        }

    // False for both a null list and an empty list.
    val hasAlternatives: Boolean
        get() = !alternatives.isNullOrEmpty()

    // Only WORKOUTS and MEAL_PLANS entries are changed. A null or empty thumbnail is replaced by
    // the trainer's fallback image, the nutrition image when isNutritionData is true and the
    // workout image otherwise. If the trainer, app config or fallback images are null, the
    // thumbnail ends up null, even when it was an empty string before. A non-empty thumbnail is
    // kept.
    fun updateThumbnail(isNutritionData: Boolean) {
        if (type == ExploreEntryType.WORKOUTS.value ||
            type == ExploreEntryType.MEAL_PLANS.value
        ) {
            thumbnail = if (thumbnail.isNullOrEmpty()) {
                TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.run {
                    if (isNutritionData) nutritionImage else workoutImage
                }
            } else {
                thumbnail
            } ?: TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.run {
                if (isNutritionData) nutritionImage else workoutImage
            }
        }
    }

    // 0 means the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The order here defines the parcel layout that the Parcel constructor reads back.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(sub_type)
            writeString(type)
            writeString(dtype)
            writeString(thumbnail)
            writeString(title)
            // Presence flag, then size, then each key and value in the map's iteration order.
            if (title_locales != null) {
                writeInt(1)
                writeInt(title_locales!!.size)
                for (entry in title_locales!!.entries) {
                    writeString(entry.key)
                    writeString(entry.value)
                }
            } else {
                writeInt(0)
            }
            writeString(sub_title)
            writeString(alt_name)
            if (alt_name_locales != null) {
                writeInt(1)
                writeInt(alt_name_locales!!.size)
                for (entry in alt_name_locales!!.entries) {
                    writeString(entry.key)
                    writeString(entry.value)
                }
            } else {
                writeInt(0)
            }
            writeString(alt_color)
            writeString(desc)
            if (sub_title_locales != null) {
                writeInt(1)
                writeInt(sub_title_locales!!.size)
                for (entry in sub_title_locales!!.entries) {
                    writeString(entry.key)
                    writeString(entry.value)
                }
            } else {
                writeInt(0)
            }
            writeString(schtag)
            if (duration != null) {
                writeInt(1)
                writeInt(duration!!)
            } else {
                writeInt(0)
            }
            writeString(durationType)
            // writeStringList stores null itself and createStringArrayList returns it as null, so
            // this field needs no separate flag.
            writeStringList(target_area)
            if (macros != null) {
                writeInt(1)
                // Macros writes its fields inline right after the flag, and the constructor reads
                // them back in the same place.
                macros!!.writeToParcel(dest, 0)
            } else {
                writeInt(0)
            }
            writeString(serving)
            writeString(url)
            writeString(intensity)
            if (isSingleVideo != null) {
                writeInt(1)
                writeInt(if (isSingleVideo!!) 1 else 0)

            } else {
                writeInt(0)
            }
            // Each alternative writes its whole layout, including its own alternatives, so the
            // size is followed by nested records and not by fixed-width values.
            if (alternatives != null) {
                writeInt(1)
                writeInt(alternatives!!.size)
                for (alt in alternatives!!) {
                    alt.writeToParcel(dest, 0)
                }
            } else {
                writeInt(0)
            }
            writeString(link)
            if (media != null) {
                writeInt(1)
                writeInt(media!!.size)
                // Inside the loop, media is the current MediaModel and not the list property,
                // which it shadows; the document loop below works the same way.
                for (media in media!!) {
                    media.writeToParcel(dest, 0)
                }
            } else {
                writeInt(0)
            }
            if (document != null) {
                writeInt(1)
                writeInt(document!!.size)
                for (document in document!!) {
                    document.writeToParcel(dest, 0)
                }
            } else {
                writeInt(0)
            }
        }
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
    // rebuild the object.
    companion object CREATOR : Parcelable.Creator<ExploreDataItemItems> {
        override fun createFromParcel(parcel: Parcel): ExploreDataItemItems {
            return ExploreDataItemItems(parcel)
        }

        /**
         * Android fills the returned array, so it starts with every slot null.
         */
        override fun newArray(size: Int): Array<ExploreDataItemItems?> {
            return arrayOfNulls(size)
        }
    }
}
