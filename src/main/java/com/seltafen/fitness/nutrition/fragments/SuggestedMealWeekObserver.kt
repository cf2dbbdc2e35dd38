/*
 * Binds a fixed day index to week updates, so one observer per day can feed that day's suggested
 * meals into NutritionOverviewFragment.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.lifecycle.Observer
import com.seltafen.repository.components.WeekWrap

/**
 * Forwards each week update to the fragment's suggested meal data for the given day.
 */
internal class SuggestedMealWeekObserver(
    private val dayIndex: Int,
    private val fragment: NutritionOverviewFragment
) : Observer<WeekWrap> {

    /**
     * Runs on every week emission, with dayIndex fixed when the observer is created.
     */
    override fun onChanged(it: WeekWrap) {
        fragment.setSuggestedMealData(dayIndex, it)
    }
}
