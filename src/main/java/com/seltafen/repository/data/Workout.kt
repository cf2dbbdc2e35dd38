/*
 * Holds one workout read from Firestore, where each constructor property is mapped to a snake_case
 * field by PropertyName on both getter and setter, and lets it travel between Android components
 * as a Parcelable. The localized getters choose text for the device language and fall back to the
 * plain value. writeToParcel and CREATOR.createFromParcel share one fixed field order, which is
 * the only thing that makes the byte stream readable. Two extension functions at the end give a
 * cardio duration with fallbacks and keep the better of a stored exercise record and a new log
 * entry.
 */
package com.seltafen.repository.data

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.extension.localized
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Every constructor parameter has a default, so the class can be built with no arguments, and the
 * numeric and boolean fields start at 0 or false rather than null. source and isAlternateTo are
 * the only properties without a PropertyName mapping and carry Exclude on their backing fields
 * instead.
 */
data class Workout(
    @get:PropertyName("desc_locales") @set:PropertyName("desc_locales")
    var descLocales: HashMap<String, String>? = null,
    @get:PropertyName("desc") @set:PropertyName("desc")
    var desc: String? = null,
    @get:PropertyName("duration") @set:PropertyName("duration")
    var duration: Int? = 0,
    @get:PropertyName("groups") @set:PropertyName("groups")
    var WOGroups: List<WOGroup>? = null,
    @get:PropertyName("intensity") @set:PropertyName("intensity")
    var intensity: String? = null,
    @get:PropertyName("media") @set:PropertyName("media")
    var media: List<Media>? = null,
    @get:PropertyName("media_bgoff") @set:PropertyName("media_bgoff")
    var mediaBGOff: Media? = null,
    @get:PropertyName("title_locales") @set:PropertyName("title_locales")
    var nameLocales: HashMap<String, String>? = null,
    @get:PropertyName("title") @set:PropertyName("title")
    var name: String? = null,
    @get:PropertyName("alt_name") @set:PropertyName("alt_name")
    var altName: String? = null,
    @get:PropertyName("alt_name_locales") @set:PropertyName("alt_name_locales")
    var alt_name_locales: Map<String, String>? = null,
    @get:PropertyName("alt_color") @set:PropertyName("alt_color")
    var altColor: String? = null,
    @get:PropertyName("ref_name") @set:PropertyName("ref_name")
    var refName: String? = null,
    @get:PropertyName("rounds") @set:PropertyName("rounds")
    var rounds: Int? = 0,
    @get:PropertyName("cool_down") @set:PropertyName("cool_down")
    @SerializedName("cool_down")
    var coolDown: CardioWorkout? = null,
    @get:PropertyName("warm_up") @set:PropertyName("warm_up")
    @SerializedName("warm_up")
    var warmUp: CardioWorkout? = null,
    @get:PropertyName("target_hr") @set:PropertyName("target_hr")
    @SerializedName("target_hr")
    var targetHeartRate: List<Int>? = null,
    @get:PropertyName("high_intensity") @set:PropertyName("high_intensity")
    @SerializedName("high_intensity")
    var highIntensity: CardioWorkout? = null,
    @get:PropertyName("steady_state") @set:PropertyName("steady_state")
    @SerializedName("steady_state")
    var steadyState: CardioWorkout? = null,
    @get:PropertyName("target_area") @set:PropertyName("target_area")
    var targetArea: List<String>? = null,
    @get:PropertyName("sub_type") @set:PropertyName("sub_type")
    var subType: String? = null,
    @get:PropertyName("type") @set:PropertyName("type")
    var type: String? = null,
    @get:PropertyName("id") @set:PropertyName("id")
    var id: String? = null,
    @get:PropertyName("thumbnail") @set:PropertyName("thumbnail")
    var thumbnail: String? = null,
    @get:PropertyName("outro_duration") @set:PropertyName("outro_duration")
    var outroDuration: Int? = 0,
    @get:PropertyName("intro_duration") @set:PropertyName("intro_duration")
    var introDuration: Int? = 0,
    @get:PropertyName("total_duration") @set:PropertyName("total_duration")
    var totalDuration: Int? = 0,
    @get:PropertyName("warmup_duration") @set:PropertyName("warmup_duration")
    var warmupDuration: Int? = 0,
    @get:PropertyName("is_single_video") @set:PropertyName("is_single_video")
    var isSingleVideo: Boolean? = false,
    @get:PropertyName("no_tint") @set:PropertyName("no_tint")
    var noTint: Boolean? = false,

    @field:Exclude
    var source: String = "schedule",
    @field:Exclude
    var isAlternateTo: String? = null
) : Model(), Parcelable {


    // The getter ignores the backing field, so anything assigned here is stored but never
    // returned. For example, with default language "de" and nameLocales {"de": "Kraft"} it returns
    // "Kraft", and with language "fr" it falls back to name. Locale.language is a bare language
    // code, so map keys that include a region never match.
    var nameLocalized: String? = null
        get() {
            return nameLocales?.get(Locale.getDefault().language) ?: name
        }

    // Works the same way as nameLocalized, using descLocales and desc, so the "" initializer is
    // never what the getter returns.
    var descLocalized: String? = ""
        get() {
            return descLocales?.get(Locale.getDefault().language) ?: desc
        }

    // When altName is null the safe call skips localized entirely and the result is null.
    var altNameLocalized: String? = ""
        get() = altName?.localized(alt_name_locales)

    // Falls back to the trainer's default workout image when no thumbnail is set
    fun updateThumbnail() {
        // The elvis operator binds only to the else branch, which runs only when thumbnail is
        // already non-empty, so it never changes the result. A null or empty thumbnail is replaced
        // by the trainer's fallback image, which becomes null if any link in that chain is null.
        // The property is changed in place, so this must run before anything reads thumbnail.
        thumbnail =
            if (thumbnail.isNullOrEmpty()) TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.workoutImage else thumbnail
                ?: TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.workoutImage
    }


    // Returns 0 because the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The order of writes below is the wire format that createFromParcel reads back, so a new
    // field must be added at the same position in both methods. Most nullable non-string values
    // are written as a presence int, 1 followed by the payload or 0 alone. For example, a duration
    // of 45 becomes 1, 45 and a null duration becomes 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (descLocales != null) {
            parcel.writeInt(1)
            // The size comes before the pairs so the reader knows how many key and value strings
            // to consume. HashMap iteration order does not matter here because the reader rebuilds
            // the map by key.
            parcel.writeInt(descLocales!!.size)
            for ((key, value) in descLocales!!) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } else {
            parcel.writeInt(0)
        }
        // writeString can encode null by itself, so plain strings need no presence int.
        parcel.writeString(desc)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeInt(duration!!)
        } else {
            parcel.writeInt(0)
        }
        if (WOGroups != null) {
            parcel.writeInt(1)
            parcel.writeInt(WOGroups!!.size)
            for (wOGroup in WOGroups!!) {
                // Each nested group writes its own fields inline, so the reader on the other side
                // must consume exactly what this writes, or every later field shifts.
                wOGroup.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(intensity)
        if (media != null) {
            parcel.writeInt(1)
            parcel.writeInt(media!!.size)
            // The loop variable shadows the media property, but the list is read once before the
            // loop starts.
            for (media in media!!) {
                media.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (mediaBGOff != null) {
            parcel.writeInt(1)
            mediaBGOff!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (nameLocales != null) {
            parcel.writeInt(1)
            parcel.writeInt(nameLocales!!.size)
            for ((key, value) in nameLocales!!) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        parcel.writeString(altName)
        if (alt_name_locales != null) {
            parcel.writeInt(1)
            parcel.writeInt(alt_name_locales!!.size)
            for ((key, value) in alt_name_locales!!) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(altColor)
        parcel.writeString(refName)
        if (rounds != null) {
            parcel.writeInt(1)
            parcel.writeInt(rounds!!)
        } else {
            parcel.writeInt(0)
        }
        if (coolDown != null) {
            parcel.writeInt(1)
            coolDown!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (warmUp != null) {
            parcel.writeInt(1)
            warmUp!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (targetHeartRate != null) {
            parcel.writeInt(1)
            parcel.writeInt(targetHeartRate!!.size)
            for (integer in targetHeartRate!!) {
                parcel.writeInt(integer)
            }
        } else {
            parcel.writeInt(0)
        }
        if (highIntensity != null) {
            parcel.writeInt(1)
            highIntensity!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (steadyState != null) {
            parcel.writeInt(1)
            steadyState!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // writeStringList records a null list itself, and createStringArrayList on the reading
        // side turns it back into null.
        parcel.writeStringList(targetArea)
        parcel.writeString(subType)
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(thumbnail)
        if (outroDuration != null) {
            parcel.writeInt(1)
            parcel.writeInt(outroDuration!!)
        } else {
            parcel.writeInt(0)
        }
        if (introDuration != null) {
            parcel.writeInt(1)
            parcel.writeInt(introDuration!!)
        } else {
            parcel.writeInt(0)
        }
        if (totalDuration != null) {
            parcel.writeInt(1)
            parcel.writeInt(totalDuration!!)
        } else {
            parcel.writeInt(0)
        }
        if (warmupDuration != null) {
            parcel.writeInt(1)
            parcel.writeInt(warmupDuration!!)
        } else {
            parcel.writeInt(0)
        }
        if (isSingleVideo != null) {
            parcel.writeInt(1)
            // A Boolean takes two ints: the presence flag, then 1 or 0. true becomes 1, 1, false
            // becomes 1, 0 and null becomes 0.
            parcel.writeInt(if (isSingleVideo!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (noTint != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (noTint!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // source is non-null and is written with no presence flag, and the reader depends on that.
        parcel.writeString(source)
        parcel.writeString(isAlternateTo)
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Android's
    // Parcelable machinery looks up.
    companion object CREATOR : Creator<Workout> {
        /**
         * The casts from maps of nullable strings to maps of non-null strings go unchecked because
         * generics are erased. A null key or value read from the parcel would end up inside the
         * map without any error.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Workout {
            val descLocales: HashMap<String, String>?
            if (parcel.readInt() != 0) {
                val arrayLen = parcel.readInt()
                val map = HashMap<String?, String?>(arrayLen)
                // The arrayLen downTo 1 loop runs arrayLen times, for example 3, 2, 1 for a length
                // of 3. A length of zero or less skips the loop and leaves an empty map.
                for (i in arrayLen downTo 1) {
                    val key = parcel.readString()
                    val value = parcel.readString()
                    map[key] = value
                }
                descLocales = map as HashMap<String, String>
            } else {
                descLocales = null
            }
            val desc = parcel.readString()
            val duration: Int?
            duration = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }
            val WOGroups: ArrayList<WOGroup>?
            if (parcel.readInt() != 0) {
                val arrayLen = parcel.readInt()
                WOGroups = ArrayList<WOGroup>(arrayLen)
                for (i in arrayLen downTo 1) {
                    // Each WOGroup reader consumes exactly its own bytes, which keeps the next
                    // read aligned with the next field.
                    WOGroups.add(WOGroup.CREATOR.createFromParcel(parcel))
                }
            } else {
                WOGroups = null
            }
            val intensity = parcel.readString()
            val media: ArrayList<Media>?
            if (parcel.readInt() != 0) {
                val arrayLen = parcel.readInt()
                media = ArrayList<Media>(arrayLen)
                for (i in arrayLen downTo 1) {
                    media.add(Media.CREATOR.createFromParcel(parcel))
                }
            } else {
                media = null
            }
            val mediaBGOff: Media?
            mediaBGOff = if (parcel.readInt() != 0) {
                Media.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            val nameLocales: HashMap<String, String>?
            if (parcel.readInt() != 0) {
                val arrayLen = parcel.readInt()
                val map = HashMap<String?, String?>(arrayLen)
                for (i in arrayLen downTo 1) {
                    val key = parcel.readString()
                    val value = parcel.readString()
                    map[key] = value
                }
                nameLocales = map as HashMap<String, String>
            } else {
                nameLocales = null
            }
            val name = parcel.readString()
            val altName = parcel.readString()
            // This map is rebuilt as a LinkedHashMap, so its iteration order is the order the
            // writer produced the pairs in.
            val alt_name_locales: LinkedHashMap<String, String>?
            if (parcel.readInt() != 0) {
                val arrayLen = parcel.readInt()
                val map = LinkedHashMap<String?, String?>(arrayLen)
                for (i in arrayLen downTo 1) {
                    val key = parcel.readString()
                    val value = parcel.readString()
                    map[key] = value
                }
                alt_name_locales = map as LinkedHashMap<String, String>
            } else {
                alt_name_locales = null
            }
            val altColor = parcel.readString()
            val refName = parcel.readString()
            val rounds: Int?
            rounds = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }
            val coolDown: CardioWorkout?
            coolDown = if (parcel.readInt() != 0) {
                CardioWorkout.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            val warmUp: CardioWorkout?
            warmUp = if (parcel.readInt() != 0) {
                CardioWorkout.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            val targetHeartRate: ArrayList<Int>?
            if (parcel.readInt() != 0) {
                val arrayLen = parcel.readInt()
                val list = ArrayList<Int>(arrayLen)
                for (i in arrayLen downTo 1) {
                    list.add(parcel.readInt())
                }
                targetHeartRate = list
            } else {
                targetHeartRate = null
            }
            val highIntensity: CardioWorkout?
            highIntensity = if (parcel.readInt() != 0) {
                CardioWorkout.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            val steadyState: CardioWorkout?
            steadyState = if (parcel.readInt() != 0) {
                CardioWorkout.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            // Returns null when a null list was written, so targetArea keeps its nullability
            // across the round trip.
            val targetArea = parcel.createStringArrayList()
            val subType = parcel.readString()
            val type = parcel.readString()
            val id = parcel.readString()
            val thumbnail = parcel.readString()
            val outroDuration: Int?
            outroDuration = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }
            val introDuration: Int?
            introDuration = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }
            val totalDuration: Int?
            totalDuration = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }
            val warmupDuration: Int?
            warmupDuration = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }
            val isSingleVideo: Boolean?
            isSingleVideo = if (parcel.readInt() != 0) {
                // Any non-zero second int means true, which mirrors the writer's 1 for true and 0
                // for false.
                parcel.readInt() != 0
            } else {
                null
            }
            val noTint: Boolean?
            noTint = if (parcel.readInt() != 0) {
                parcel.readInt() != 0
            } else {
                null
            }
            // source is read as a nullable string. If the parcel held null here, the !! in the
            // constructor call below throws NullPointerException.
            val source = parcel.readString()
            val isAlternateTo = parcel.readString()

            // The arguments are positional and must follow the constructor order. Many of them are
            // adjacent String? or Int? values, so the compiler would not catch two of them being
            // swapped.
            return Workout(
                descLocales,
                desc,
                duration,
                WOGroups,
                intensity,
                media,
                mediaBGOff,
                nameLocales,
                name,
                altName,
                alt_name_locales,
                altColor,
                refName,
                rounds,
                coolDown,
                warmUp,
                targetHeartRate,
                highIntensity,
                steadyState,
                targetArea,
                subType,
                type,
                id,
                thumbnail,
                outroDuration,
                introDuration,
                totalDuration,
                warmupDuration,
                isSingleVideo,
                noTint,
                source!!,
                isAlternateTo
            )
        }

        /**
         * Returns an array of nulls of the requested size, which Android fills when it unparcels
         * arrays of workouts.
         */
        override fun newArray(size: Int): Array<Workout?> {
            return arrayOfNulls(size)
        }
    }

}

/**
 * Prefers durationV2 converted with toInt, then the plain duration, then 0. For example,
 * durationV2 null with duration 30 gives 30, and both null gives 0.
 */
fun CardioWorkout.duration(): Int{
    return  durationV2?.toInt() ?: duration ?: 0
}

/**
 * The type chooses which metric is compared: duration for DURATION, weight for REPS_W_WEIGHT, and
 * reps against log.value for any other type, including null. Only a strictly greater log value
 * replaces the record, so a tie keeps this. A replacement is built from all three log values, so
 * its other metrics can be lower than before. For example, with type DURATION, maxDuration 60 and
 * a log duration of 90, the result takes the log's duration, value and weight.
 */
fun ExerciseMax.max(type: String?, log: WorkoutLog) : ExerciseMax{
    return  when(type){
        ExerciseType.DURATION.value ->{
            if(maxDuration < log.duration)
                ExerciseMax(log.duration,log.value,log.weight)
            else
                this

        }
        ExerciseType.REPS_W_WEIGHT.value ->{
            if(maxWeight < log.weight)
                ExerciseMax(log.duration,log.value,log.weight)
            else
                this
        }
        else ->{
            if(maxReps < log.value)
                ExerciseMax(log.duration,log.value,log.weight)
            else
                this
        }
    }

}
