/*
 * Moshi model of one scheduled meal whose thumbnail can be filled in after parsing from the loaded
 * trainer's fallback nutrition image.
 */
package com.seltafen.repository.model.explorehome

import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.Macros
import com.squareup.moshi.Json

data class ExploreScheduleMeal(
    @Json(name = "id") val id: String? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "thumbnail") var thumbnail: String? = null,
    @Json(name = "macros") val macros: Macros? = null
) {

    // Uses the trainer's fallback nutrition image when the thumbnail is missing or empty
    fun updateThumbnail() {
        // Empty and null both fall back; if no trainer is loaded the thumbnail ends null, even
        // when it was empty.
        thumbnail =
            thumbnail?.ifEmpty { TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.nutritionImage }
                ?: TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.nutritionImage
    }
}
