/*
 * Displays up to four kinds of stats cards, for workout, nutrition, water and activity. Every
 * delegate shares the same StatsRangeType, fixed at construction. setData loads the full list, and
 * updateCell then swaps one card in place and redraws only that row. Click callbacks go through
 * CellListener, and activity cards also pass their ActivityViewType.
 */
package com.seltafen.fitness.modules.progress.adapter

import com.seltafen.fitness.modules.progress.adapter.delegate.StatsActivityDelegate
import com.seltafen.fitness.modules.progress.adapter.delegate.StatsNutritionDelegate
import com.seltafen.fitness.modules.progress.adapter.delegate.StatsWaterDelegate
import com.seltafen.fitness.modules.progress.adapter.delegate.StatsWorkoutDelegate
import com.seltafen.fitness.modules.progress.cell.StatsActivityCell
import com.seltafen.fitness.modules.progress.cell.StatsNutritionCell
import com.seltafen.fitness.modules.progress.cell.StatsWaterCell
import com.seltafen.fitness.modules.progress.cell.StatsWorkoutCell
import com.seltafen.fitness.modules.progress.viewmodel.StatsRangeType
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.ActivityViewType
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class StatsCardAdapter(cellListener: CellListener, statsRangeType: StatsRangeType) :
    ListDelegationAdapter<MutableList<Cell>>() {

    interface CellListener {
        fun onCellClick(cell: Cell)
        fun onActivityCellClick(cell: Cell, activityType: ActivityViewType)
    }

    /**
     * Each card type has its own delegate. Three of them forward onCellClick, while the activity
     * delegate forwards onActivityCellClick so its ActivityViewType reaches the listener.
     */
    init {
        delegatesManager.addDelegate(
            StatsWorkoutDelegate(
                cellListener::onCellClick,
                statsRangeType
            )
        )
            .addDelegate(StatsNutritionDelegate(cellListener::onCellClick, statsRangeType))
            .addDelegate(StatsWaterDelegate(cellListener::onCellClick, statsRangeType))
            .addDelegate(
                StatsActivityDelegate(
                    cellListener::onActivityCellClick,
                    statsRangeType
                )
            )
    }

    fun setData(modelList: MutableList<Cell>) {
        setItems(modelList)
        notifyDataSetChanged()
    }

    /**
     * Replaces the first existing item whose class matches the incoming cell, then notifies that
     * single position. setData must run first, because items!! throws while items is null. The
     * call does nothing if no item of that type is present or if the cell is none of the four
     * handled types.
     */
    fun updateCell(cell: Cell) {
        when (cell) {
            is StatsWorkoutCell -> {
                // Example: items [Workout, Nutrition, Water] and updateCell(newWater) give index
                // 2, so items[2] becomes newWater and only row 2 rebinds.
                val workoutCell = items!!.filterIsInstance<StatsWorkoutCell>().getOrNull(0)
                workoutCell?.let {
                    val index = items!!.indexOf(it)
                    items!![index] = cell
                    notifyItemChanged(index)
                }
            }

            is StatsNutritionCell -> {
                val nutritionCell = items!!.filterIsInstance<StatsNutritionCell>().getOrNull(0)
                nutritionCell?.let {
                    val index = items!!.indexOf(it)
                    items!![index] = cell
                    notifyItemChanged(index)
                }
            }

            is StatsWaterCell -> {
                val waterCell = items!!.filterIsInstance<StatsWaterCell>().getOrNull(0)
                waterCell?.let {
                    val index = items!!.indexOf(it)
                    items!![index] = cell
                    notifyItemChanged(index)
                }
            }

            is StatsActivityCell -> {
                val activityCell = items!!.filterIsInstance<StatsActivityCell>().getOrNull(0)
                activityCell?.let {
                    val index = items!!.indexOf(it)
                    items!![index] = cell
                    notifyItemChanged(index)
                }
            }
        }
    }

}
