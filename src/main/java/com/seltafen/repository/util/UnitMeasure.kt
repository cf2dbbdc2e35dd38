/*
 * Names the unit systems; each value is the string UnitUtils stores and compares.
 */
package com.seltafen.repository.util

enum class UnitMeasure(val value: String) {
    IMPERIAL("imperial"),
    IMPERIAL_US("imperial_us"),
    METRIC("metric");
}
