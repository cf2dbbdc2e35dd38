/*
 * Row carrying a trainer's designation and description, both of which may be null.
 */
package com.seltafen.fitness.profile

import com.seltafen.fitness.ui.cell.Cell

class TrainerHeaderCell(val designation: String?, val description: String?) : Cell
