/*
 * Holds a tag key, tag value, order and fixed flags, plus a mutable nullable day group, consumed
 * and assigned macros, and two category flags.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.DayGroup

class TitleCell(
    val tagKey:String,
    val tagValue:String,
    val order:Int,
    val appEnabled:Boolean,
    val isDefault:Boolean,
    var group: DayGroup?,
    var consumedMacros: Double?,
    var assignedMacros: Double?,
    var isCategoryInAssignedMeal: Boolean?=false,
    var isCategoryInDayWiseMeal: Boolean?=false) : Cell
