/*
 * Describes one workout's metadata. Firestore maps it to document fields through the PropertyName
 * annotations on its getters and setters, and Gson maps the snake_case fields and the title
 * through SerializedName. The only behaviour is updateThumbnail, which fills a blank thumbnail
 * from the current trainer's app configuration.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.core.TrainerRepository
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which Firestore's
 * object mapping uses before it calls the setters.
 */
data class ODWorkoutMeta(
    @get:PropertyName("duration")
    @set:PropertyName("duration")
    var duration: Int? = 0,

    @get:PropertyName("type")
    @set:PropertyName("type")
    var type: String? = null,

    @SerializedName("sub_type")
    @get:PropertyName("sub_type")
    @set:PropertyName("sub_type")
    var subType: String? = null,

    @get:PropertyName("id")
    @set:PropertyName("id")
    var id: String? = null,

    @SerializedName("title")
    @get:PropertyName("title")
    @set:PropertyName("title")
    var name: String? = null,

    @get:PropertyName("thumbnail")
    @set:PropertyName("thumbnail")
    var thumbnail: String? = null,

    @SerializedName("ref_name")
    @get:PropertyName("ref_name")
    @set:PropertyName("ref_name")
    var refName: String? = null,

    @SerializedName("target_area")
    @get:PropertyName("target_area")
    @set:PropertyName("target_area")
    var targetArea: List<String>? = null,

    @SerializedName("alt_color")
    @get:PropertyName("alt_color")
    @set:PropertyName("alt_color")
    var altColor: String? = null
) : Model() {

    // A missing or empty thumbnail is replaced by the trainer's fallback workout image
    fun updateThumbnail() {
        if (thumbnail.isNullOrEmpty()) {
            // Each safe call short-circuits, so if no trainer or fallback image is configured, an
            // empty thumbnail becomes null rather than staying empty.
            thumbnail = TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.workoutImage
        }
    }
}
