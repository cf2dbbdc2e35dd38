package com.seltafen.fitness.modules.profile.utils

/**
 * Profile field keys, each mapped to the lowercase string used as its value.
 */
enum class UserProfileTagKeys(val value: String) {
    NAME("name"),
    GENDER("gender"),
    DOB("dob"),
    HEIGHT("height"),
    WEIGHT("weight"),
    LOCATION("location"),
    IMAGE("image"),
    IMAGEDATA("image_data")
}
