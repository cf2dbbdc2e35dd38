/*
 * Pairs each layout element kind with a fixed string value of mixed casing.
 */
package com.seltafen.fitness.modules.profile.onboarding.model.enumeration

enum class ElementType(val value: String) {
    GRID("grid"),
    TEXTFIELD("textfield"),
    TILE("tile"),
    FLEXBOX("flexBox"),
    TILEWITHIMAGE("tileWithImage"),
}
