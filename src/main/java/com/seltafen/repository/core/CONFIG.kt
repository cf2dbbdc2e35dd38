/*
 * Names configuration entries, each carrying its stored key string.
 */
package com.seltafen.repository.core

enum class CONFIG(val value: String) {
    UNITS("units"),
    UNIT_OPTIONS("unit_options_custom"),
    APP_CONFIG("appConfig");
}
