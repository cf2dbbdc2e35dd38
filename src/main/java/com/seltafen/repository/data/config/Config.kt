/*
 * Maps a Firestore configuration document's bmi, colors, gradient and settings fields onto
 * nullable typed members.
 */
package com.seltafen.repository.data.config

import com.google.firebase.firestore.PropertyName

/**
 * All-null defaults give a no-argument constructor; settings values stay untyped Any.
 */
data class Config(
    @get:PropertyName("bmi")
    @set:PropertyName("bmi")
    var bmi: List<BMIInfo>? = null,
    @get:PropertyName("colors")
    @set:PropertyName("colors")
    var colors: Color? = null,
    @get:PropertyName("gradient")
    @set:PropertyName("gradient")
    var gradient: HashMap<String, GradientColor>? = null,
    @get:PropertyName("settings")
    @set:PropertyName("settings")
    var settings: HashMap<String, Any>? = null,

    )
