/*
 * Immutable cell data holding a key, a tag value and an appEnabled flag.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class CategoryPickCell(val key: String, val tagValue: String, val appEnabled: Boolean) : Cell
