/*
 * Holds a set of optional color strings read from Firestore, one per stored key, with every field
 * left null when its key is missing. The annotations bind each Kotlin property to its document
 * key, so the Kotlin name and the stored key can differ, and no parsing or checking of the color
 * text happens here.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

/**
 * Several property names differ from their keys: colors reads primary, meal reads ml and workout
 * reads wo. Renaming a property keeps the mapping intact, but editing an annotation string changes
 * which stored field is read.
 */
data class Color(
    @get:PropertyName("primary") @set:PropertyName("primary") var colors: String? = null,

    @get:PropertyName("bg_accent") @set:PropertyName("bg_accent")
    var bgAccent: String? = null,


    @get:PropertyName("pill_btn_accent") @set:PropertyName("pill_btn_accent")
    var pillBtnAccent: String? = null,


    @get:PropertyName("pp_home_tint") @set:PropertyName("pp_home_tint")
    var ppHomeTint: String? = null,


    @get:PropertyName("best_value") @set:PropertyName("best_value")
    var bestValue: String? = null,

    @get:PropertyName("notification_color") @set:PropertyName("notification_color")
    var notificationColor: String? = null,

    @get:PropertyName("strike_through") @set:PropertyName("strike_through")
    var strike_through: String? = null,

    @get:PropertyName("healthKit") @set:PropertyName("healthKit") var healthKit: String? = null,
    @get:PropertyName("ml") @set:PropertyName("ml") var meal: String? = null,
    @get:PropertyName("wo") @set:PropertyName("wo") var workout: String? = null,
    @get:PropertyName("water") @set:PropertyName("water") var water: String? = null,
    @get:PropertyName("measurement") @set:PropertyName("measurement") var measurement: String? = null,
    @get:PropertyName("accent") @set:PropertyName("accent") var accent: String? = null,
    @get:PropertyName("affirm_accent") @set:PropertyName("affirm_accent") var affirm_accent: String? = null

)
