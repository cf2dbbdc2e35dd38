/*
 * Computes the pixel width of one explore grid cell from the screen width, the edge and item gaps,
 * and the cell's column count, which defaults to 2.2 when unset.
 */
package com.seltafen.fitness.explore.delegate

import com.seltafen.fitness.explore.cell.ExploreTextOverImageCell
import com.seltafen.repository.data.ExploreGridDirection
import kotlin.math.ceil

internal class ExploreGridWidth(private val screenWidth: Int,
                                private val edgeGap: Int,
                                private val itemGap: Int) : ((ExploreTextOverImageCell) -> Int) {

    override fun invoke(item: ExploreTextOverImageCell): Int {
        val countHalf = item.gridColumns ?: 2.2f
        val maxItemInOneBanner = ceil(countHalf)
        // Non-horizontal grids truncate the count to an integer and use integer division, e.g. 2
        // columns on a 1080 screen with gaps 30 and 20 give (1080 - (60 + 20)) / 2 = 500.
        return if (item.gridDirection == ExploreGridDirection.HORIZONTAL) {
            // Whole column counts subtract both edge gaps, e.g. 3 columns on 1080 with gaps 30 and
            // 20 give (1020 - 40) / 3 = 326. A null count fails this test and takes the fractional
            // branch.
            if (item.gridColumns?.rem(1F) == 0F) {
                val containerWidth = (screenWidth - edgeGap * 2) - ((item.gridColumns?.minus(1)
                        ?: 0f) * itemGap)
                (containerWidth / countHalf).toInt()
            } else {
                // Fractional counts subtract only one edge gap plus the gaps for the rounded-up
                // count, e.g. 2.2 gives (1080 - 30 - 2 * 20) / 2.2 = 459.
                val containerWidth = screenWidth - edgeGap - (((maxItemInOneBanner.toInt() - 1)) * itemGap)
                (containerWidth / countHalf).toInt()
            }
        } else {
            (screenWidth - (edgeGap * 2 + ((countHalf.toInt() - 1) * itemGap))) / countHalf.toInt()
        }
    }
}
