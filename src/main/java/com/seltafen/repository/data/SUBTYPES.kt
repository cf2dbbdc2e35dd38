/*
 * Lists profile subtypes, each carrying its lowercase string in value, such as BODY_FAT with
 * body_fat.
 */
package com.seltafen.repository.data

enum class SUBTYPES(val value: String) {
    HEIGHT("height"),
    LOCATION("location"),
    DOB("dob"),
    GENDER("gender"),
    BODY_FAT("body_fat"),
    WEIGHT("weight"),
    CHEST("chest"),
    WAIST("waist"),
    HIPS("hips"),
    NECK("neck"),
    BMR_ACTIVITY("bmr_activity"),
    BMR_GOAL("bmr_goal"),
    BMR_DIET("bmr_diet"),
    EMAIL("email"),
    NAME("name")

}
