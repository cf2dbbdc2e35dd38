/*
 * Fixed orders in which the home, activity and progress sections are laid out; each call builds a
 * new list.
 */
package com.seltafen.fitness.ui.data

object ViewUtils {
    /**
     * Same order as the HomeViewType declarations.
     */
    fun getHomeViewsOrderingList(): List<HomeViewType> {
        return listOf(
            HomeViewType.LIVE_SESSION,
            HomeViewType.WORKOUT,
            HomeViewType.NUTRITION,
            HomeViewType.WATER,
            HomeViewType.ACTIVITY
        )
    }

    /**
     * Only four of the five activity types appear: FLIGHTS_CLIMBED is not listed, and energy comes
     * last.
     */
    fun getActivityViewsOrderingList(): List<ActivityViewType> {
        return listOf(
            ActivityViewType.STEPS,
            ActivityViewType.MOVE_MINUTES,
            ActivityViewType.DISTANCE_TRAVELLED,
            ActivityViewType.ENERGY_BURNED,
        )
    }

    fun getProgressViewsOrderingList(): List<ProgressViewType> {
        return listOf(
            ProgressViewType.MEASUREMENT,
            ProgressViewType.COMPARE_PHOTOS,
            ProgressViewType.NUTRITION,
            ProgressViewType.WORKOUTS
        )
    }
}
