/*
 * Home screen sections, each identified by a lowercase string value.
 */
package com.seltafen.fitness.ui.data

enum class HomeViewType(val value: String) {
    LIVE_SESSION("live_session"),
    WORKOUT("workout"),
    NUTRITION("nutrition"),
    WATER(value = "water"),
    ACTIVITY("activity")
}
