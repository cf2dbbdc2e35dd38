/*
 * Lists the unit systems, each pairing a lowercase key with a display label.
 */
package com.seltafen.repository.components

enum class UnitSystem(val unitName: String, val unitDisplayName: String) {
    METRIC("metric", "Metric"),
    IMPERIAL("imperial", "Imperial"),
    IMPERIAL_US("imperial_us", "Imperial (US)"),
    CUSTOM("custom", "Custom")
}
