/*
 * Holds one survey or form question as loaded from Firestore, and lets it travel between Android
 * components inside a Parcel. Each property's getter and setter carry a @PropertyName, so they map
 * to the snake_case document field in both directions. writeToParcel and CREATOR.createFromParcel
 * must handle the same fields in the same order, since a Parcel stores no field names. The title
 * getter picks text for the device language from titleLocales.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.google.firebase.firestore.PropertyName
import java.util.HashMap
import java.util.Locale

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * Firestore can use before filling the properties through their setters.
 */
data class Question(
    @get:PropertyName("id") @set:PropertyName("id")
    var id: String? = null,

    @get:PropertyName("optional") @set:PropertyName("optional")
    var optional: Boolean = false,

    @get:PropertyName("text_locales") @set:PropertyName("text_locales")
    var titleLocales: HashMap<String, String>? = null,

    @get:PropertyName("text") @set:PropertyName("text")
    var text: String? = null,

    @get:PropertyName("type") @set:PropertyName("type")
    var type: String? = null,

    @get:PropertyName("options") @set:PropertyName("options")
    var options: List<String>? = null,

    @get:PropertyName("enable_user_text") @set:PropertyName("enable_user_text")
    var enableUserText: Boolean = false,

    @get:PropertyName("sub_type") @set:PropertyName("sub_type")
    var subType: String? = "",

    @get:PropertyName("visible") @set:PropertyName("visible")
    var visible: Boolean = false,

    @get:PropertyName("back") @set:PropertyName("back")
    var back: Boolean = false,

    @get:PropertyName("front") @set:PropertyName("front")
    var front: Boolean = false,

    @get:PropertyName("side") @set:PropertyName("side")
    var side: Boolean = false,

    @get:PropertyName("min") @set:PropertyName("min")
    var min: String? = null,

    @get:PropertyName("max") @set:PropertyName("max")
    var max: String? = null,

    @get:PropertyName("step") @set:PropertyName("step")
    var step: Int = 2

) : Parcelable {

    /**
     * Field order here is the wire format: each write must match the read at the same position in
     * createFromParcel, so a new field must be added at the same point in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Booleans go out as 1 or 0 and come back as `readInt() != 0`.
        parcel.writeInt((if (optional) 1 else 0))
        // The leading 1 or 0 lets a null map come back as null and an empty map as empty. For
        // example, {"en"="Age"} writes 1, 1, "en", "Age".
        if (titleLocales != null) {
            parcel.writeInt(1)
            val size = titleLocales!!.size
            parcel.writeInt(size)
            for ((key, value) in titleLocales!!) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(text)
        parcel.writeString(type)
        // This is paired with createStringArrayList on the reading side, which rebuilds the list
        // as an ArrayList.
        parcel.writeStringList(options)
        parcel.writeInt((if (enableUserText) 1 else 0))
        parcel.writeString(subType)
        parcel.writeInt((if (visible) 1 else 0))
        parcel.writeInt((if (back) 1 else 0))
        parcel.writeInt((if (front) 1 else 0))
        parcel.writeInt((if (side) 1 else 0))
        parcel.writeString(min)
        parcel.writeString(max)
        parcel.writeInt(step)
    }

    companion object {
        @JvmField
        val CREATOR: Creator<Question> = object : Creator<Question> {
            override fun createFromParcel(`in`: Parcel): Question {
                val id = `in`.readString()
                val optional = `in`.readInt() != 0
                var titleLocales: HashMap<String, String>? = null
                if (`in`.readInt() != 0) {
                    titleLocales = HashMap()
                    // The stored entry count runs down to zero, so a count of 0 gives an empty
                    // map.
                    var i = `in`.readInt()
                    while (i != 0) {
                        // The key is read before the value, matching the key-then-value write
                        // order.
                        titleLocales[`in`.readString()] = `in`.readString()
                        i--
                    }
                }
                val text = `in`.readString()
                val type = `in`.readString()
                val options = `in`.createStringArrayList()
                val enableUserText = `in`.readInt() != 0
                val subtype = `in`.readString()
                val visible = `in`.readInt() != 0
                val back = `in`.readInt() != 0
                val front = `in`.readInt() != 0
                val side = `in`.readInt() != 0
                val min = `in`.readString()
                val max = `in`.readString()
                val step = `in`.readInt()
                // The arguments are positional and must follow the constructor's parameter order.
                return Question(
                    id,
                    optional,
                    titleLocales,
                    text,
                    type,
                    options,
                    enableUserText,
                    subtype,
                    visible,
                    back,
                    front,
                    side,
                    min,
                    max,
                    step
                )
            }

            override fun newArray(size: Int): Array<Question?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Localized text for the device language; falls back to the assigned title, then to text.
    var title: String? = null
        get() {
            // With no locale map, text is returned and any value assigned to title is ignored.
            if (titleLocales == null) return text
            val currentLanguage = Locale.getDefault().language
            // With device language "de" and a map holding only "en", the lookup misses, so the
            // assigned title is used, or text if none was assigned.
            return titleLocales?.get(currentLanguage) ?: field ?: text
        }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
