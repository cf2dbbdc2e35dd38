package com.seltafen.fitness.nutrition.vms

/**
 * The food lists a FoodListFragment can show; screens pass the ordinal as "key_mode".
 */
enum class SECTION {
    /**
     * Passed by ordinal: add new entries last and never reorder existing ones.
     */
    MEAL_PLAN,
    RECENT,
    MY_FOOD,
    SEARCH,
    TRAINER_FOOD,
    BROWSE_RECIPE
}
