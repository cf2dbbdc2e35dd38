/*
 * Launch origins as string values; EXPLORE_MEAL_SCHEDULE maps to a longer detail value.
 */
package com.seltafen.fitness.ui.data

enum class LaunchSource(val value: String) {
    HOME("home"),
    EXPLORE("explore"),
    PROFILE("profile"),
    EXPLORE_MEAL_SCHEDULE("explore_meal_schedule_detail")
}
