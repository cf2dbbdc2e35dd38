/*
 * Pairs each unit system with a string value; IMPERIAL_UK maps to plain imperial.
 */
package com.seltafen.fitness.modules.profile.enums

enum class UnitSystemEnum(val value: String) {
    IMPERIAL_UK("imperial"),
    IMPERIAL_US("imperial_us"),
    METRIC("metric"),
    CUSTOM("custom")
}
