/*
 * Open base for explore cells; isAllMode defaults to false and stays mutable.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

open class ExploreCell(var isAllMode: Boolean = false) : Cell
