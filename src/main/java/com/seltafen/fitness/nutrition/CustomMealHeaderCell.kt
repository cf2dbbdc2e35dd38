/*
 * Header cell with fixed header text and an optional, mutable desc.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class CustomMealHeaderCell(val header: String, var desc: String = "") : Cell
