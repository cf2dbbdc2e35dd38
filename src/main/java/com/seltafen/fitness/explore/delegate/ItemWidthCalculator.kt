/*
 * Turns an image cell's grid settings into a pixel width. Horizontal grids subtract the gaps and
 * divide by a column count that may be fractional. Other directions divide by the whole column
 * count.
 */
package com.seltafen.fitness.explore.delegate

import com.seltafen.fitness.explore.cell.ExploreImageCell
import com.seltafen.repository.data.ExploreGridDirection
import kotlin.math.ceil

internal class ItemWidthCalculator(
    private val screenWidth: Int,
    private val edgeGap: Int,
    private val itemGap: Int
) : (ExploreImageCell) -> Int {

    override fun invoke(item: ExploreImageCell): Int {
        // A null gridColumns means 2.2 columns. Take a horizontal grid on a 1080 px screen with
        // edgeGap 36 and itemGap 24. A count of 2.2 takes the else branch: (1080 - 36 - 2*24) /
        // 2.2 = 452. A whole count of 3 gives (1080 - 72 - 48) / 3 = 320.
        val spanCount = item.gridColumns ?: 2.2f

        val imageWidth = when (item.gridDirection == ExploreGridDirection.HORIZONTAL) {
            true -> {
                val subtractEdgeSize = when {
                    item.gridColumns?.rem(1) == 0f -> (screenWidth - (2 * edgeGap) - (spanCount - 1) * itemGap).toDouble()
                    else -> (screenWidth - (edgeGap) - (ceil(spanCount).toInt() - 1) * itemGap).toDouble()
                }

                val widthForParent = subtractEdgeSize / spanCount
                widthForParent.toInt()
            }
            false -> {
                // The column count is truncated to an integer here. With the same sizes, 2.5
                // columns gives (1080 - 72 - 24) / 2 = 492.
                val subtractEdgeSize = screenWidth - (2 * edgeGap) - ((spanCount.toInt() - 1) * itemGap)
                val widthForParent = subtractEdgeSize / (spanCount.toInt())
                widthForParent
            }
        }
        return imageWidth
    }
}
