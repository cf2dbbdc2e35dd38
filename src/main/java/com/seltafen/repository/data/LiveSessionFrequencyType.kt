/*
 * Ties each live-session frequency period to its lowercase string value.
 */
package com.seltafen.repository.data

enum class LiveSessionFrequencyType(val value: String) {
    WEEK("week"),
    MONTH("month"),
    PLAN("plan")
}
