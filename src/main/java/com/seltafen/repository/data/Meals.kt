/*
 * Holds a meal record whose fields map to Firestore names through the PropertyName annotations,
 * with localized text kept in per-language maps. The description and title getters look up the
 * device language in those maps and fall back to the plain stored field. updateThumbnail changes
 * the record in place by filling a missing or empty thumbnail from the trainer's app
 * configuration.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.seltafen.repository.core.TrainerRepository
import com.google.firebase.firestore.PropertyName
import java.util.Locale

data class Meals(
    @get:PropertyName("description_locales")

    @set:PropertyName("description_locales")
    var descLocales: HashMap<String, String?>? = null,

    @get:PropertyName("title_locales")

    @set:PropertyName("title_locales")
    var nameLocales: HashMap<String, String?>? = null,
    @get:PropertyName("groups")

    @set:PropertyName("groups")
    var groups: List<MealGroup>? = null,

    @get:PropertyName("macros")

    @set:PropertyName("macros")
    var macros: Macros? = null,
    @get:PropertyName("ref_name")

    @set:PropertyName("ref_name")
    var ref_name: String = "",
    @get:PropertyName("type")

    @set:PropertyName("type")
    var type: String = "",
    @get:PropertyName("units")

    @set:PropertyName("units")
    var unit: String = "",

    @get:PropertyName("id")

    @set:PropertyName("id")
    var id: String? = null,
    @get:PropertyName("thumbnail")
    @set:PropertyName("thumbnail")
    var thumbnail: String? = null

) : Model() {
    @get:PropertyName("description")
    @set:PropertyName("description")
    var desc: String? = null
        get() {
            // Only the language part of the locale is used, so en_US looks up the key "en". A
            // missing key or a null value returns the stored field instead.
            val id = Locale.getDefault().language
            val desc = descLocales?.get(id)
            return desc ?: field
        }

    @get:PropertyName("title")
    @set:PropertyName("title")
    var display_name: String = ""
        get() {
            val id = Locale.getDefault().language
            val title = nameLocales?.get(id)
            return title ?: field
        }


    // Uses the trainer's fallback nutrition image when the thumbnail is missing or empty.
    fun updateThumbnail() {
        // A non-empty thumbnail is kept and the method returns early. An empty one is replaced by
        // the fallback image. If that fallback is null, execution falls through to the final
        // assignment, which also leaves the thumbnail null.
        thumbnail?.let {
            val image: String? = it.ifEmpty {
                TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.nutritionImage
            }
            image?.let { it1 ->
                thumbnail = it1
                return@updateThumbnail
            }
        }
        thumbnail = TrainerRepository.getTrainer()?.trainer?.appConfig?.fallbackImages?.nutritionImage
    }
}
