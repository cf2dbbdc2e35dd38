/*
 * Wraps a PhotoDataWrap so it can be listed as a Cell, with data-class equality.
 */
package com.seltafen.fitness.vms

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.PhotoDataWrap

data class PhotoDataWrapCell(val wrap: PhotoDataWrap) : Cell
