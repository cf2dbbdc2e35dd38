/*
 * Enum with one constant, DATE, carrying the lowercase string date.
 */
package com.seltafen.fitness.modules.progress.utils

enum class ProgressUtils(val value: String) {
    DATE("date")
}
