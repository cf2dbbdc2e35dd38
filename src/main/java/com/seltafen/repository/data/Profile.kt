/*
 * Holds a user profile that is read from and written to Firestore. PropertyName on both the getter
 * and the setter binds each property to its document key. Every parameter is nullable and has a
 * default, so a missing key leaves its property null.
 */
package com.seltafen.repository.data

import com.google.firebase.firestore.PropertyName

/**
 * imageData is stored under the key image_data; every other key matches its property name.
 */
data class Profile(
    @get:PropertyName("dob")
    @set:PropertyName("dob")
    var dob: String? = null,
    @get:PropertyName("gender")
    @set:PropertyName("gender")
    var gender: String? = null,
    @get:PropertyName("name")
    @set:PropertyName("name")
    var name: String? = null,
    @get:PropertyName("email")
    @set:PropertyName("email")
    var email: String? = null,
    @get:PropertyName("height")
    @set:PropertyName("height")
    var height: Double? = null,
    @get:PropertyName("weight")
    @set:PropertyName("weight")
    var weight: Double? = null,
    @get:PropertyName("image")
    @set:PropertyName("image")
    var image: String? = null,
    @get:PropertyName("image_data")
    @set:PropertyName("image_data")
    var imageData: String? = null,
    @get:PropertyName("location")
    @set:PropertyName("location")
    var location: String? = null,
    @get:PropertyName("time_zone")
    @set:PropertyName("time_zone")
    var time_zone: String? = null,
    @get:PropertyName("tz")
    @set:PropertyName("tz")
    var tz: Int? = null,
)
