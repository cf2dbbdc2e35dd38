/*
 * Renders a schedule detail screen from mixed cells. Shared detail delegates draw the banner,
 * title, chips, description and image meta. Schedule delegates draw a workout header, workout rows
 * and meal rows. One listener takes both workout and meal taps, so the hosting screen must
 * implement both callbacks. The list is replaced whole through updateItems.
 */
package com.seltafen.fitness.explore.adapter

import com.seltafen.fitness.explore.cell.ScheduleMealInfoCell
import com.seltafen.fitness.explore.cell.ScheduleWorkoutInfoCell
import com.seltafen.fitness.explore.delegate.detailChipDelegate
import com.seltafen.fitness.explore.delegate.detailDescriptionDelegate
import com.seltafen.fitness.explore.delegate.detailImageBannerDelegate
import com.seltafen.fitness.explore.delegate.detailImageMetaDelegate
import com.seltafen.fitness.explore.delegate.detailTitleDelegate
import com.seltafen.fitness.explore.delegate.scheduleMealInfoDelegate
import com.seltafen.fitness.explore.delegate.scheduleWorkoutHeaderDelegate
import com.seltafen.fitness.explore.delegate.scheduleWorkoutInfoDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ScheduleDetailAdapter(val onInteractionListener: ScheduleDetailInteractionListener) : ListDelegationAdapter<List<Cell>>() {
    interface ScheduleDetailInteractionListener {
        fun onWorkoutClicked(cell: ScheduleWorkoutInfoCell)
        fun onMealClicked(cell: ScheduleMealInfoCell)
    }

    init {
        // Registration order matters only if two delegates accept the same cell, because the first
        // one registered wins.
        delegatesManager
            .addDelegate(detailImageBannerDelegate())
            .addDelegate(detailTitleDelegate(true))
            .addDelegate(detailChipDelegate())
            .addDelegate(detailDescriptionDelegate())
            .addDelegate(detailImageMetaDelegate())
            .addDelegate(scheduleWorkoutHeaderDelegate())
            .addDelegate(scheduleWorkoutInfoDelegate(onInteractionListener))
            .addDelegate(scheduleMealInfoDelegate(onInteractionListener))
    }

    /**
     * Swaps in the new list and rebinds every row. With notifyDataSetChanged, no item animations
     * run.
     */
    fun updateItems(list: List<Cell>) {
        setItems(list)
        notifyDataSetChanged()
    }
}
