/*
 * Converts stored button-type strings to constants; null or unmatched strings resolve to PILL.
 */
package com.seltafen.repository.data

enum class WoMainButtonType(val value: String) {
    NONE("none"), PILL("pill"), TILE("tile");

    companion object {
        fun from(value: String?): WoMainButtonType {
            return values().firstOrNull { it.value == value } ?: PILL
        }
    }
}
