/*
 * Holds feature switches and settings that are read from and written to Firestore documents. Each
 * property carries PropertyName on both its getter and setter, so reading and writing use the same
 * stored key, which sometimes differs from the Kotlin name (for example "biz_hours" for
 * businessHours). Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor, which Firestore's object mapping needs to create an instance before it
 * fills in the fields. The nested feedback field is mapped through Feedback.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

/**
 * When a stored document lacks a key, the property keeps its constructor default. A missing
 * "allows_other_gender" reads as true and a missing "bmi" reads as false. Nullable flags such as
 * trainers or noFb stay null, so callers can tell an absent key from an explicit false. foodSearch
 * and browseRecipe hold strings rather than flags.
 */
data class Features(
    @get:PropertyName("about_trainer")
    @set:PropertyName("about_trainer")
    var aboutTrainer: Boolean = false,

    @get:PropertyName("allows_other_gender")
    @set:PropertyName("allows_other_gender")
    var allowsOtherGender: Boolean = true,

    @get:PropertyName("default_gender")
    @set:PropertyName("default_gender")
    var defaultGender: String? = null,

    @get:PropertyName("biz_hours")
    @set:PropertyName("biz_hours")
    var businessHours: Boolean = false,

    @get:PropertyName("bmi")
    @set:PropertyName("bmi")
    var bmi: Boolean = false,

    @get:PropertyName("intro_call")
    @set:PropertyName("intro_call")
    var introCall : Int? = 0,

    @get:PropertyName("intro_free")
    @set:PropertyName("intro_free")
    var introFree : Boolean? = false,

    @get:PropertyName("feedback")
    @set:PropertyName("feedback")
    var feedBack: Feedback? = null,

    @get:PropertyName("trainers")
    @set:PropertyName("trainers")
    var trainers : Boolean? = null,

    @get:PropertyName("video_calling")
    @set:PropertyName("video_calling")
    var video_calling : Boolean? =  null,

    @get:PropertyName("google_fit")
    @set:PropertyName("google_fit")
    var google_fit : Boolean? = null,

    @get:PropertyName("activity_tracking")
    @set:PropertyName("activity_tracking")
    var activity_tracking : Boolean? =  null,

    @get:PropertyName("bodyfat_disabled")
    @set:PropertyName("bodyfat_disabled")
    var bodyFatDisabled : Boolean? =  null,

    @get:PropertyName("foodSearch")
    @set:PropertyName("foodSearch")
    var foodSearch : String? =  null,

    @get:PropertyName("browseRecipe")
    @set:PropertyName("browseRecipe")
    var browseRecipe : String? =  null,

    @get:PropertyName("tnc_check")
    @set:PropertyName("tnc_check")
    var tnc_check : Boolean? =  null,

    @get:PropertyName("no_fb")
    @set:PropertyName("no_fb")
    var noFb : Boolean? =  null,

    @get:PropertyName("show_plan_sticky_notif")
    @set:PropertyName("show_plan_sticky_notif")
    var show_plan_sticky_notif : Boolean? =  true,

    @get:PropertyName("manage_sub")
    @set:PropertyName("manage_sub")
    var manage_sub : Boolean? =  false,

    @get:PropertyName("wearable_connect_popup")
    @set:PropertyName("wearable_connect_popup")
    var wearable_connect_popup : Boolean? =  true,

    @get:PropertyName("vimeo")
    @set:PropertyName("vimeo")
    var vimeo : Boolean? =  false,
    @get:PropertyName("macros")
    @set:PropertyName("macros")
    var macros : Boolean? =  false,
) : Model()
