/*
 * Row in a trainer profile list holding a category name and its details.
 */
package com.seltafen.fitness.profile

import com.seltafen.fitness.ui.cell.Cell

class TrainerCategoryCell(val name: String?, val details: String?) : Cell
