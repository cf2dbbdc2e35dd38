package com.seltafen.fitness.modules.home.cell.homeActivity

import android.os.Parcelable

import com.seltafen.fitness.modules.home.model.WorkoutModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.WoMainButtonType
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so a cell can travel in a Bundle; every field, including the alternative workouts,
 * must itself be parcelable. showRedirection and daysUntilStart are var, so they can change after
 * the cell is built and take part in equals.
 */
@Parcelize
data class WorkoutCell(val workout: WorkoutModel,
                       val altWorkouts : List<WorkoutModel>? = null,
                       val viewType: String? = "",
                       val showsHomeCardPattern: Boolean = true,
                       var showRedirection: WO_REDIRECTION? = null,
                       var daysUntilStart: Int? = null,
                       val woMainButtonType: WoMainButtonType = WoMainButtonType.TILE) : Cell, Parcelable
