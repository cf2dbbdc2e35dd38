/*
 * Holds a user's profile as mutable strings with defaults, so an instance can be built with no
 * arguments.
 */
package com.seltafen.fitness.modules.profile.models

/**
 * Only the three BMI fields default to null instead of an empty string.
 */
data class UserProfile(
    var image: String = "",
    var imageData: String = "",
    var name: String = "",
    var age: String = "",
    var height: String = "",
    var heightNotation: String = "",
    var gender: String = "",
    var weight: String = "",
    var weightNotation: String = "",
    var bmiValue: String? = null,
    var bmiResult: String? = null,
    var bmiIndicatorColor: String? = null
)
