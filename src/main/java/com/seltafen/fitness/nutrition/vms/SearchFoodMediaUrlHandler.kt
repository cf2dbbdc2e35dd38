/*
 * Handles a resolved media url for a searched food. The media type, fixed at construction, decides
 * whether the url is a video, which is passed to FoodDetailViewModel, or an image, which is
 * prepended to the given list in place.
 */
package com.seltafen.fitness.nutrition.vms

import com.seltafen.fitness.nutrition.DummyCell
import com.seltafen.fitness.nutrition.MediaImageCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.repository.data.Media

internal class SearchFoodMediaUrlHandler(
    private val media: Media,
    private val viewModel: FoodDetailViewModel,
    private val list: ArrayList<Cell>
) : (String?) -> Unit {
    /**
     * When there is no usable url, a placeholder cell is inserted at the top instead of media.
     */
    override fun invoke(url: String?) {
        // Image media is shown directly; any other media url is treated as a video
        val isImage = media.type == MediaEnums.IMAGE.value
        // A video url goes to checkForVideo and adds no cell here; an image url puts an image cell
        // at the top.
        val videoUrl = if (isImage) null else url
        val imageUrl = if (isImage) url else null
        // Example: image-type media with a null url adds a DummyCell at index 0, pushing existing
        // cells down by one.
        if (!videoUrl.isNullOrEmpty()) {
            viewModel.checkForVideo(videoUrl)
        } else if (!imageUrl.isNullOrEmpty()) {
            list.add(0, MediaImageCell(imageUrl, true))
        } else {
            list.add(0, DummyCell())
        }
    }
}
