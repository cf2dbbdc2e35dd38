/*
 * Moshi model for one workout in a schedule, which can nest alternates of the same type to any
 * depth. altNameLocalized is worked out on each read. updateThumbnail rewrites thumbnail in place
 * from the trainer's fallback configuration. Because thumbnail takes part in equals and hashCode,
 * calling updateThumbnail on an instance already held in a hash-based set or map changes its hash
 * there.
 */
package com.seltafen.repository.model.explorehome

import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.extension.localized
import com.squareup.moshi.Json

data class ExploreScheduleWorkout(
    @Json(name = "id") val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "cid") val cid: String? = null,
    @Json(name = "ref_name") val ref_name: String? = null,
    @Json(name = "ref_name_lowercase") val ref_name_lowercase: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "thumbnail") var thumbnail: String? = null,
    @Json(name = "dtype") val dtype: String? = null,
    @Json(name = "duration") val duration: Int? = null,
    @Json(name = "intensity") val intensity: String? = null,
    @Json(name = "target_area") val target_area: List<String>? = null,
    @Json(name = "isEmpty") val isEmpty: Boolean? = null,
    @Json(name = "is_single_video") val is_single_video: Boolean? = null,
    @Json(name = "alt_name") var alt_name: String?,
    @Json(name = "alt_name_locales") var alt_name_locales: Map<String, String>?,
    @Json(name = "alt_color") var alt_color: String?,
    @Json(name = "alternates") val alternates: List<ExploreScheduleWorkout>? = null
) {

    /**
     * The getter never reads the backing field, so the "" initializer and any assignment are
     * invisible to readers. It returns null whenever alt_name is null, whatever alt_name_locales
     * holds.
     */
    var altNameLocalized : String? = ""
    get() = alt_name?.localized(alt_name_locales)

    // Uses the trainer's fallback workout image when the thumbnail is missing or empty
    fun updateThumbnail() {
        // Three cases: null goes through the elvis to the fallback, "" goes through ifEmpty to the
        // fallback, and "a.jpg" is kept. If the trainer or any config step is null, the fallback
        // is null, so both null and "" end as null.
        thumbnail =
            thumbnail?.ifEmpty { TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.workoutImage }
                ?: TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.workoutImage
    }

    // target_area and the alt_* fields are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExploreScheduleWorkout

        if (id != other.id) return false
        if (type != other.type) return false
        if (cid != other.cid) return false
        if (ref_name != other.ref_name) return false
        if (ref_name_lowercase != other.ref_name_lowercase) return false
        if (title != other.title) return false
        if (thumbnail != other.thumbnail) return false
        if (dtype != other.dtype) return false
        if (duration != other.duration) return false
        if (intensity != other.intensity) return false
        if (isEmpty != other.isEmpty) return false
        if (is_single_video != other.is_single_video) return false
        // List equality compares alternates element by element, so this recurses into each nested
        // workout's equals.
        if (alternates != other.alternates) return false

        return true
    }

    /**
     * Uses exactly the fields equals compares, in the same order, so equal instances always
     * produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (cid?.hashCode() ?: 0)
        result = 31 * result + (ref_name?.hashCode() ?: 0)
        result = 31 * result + (ref_name_lowercase?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        result = 31 * result + (dtype?.hashCode() ?: 0)
        // An Int's hash is its own value, so duration is added directly, with null counting as 0,
        // the same as a duration of 0.
        result = 31 * result + (duration ?: 0)
        result = 31 * result + (intensity?.hashCode() ?: 0)
        result = 31 * result + (isEmpty?.hashCode() ?: 0)
        result = 31 * result + (is_single_video?.hashCode() ?: 0)
        result = 31 * result + (alternates?.hashCode() ?: 0)
        return result
    }
}
