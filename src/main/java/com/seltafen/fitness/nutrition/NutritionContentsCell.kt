/*
 * Cell data holding a single mutable Macros value.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.Macros

class NutritionContentsCell(var macros: Macros) : Cell
