/*
 * Row holding one trainer name, which may be null.
 */
package com.seltafen.fitness.profile

import com.seltafen.fitness.ui.cell.Cell

class TrainerNameCell(val name: String?) : Cell
