/*
 * Holds an exercise's id, name and info as one list cell.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.ExerciseInfo

class ExerciseHistoryCell(val exInfoId: String, val exName: String, val exInfo: ExerciseInfo) : Cell
