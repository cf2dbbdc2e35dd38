/*
 * Computes one grid item's pixel width by subtracting edge and item gaps from the screen width and
 * dividing by the column count, which defaults to 2.2.
 */
package com.seltafen.fitness.explore.delegate

import com.seltafen.fitness.explore.cell.ExploreTextBelowImageCell
import com.seltafen.repository.data.ExploreGridDirection
import kotlin.math.ceil

/**
 * Calculates container width based on grid columns
 */
internal class ContainerWidthCalculator(
    private val screenWidth: Int,
    private val edgeGap: Int,
    private val itemGap: Int
) {

    operator fun invoke(item: ExploreTextBelowImageCell): Int {
        val columns = item.gridColumns ?: 2.2f
        return if (item.gridDirection == ExploreGridDirection.HORIZONTAL) {
            val width = item.gridColumns?.let {
                // Whole column counts reserve both edge gaps. For example, screen 1080, edge 16,
                // gap 8 and 3 columns give (1080-32-16)/3 = 344.
                if (it % 1f == 0f) {
                    (screenWidth - (edgeGap * 2) - (columns - 1f) * itemGap).toDouble()
                } else {
                    // Fractional counts reserve one edge gap only. For example, 2.5 columns rounds
                    // up to 3, giving 1080-16-16 = 1048, and 1048/2.5 = 419.
                    val wholeNumber = ceil(columns).toInt()
                    val singleWidth = screenWidth - edgeGap - (wholeNumber - 1) * itemGap
                    singleWidth.toDouble()
                }
            } ?: kotlin.run {
                val wholeNumber = ceil(columns).toInt()
                val singleWidth = screenWidth - edgeGap - (wholeNumber - 1) * itemGap
                singleWidth.toDouble()
            }
            (width / columns).toInt()
        } else {
            // Vertical grids truncate the column count to Int and use integer division, so 2.2
            // columns act as 2.
            val singleWidth = screenWidth - (edgeGap * 2) - itemGap * (columns.toInt() - 1)
            singleWidth / columns.toInt()
        }
    }
}
