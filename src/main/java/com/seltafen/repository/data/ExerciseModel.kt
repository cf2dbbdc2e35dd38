/*
 * Exercise record mapped to Firestore, where PropertyName on each getter and setter ties a
 * property to its snake_case field. Two getters pick the title and the description for the device
 * language. If there is no translation for that language, they fall back to the plain value.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import java.util.Locale

/**
 * Every property defaults to null, so Firestore can create an instance with no arguments and then
 * fill it through the setters.
 */
data class ExerciseModel(
        @get:PropertyName("body_parts") @set:PropertyName("body_parts")
        var bodyParts: List<String>? = null,
        @get:PropertyName("description") @set:PropertyName("description")
        var desc: String? = null,
        @get:PropertyName("description_locales") @set:PropertyName("description_locales")
        var descLocales: HashMap<String, String>? = null,
        @get:PropertyName("equipments") @set:PropertyName("equipments")
        var equipments: List<String>? = null,
        @get:PropertyName("media") @set:PropertyName("media")
        var media: List<MediaModel>? = null,
        @get:PropertyName("muscle_groups") @set:PropertyName("muscle_groups")
        var muscleGroups: List<String>? = null,
        @get:PropertyName("title") @set:PropertyName("title")
        var name: String? = null,
        @get:PropertyName("title_locales") @set:PropertyName("title_locales")
        var nameLocales: HashMap<String, String>? = null,
        @get:PropertyName("steps") @set:PropertyName("steps")
        var steps: List<String>? = null,
        @get:PropertyName("thumbnail") @set:PropertyName("thumbnail")
        var thumbnail: String? = null,
        @get:PropertyName("type") @set:PropertyName("type")
        var type: String? = null,
        @get:PropertyName("side") @set:PropertyName("side")
        var side: String? = null,
        @get:PropertyName("is_crop_square") @set:PropertyName("is_crop_square")
        var isCropSquare: Boolean? = null,
        @get:PropertyName("is_mute_video") @set:PropertyName("is_mute_video")
        var isMuteVideo: Boolean? = null
) : Model() {
  private var nameLocalized: String? = null
  private var descLocalized: String? = ""

  fun setDescLocalized(descLocalized: String?) {
    this.descLocalized = descLocalized
  }
  // Looks up descLocales by the lowercase ISO 639 language code of the default locale. For
  // example, with language "fr" and descLocales {"fr": "x"} it returns "x". A missing key or a
  // null map returns desc, which may itself be null.
  fun getDescLocalized(): String? {
    val language = Locale.getDefault().language
    descLocales?.let {
      it[language]?.let {lang ->
        return lang
      } ?: run {
        return desc
      }
    }?: kotlin.run {
      return desc
    }
  }

  fun setNameLocalized(nameLocalized: String?) {
    this.nameLocalized = nameLocalized
  }

  // Resolves the title the same way as the description getter. It looks up nameLocales by the
  // default locale's language code and falls back to name when the map is null or lacks that code.
  fun getNameLocalized(): String? {
    val language = Locale.getDefault().language
    val descLocale = this.nameLocales
    descLocale?.let {
      it[language]?.let {lang ->
        return lang
      } ?: run {
        return name
      }
    }?: kotlin.run {
      return name
    }
  }
}
