/*
 * Carries one exercise's detail fields; only instructions is non-null, and contentType and
 * contentUrl default to empty strings when omitted.
 */
package com.seltafen.fitness.modules.workout.cell.exerciseDetail

import com.seltafen.fitness.ui.cell.Cell

data class ExerciseDetailData(
    val name: String?,
    val description: String?,
    val exercisePicUrl: String?,
    val contentType: String? = "",
    val contentUrl: String? = "",
    val muscleGroup: String?,
    val equipments: String?,
    val type: String?,
    val instructions: List<Cell>,
    val bodyParts: String?
)
