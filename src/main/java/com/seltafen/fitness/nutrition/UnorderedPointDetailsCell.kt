/*
 * Carries one details string for a single unordered-point row.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class UnorderedPointDetailsCell(val details:String) : Cell {
}
