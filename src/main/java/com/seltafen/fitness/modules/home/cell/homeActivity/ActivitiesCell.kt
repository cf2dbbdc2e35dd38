/*
 * Holds one day's activities with its date, an optional fitness tracker and a no-activity text.
 * The home card pattern flag defaults to true.
 */
package com.seltafen.fitness.modules.home.cell.homeActivity

import com.seltafen.fitness.modules.home.model.ActivityModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.FitnessTracker

data class ActivitiesCell(
    var activities: List<ActivityModel>,
    val date:String,
    val tracker: FitnessTracker?,
    val noActivityText:String,
    val showsHomeCardPattern: Boolean = true
) : Cell
