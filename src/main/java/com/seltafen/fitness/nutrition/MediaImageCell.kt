/*
 * Like MediaCell without a video URL: a mutable nullable image URL and an isLowRes flag.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class MediaImageCell(var imageUrl: String?, val isLowRes: Boolean = false) : Cell
