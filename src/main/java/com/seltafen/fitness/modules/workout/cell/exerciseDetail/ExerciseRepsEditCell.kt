/*
 * Holds one set's editable choices: setIndex, selectedRep and selectedWeight can change, while
 * repsList and weightList stay fixed.
 */
package com.seltafen.fitness.modules.workout.cell.exerciseDetail

import com.seltafen.fitness.ui.cell.Cell

class ExerciseRepsEditCell(
    var setIndex: Int,
    val setCount: Int,
    val repsType: String,
    var selectedRep: Double,
    val repsList: List<Double>,
    val weightType: String?,
    var selectedWeight: Double,
    val weightList: List<Double>,
    val exerciseType: String?
) : Cell
