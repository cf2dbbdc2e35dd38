/*
 * Cell type with no data; only its class tells it apart.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.ui.cell.Cell

class ExerciseRepsAddNewCell : Cell
