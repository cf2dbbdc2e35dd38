/*
 * Recipe is a recipe record that maps to Firestore fields by name and can be passed through an
 * Android Parcel. The @Exclude fields hold consumption state that Firestore mapping ignores but
 * the parcel still carries. writeToParcel and createFromParcel must keep the same field order.
 * Nullable maps, the document list and macros are each preceded by a 1/0 presence flag, and every
 * list by its size. Two localized getters pick the translation for the device language.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName
import java.util.Locale

data class Recipe(

    @get:PropertyName("description_locales")
    @set:PropertyName("description_locales")
    var descriptionLocales: HashMap<String, String>? = null,

    @get:PropertyName("description")
    @set:PropertyName("description")
    var description: String? = null,

    @get:PropertyName("fdcId")
    @set:PropertyName("fdcId")
    var fdcId: String = "",


    @get:PropertyName("title_locales")
    @set:PropertyName("title_locales")
    var displayNameLocales: HashMap<String, String>? = null,

    @get:PropertyName("title")
    @set:PropertyName("title")
    var displayName: String? = null,

    @get:PropertyName("ingredients")
    @set:PropertyName("ingredients")
    var ingredients: List<Ingredients> = emptyList(),

    @get:PropertyName("ingredientsv2")
    @set:PropertyName("ingredientsv2")
    var ingredientsv2: List<IngredientsV2> = emptyList(),

    @get:PropertyName("document")
    val document: List<Document>? = emptyList(),

    @get:PropertyName("macros")
    @set:PropertyName("macros")
    var macro: Macros? = null,

    @get:PropertyName("media")
    @set:PropertyName("media")
    var media: ArrayList<RecipesMedia> = arrayListOf(),

    @get:PropertyName("name")
    @set:PropertyName("name")
    var name: String = "",

    @get:PropertyName("serving")
    @set:PropertyName("serving")
    var serving: String = "",

    @get:PropertyName("serving_size")
    @set:PropertyName("serving_size")
    var servingSize: Double = 0.0,

    @get:PropertyName("serving_unit")
    @set:PropertyName("serving_unit")
    var servingUnit: String = "",

    @get:PropertyName("serving_type")
    @set:PropertyName("serving_type")
    var servingType: String = "",

    @get:PropertyName("steps")
    @set:PropertyName("steps")
    var steps: ArrayList<String> = arrayListOf(),

    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String = "",

    @get:PropertyName("thumbnail")
    @set:PropertyName("thumbnail")
    var thumbnail: String? = "",

    @get:PropertyName("link")
    @set:PropertyName("link")
    var link: String = "",

    @Exclude
    val isTrainerMeal: Boolean = false,

    @Exclude
    var consumedServing: String = "",
    @Exclude
    var consumedServingId: String = "",
    @Exclude
    var consumedServingSize: Double = 0.0,
    @Exclude
    var consumedQty: Double = 1.0,
    @Exclude
    var selectedType: String? = null
) : Model(), Parcelable {

    // Uses the translation for the device language, falling back to the plain title
    var displayNameLocalized: String? = ""
        get() {
            // Only the bare language code is used for the lookup. With {"de": "Rezept"} and a
            // German device this returns "Rezept". A region key such as "pt-BR" never matches, and
            // a missing key falls back to displayName.
            val localeForLanguage = Locale.getDefault().language
            val localized = displayNameLocales?.get(localeForLanguage)
            return localized ?: displayName
        }

    // Uses the translation for the device language, falling back to the plain description
    var descriptionLocalized: String? = ""
        get() {
            // Lookup works the same way as the title, falling back to description when there is no
            // entry for the language code.
            val localeForLanguage = Locale.getDefault().language
            val localized = descriptionLocales?.get(localeForLanguage)
            return localized ?: description
        }

    // Zero means the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The order of writes here is the wire format. createFromParcel reads the same values in the
    // same order, so a field added, removed or moved in one method must change the same way in the
    // other.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null map writes just 0. A non-null map writes 1, its size, then key/value pairs, so an
        // empty map becomes 1,0 and still reads back as empty rather than null.
        if (descriptionLocales != null) {
            parcel.writeInt(1)
            parcel.writeInt(descriptionLocales!!.size)
            descriptionLocales!!.entries.forEach {
                parcel.writeString(it.key)
                parcel.writeString(it.value)
            }
        } else
            parcel.writeInt(0)
        // writeString accepts null, so the nullable description round-trips as null.
        parcel.writeString(description)
        parcel.writeString(fdcId)

        if (displayNameLocales != null) {
            parcel.writeInt(1)
            parcel.writeInt(displayNameLocales!!.size)
            displayNameLocales!!.entries.forEach {
                parcel.writeString(it.key)
                parcel.writeString(it.value)
            }
        } else
            parcel.writeInt(0)
        parcel.writeString(displayName)

        // Lists that are never null get no presence flag. Each one writes its count, then each
        // element writes itself with flags 0.
        parcel.writeInt(ingredients.size)
        ingredients!!.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(ingredientsv2.size)
        ingredientsv2!!.forEach {
            it.writeToParcel(parcel, 0)
        }
        // Unlike the other lists, document is nullable, so it gets a 1/0 flag before its size.
        if (document != null) {
            parcel.writeInt(1)
            parcel.writeInt(document!!.size)
            document.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else
            parcel.writeInt(0)
        // macro is written only when present, after a 1 flag. A 0 flag alone means null.
        if (macro != null) {
            parcel.writeInt(1)
            macro!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // media and steps are written as a count followed by their elements.
        parcel.writeInt(this.media.size)
        this.media.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(this.name)
        parcel.writeString(this.serving)
        parcel.writeDouble(this.servingSize)
        parcel.writeString(this.servingUnit)
        parcel.writeString(this.servingType)
        parcel.writeInt(this.steps.size)
        this.steps.forEach {
            parcel.writeString(it)
        }
        parcel.writeString(this.type)
        parcel.writeString(this.thumbnail)
        parcel.writeString(this.link)
        // The boolean is stored as 1 or 0, since Parcel is written here with ints.
        parcel.writeInt(if (this.isTrainerMeal) 1 else 0)
        // These excluded consumption fields are parcelled too, so they survive a parcel round trip
        // even though Firestore never stores them.
        parcel.writeString(this.consumedServing)
        parcel.writeString(this.consumedServingId)
        parcel.writeDouble(this.consumedServingSize)
        parcel.writeDouble(this.consumedQty)
        parcel.writeString(this.selectedType)
    }

    // Android looks up a static field named CREATOR on Parcelable classes. Naming the companion
    // CREATOR provides that field.
    companion object CREATOR : Parcelable.Creator<Recipe> {
        /**
         * The casts to non-null generic types are unchecked at runtime, so null keys or values
         * read from the parcel would pass into the maps unnoticed.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Recipe {
            var descriptionLocales: HashMap<String?, String?>? = null
            // A 0 flag leaves the map null. Otherwise the size is read and that many pairs follow.
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                descriptionLocales = HashMap(size)
                repeat(size) {
                    // Kotlin evaluates arguments left to right, so the key is read before the
                    // value, matching the write order.
                    descriptionLocales.put(parcel.readString(), parcel.readString())
                }
            }
            val description = parcel.readString()
            // Non-null properties were written from non-null values, so the !! checks at
            // construction hold for parcels made by writeToParcel.
            val fdcId = parcel.readString()

            var displayNameLocales: HashMap<String?, String?>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                displayNameLocales = HashMap(size)
                repeat(size) {
                    displayNameLocales.put(parcel.readString(), parcel.readString())
                }
            }

            val displayName = parcel.readString()

            val ingredients = mutableListOf<Ingredients>()
            // len is reused for each list count below. Each count must be read immediately before
            // that list's elements.
            var len = parcel.readInt()
            repeat(len) {
                ingredients.add(Ingredients.CREATOR.createFromParcel(parcel))
            }

            val ingredientsV2 = mutableListOf<IngredientsV2>()
            len = parcel.readInt()
            repeat(len) {
                ingredientsV2.add(IngredientsV2.CREATOR.createFromParcel(parcel))
            }
            // document stays null when the flag is 0, which keeps null distinct from an empty
            // list.
            var document: MutableList<Document>? = null
            if (parcel.readInt() != 0) {
                document = mutableListOf()
                len = parcel.readInt()
                repeat(len) {
                    document.add(Document.createFromParcel(parcel))
                }
            }
            var macros: Macros? = null
            if (parcel.readInt() != 0) {
                macros = Macros.CREATOR.createFromParcel(parcel)
            }

            val media = arrayListOf<RecipesMedia>()
            len = parcel.readInt()
            repeat(len) {
                media.add(RecipesMedia.createFromParcel(parcel))
            }

            val name = parcel.readString()
            val serving = parcel.readString()
            val servingSize = parcel.readDouble()
            val servingUnit = parcel.readString()
            val servingType = parcel.readString()
            val steps = arrayListOf<String?>()
            len = parcel.readInt()
            repeat(len) {
                steps.add(parcel.readString())
            }
            val type = parcel.readString()
            val thumbnail = parcel.readString()
            val link = parcel.readString()
            // Any nonzero int reads as true, matching the 1 written for true.
            val isTrainerMeal = parcel.readInt() != 0
            val consumedServing = parcel.readString()
            val consumedServingId = parcel.readString()
            val consumedServingSize = parcel.readDouble()
            val consumedQty = parcel.readDouble()
            val selectedType = parcel.readString()

            // Arguments are positional, so they must follow the constructor's parameter order
            // exactly. Swapping two same-typed values, such as consumedServingSize and
            // consumedQty, would compile but mix them up.
            return Recipe(
                descriptionLocales as HashMap<String, String>?,
                description,
                fdcId!!,
                displayNameLocales as HashMap<String, String>?,
                displayName,
                ingredients,
                ingredientsV2,
                document,
                macros,
                media,
                name!!,
                serving!!,
                servingSize,
                servingUnit!!,
                servingType!!,
                steps as ArrayList<String>,
                type!!,
                thumbnail,
                link!!,
                isTrainerMeal,
                consumedServing!!,
                consumedServingId!!,
                consumedServingSize, consumedQty,
                selectedType
            )
        }

        /**
         * newArray returns an array of nulls of the requested size, which the Parcelable.Creator
         * contract allows callers to fill.
         */
        override fun newArray(size: Int): Array<Recipe?> {
            return arrayOfNulls(size)
        }
    }
}
