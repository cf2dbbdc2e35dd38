/*
 * Pack describes a pack stored under Firestore field names and passed between Android components
 * as a Parcelable. The @get/@set PropertyName annotations tie each Kotlin property to its stored
 * key, so videoCall maps to "vid_call" and durationPriceType to "dur_price_type". The four getters
 * pair a base value with its locale map through the localized extension. writeToParcel and the
 * private Parcel constructor must walk the fields in the same order with the same encoding, and
 * CREATOR connects the constructor to the framework. Most nullable fields are written as a 0/1
 * presence int followed by the value only when the flag is 1.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.extension.localized
import com.google.firebase.firestore.PropertyName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * which Firestore uses when it builds objects from documents.
 */
data class Pack(
    @get:PropertyName("ref_name")
    @set:PropertyName("ref_name")
    var ref_name: String? = null,
    @get:PropertyName("title")
    @set:PropertyName("title")
    var title: String? = null,
    @get:PropertyName("title_locales")
    @set:PropertyName("title_locales")
    var title_locales: Map<String, String>? = null,
    @get:PropertyName("image")
    @set:PropertyName("image")
    var image: String? = null,
    @get:PropertyName("index")
    @set:PropertyName("index")
    var index: Int? = null,
    @get:PropertyName("description")
    @set:PropertyName("description")
    var description: String? = null,
    @get:PropertyName("description_locales")
    @set:PropertyName("description_locales")
    var description_locales: Map<String, String>? = null,
    @get:PropertyName("active")
    @set:PropertyName("active")
    var active: Boolean? = null,
    @get:PropertyName("price_opts")
    @set:PropertyName("price_opts")
    var price_opts: List<PriceOptions> = emptyList(),
    @get:PropertyName("plan_includes")
    @set:PropertyName("plan_includes")
    var plan_includes: List<String>? = emptyList(),
    @get:PropertyName("plan_includes_locales")
    @set:PropertyName("plan_includes_locales")
    var plan_includes_locales: Map<String, List<String>>? = null,
    @get:PropertyName("how_it_work")
    @set:PropertyName("how_it_work")
    var how_it_work: List<String>? = emptyList(),
    @get:PropertyName("how_it_work_locales")
    @set:PropertyName("how_it_work_locales")
    var how_it_work_locales: Map<String, List<String>>? = null,
    @get:PropertyName("vid_call")
    @set:PropertyName("vid_call")
    var videoCall: VideoCall? = null,
    @get:PropertyName("hidden")
    @set:PropertyName("hidden")
    var hidden: Boolean? = null,
    @get:PropertyName("dur_price_type")
    @set:PropertyName("dur_price_type")
    var durationPriceType: String? = "weeks",
    @get:PropertyName("infer_discount")
    @set:PropertyName("infer_discount")
    var inferDiscount: Boolean? = true,
    @get:PropertyName("infer_best_value")
    @set:PropertyName("infer_best_value")
    var inferBestValue: Boolean? = true,
    @get:PropertyName("featured")
    @set:PropertyName("featured")
    var featured: Boolean? = false
) : Model(), Parcelable {

    // Returns null whenever title is null, even if title_locales has entries; otherwise the choice
    // between title and its locales is left to localized.
    fun getTitleLocalized() = title?.localized(title_locales)

    fun getDescriptionLocalized() = description?.localized(description_locales)

    // Same rule for lists: a null plan_includes gives null without looking at
    // plan_includes_locales.
    fun getPlanIncludesLocalized() = plan_includes?.localized(plan_includes_locales)

    fun getHowItWorksLocalized() = how_it_work?.localized(how_it_work_locales)

    // Arguments are positional and are read in exactly the order writeToParcel writes them, so
    // reordering or dropping one read shifts every later field.
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // After a presence flag of 1 comes a count and then that many key/value pairs. For
            // example, {"en":"A","de":"B"} is read from 1, 2, "en", "A", "de", "B". LinkedHashMap
            // keeps the order in which the pairs were written.
            val size = parcel.readInt()
            val proxyMap = LinkedHashMap<String, String>(size)
            repeat(size) {
                proxyMap[parcel.readString()] = parcel.readString()
            }
            proxyMap
        } else {
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val proxyMap = LinkedHashMap<String, String>(size)
            repeat(size) {
                proxyMap[parcel.readString()] = parcel.readString()
            }
            proxyMap
        } else {
            null
        },
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        ArrayList<PriceOptions>().apply {
            // price_opts has no presence flag. Its count is read first, then each element is
            // decoded by PriceOptions.CREATOR, and a count of 0 gives an empty list.
            repeat(parcel.readInt()) {
                add(PriceOptions.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val proxyMap = LinkedHashMap<String, List<String>>(size)
            repeat(size) {
                // Each value is a string list encoded by writeStringList, so a null list value
                // comes back as null.
                proxyMap[parcel.readString()] = parcel.createStringArrayList()
            }
            proxyMap
        } else {
            null
        },
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val proxyMap = LinkedHashMap<String, List<String>>(size)
            repeat(size) {
                proxyMap[parcel.readString()] = parcel.createStringArrayList()
            }
            proxyMap
        } else {
            null
        },
        if (parcel.readInt() != 0) parcel.readParcelable(VideoCall::class.java.classLoader) else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    )

    // Layout per field: a plain string, a flagged value, a counted list, or a flagged map. The
    // constructor mirrors each step.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ref_name)
        parcel.writeString(title)
        if (title_locales != null) {
            parcel.writeInt(1)
            // The ?: 0 never applies, because this branch only runs when title_locales is
            // non-null.
            parcel.writeInt(title_locales?.size ?: 0)
            title_locales?.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(image)
        if (index != null) {
            parcel.writeInt(1)
            // A null index writes a single 0 and nothing after it, so the reader takes no second
            // int.
            parcel.writeInt(index ?: 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(description)
        if (description_locales != null) {
            parcel.writeInt(1)
            parcel.writeInt(description_locales?.size ?: 0)
            description_locales?.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        } else {
            parcel.writeInt(0)
        }
        if (active != null) {
            parcel.writeInt(1)
            // Booleans take two ints: null becomes 0, false becomes 1,0 and true becomes 1,1.
            parcel.writeInt(if (active == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // The size comes first so the constructor knows how many PriceOptions.CREATOR reads to
        // make. Each element writes itself with flags 0.
        parcel.writeInt(price_opts.size)
        price_opts.forEach { pack ->
            pack.writeToParcel(parcel, 0)
        }
        // writeStringList writes a -1 length for a null list, and createStringArrayList reads that
        // back as null, so no presence flag is needed.
        parcel.writeStringList(plan_includes)
        if (plan_includes_locales != null) {
            parcel.writeInt(1)
            parcel.writeInt(plan_includes_locales?.size ?: 0)
            plan_includes_locales?.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeStringList(entry.value)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeStringList(how_it_work)
        if (how_it_work_locales != null) {
            parcel.writeInt(1)
            parcel.writeInt(how_it_work_locales?.size ?: 0)
            how_it_work_locales?.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeStringList(entry.value)
            }
        } else{
            parcel.writeInt(0)
        }
        // VideoCall is written only after a 1 flag, matching the conditional readParcelable in the
        // constructor.
        if (videoCall != null) {
            parcel.writeInt(1)
            // writeParcelable also records the class, which is why the reader supplies VideoCall's
            // class loader.
            parcel.writeParcelable(videoCall, 0)
        } else{
            parcel.writeInt(0)
        }
        if (hidden != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (hidden == true) 1 else 0)
        } else{
            parcel.writeInt(0)
        }
        // Written without a flag because writeString accepts null. A null here stays null after
        // reading and does not fall back to the "weeks" default, since the constructor passes the
        // value explicitly.
        parcel.writeString(durationPriceType)
        if (inferDiscount != null) {
            parcel.writeInt(1)
            // As with the other flagged Booleans, a null inferDiscount is restored as null, not as
            // its default true.
            parcel.writeInt(if (inferDiscount == true) 1 else 0)
        } else{
            parcel.writeInt(0)
        }
        if (inferBestValue != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (inferBestValue == true) 1 else 0)
        } else{
            parcel.writeInt(0)
        }
        if (featured != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (featured == true) 1 else 0)
        } else{
            parcel.writeInt(0)
        }
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents() = 0

    // Naming the companion CREATOR gives Pack the static CREATOR field that the Parcelable
    // framework looks up when it unmarshals.
    companion object CREATOR : Parcelable.Creator<Pack> {

        override fun createFromParcel(parcel: Parcel) = Pack(parcel)

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int) = arrayOfNulls<Pack?>(size)
    }
}
