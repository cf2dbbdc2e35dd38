package com.seltafen.fitness.modules.progress.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.ActivityViewType
import java.io.Serializable

/**
 * The activity metrics shown in the stats activity card, in display order.
 */
data class StatsActivityCell(var activityModels: MutableList<StatsActivityModel>) : Cell

/**
 * One activity metric: [total] is the averaged daily goal, [completed] the daily average done.
 */
data class StatsActivityModel(var type: ActivityViewType?,
                              var goalEntries: Int = 0,
                              var total: Double = 0.0,
                              var completed: Double = 0.0) : Serializable {
    /**
     * Either value above zero is enough; for example total 0.0 with completed 0.5 is valid, while
     * zero or negative values in both are not.
     */
    fun isValid(): Boolean = total > 0.0 || completed > 0.0
}

/**
 * A metric is worth showing once it has a goal or something done.
 */
fun isValid(model: StatsActivityModel): Boolean = model.isValid()
