/*
 * Cell data with mutable, nullable image and video URLs plus an isLowRes flag.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class MediaCell(var imageUrl: String?, var videoUrl: String?, val isLowRes: Boolean = false) :
        Cell
