/*
 * Carries a video URL string as a Cell; the string is not checked here.
 */
package com.seltafen.fitness.ui.cell.layoutCells

import com.seltafen.fitness.ui.cell.Cell

class VideoPlayerCell(val videoUrl: String) : Cell
