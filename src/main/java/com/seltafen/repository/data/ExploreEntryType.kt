/*
 * Each constant pairs a string value with a separate displayValue label, and the two can differ,
 * as with MEAL_PLANS, whose value is meals.
 */
package com.seltafen.repository.data

enum class ExploreEntryType(val value: String, val displayValue: String) {
    WORKOUTS("workouts", "Workout"),
    SCHEDULES("schedules", "Schedules"),
    MEAL_SCHEDULE("mlSchedules", "Meal Schedule"),
    FOOD_RECIPES("foodrecipes", "Recipes"),
    MEAL_PLANS("meals", "Meal Plans"),
    URL("url", "Url"),
    RESOURCES("resources", "Resources")
}
