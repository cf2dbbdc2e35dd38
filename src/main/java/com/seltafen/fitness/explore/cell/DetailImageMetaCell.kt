/*
 * Holds an image reference of any type, optional text and a source string.
 */
package com.seltafen.fitness.explore.cell

import com.seltafen.fitness.ui.cell.Cell

class DetailImageMetaCell(var imageUrl: Any? = null, var text: CharSequence? = null, var source: String? = null) :
    Cell
