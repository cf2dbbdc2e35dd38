/*
 * Pushes an upload's progress into the check-in list. It scans every detail cell's photos for one
 * whose key and identifier form the uploaded file name and stores the mapped loading flag on the
 * photo model. Then, on the main dispatcher, it asks the matching row's nested image list to
 * redraw that single item. The outer index x is both the cell index and the outer RecyclerView
 * layout position, while y is both the photo index and the inner adapter position.
 */
package com.seltafen.fitness.ui.checkin.view

import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.modules.checkin.delegate.CheckInHeaderCell
import com.seltafen.fitness.support.common.FileUploadData
import com.seltafen.fitness.ui.checkin.adapter.delegates.CheckInLoadingData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Updates the loading state of every photo matching the given upload data
 */
internal class CheckInPhotoLoadingUpdateBlock(
    private val fragment: CheckInDetailFragment,
    private val uploadData: FileUploadData
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Cell positions here are used as layout positions below, so the list order must match the
        // adapter order.
        for (x in 0 until fragment.cellList.size) {
            // Any cell other than a header is cast to CheckInDetailCell; another cell type here
            // would throw ClassCastException.
            if (fragment.cellList[x] !is CheckInHeaderCell) {
                val cell = (fragment.cellList[x] as CheckInDetailCell).checkInDetail
                for (y in 0 until cell.photos.size) {
                    // A photo matches when "<imageType key>_<identifier>" equals the uploaded file
                    // name, for example key "front" and identifier "12" match "front_12". Every
                    // matching photo is updated, not just the first.
                    if ("${cell.photos[y].imageType.key}_${cell.photos[y].identifier}" == uploadData.fileName) {
                        // changeState is called once per match, so the mapping from upload state
                        // to loading flag runs again for each matching photo.
                        val changedState = fragment.changeState(uploadData.uploadState)
                        // The model state is set off the main thread so later rebinds show it even
                        // when the view holder is not on screen.
                        cell.photos[y].isLoading = changedState
                        // The refresh is launched in the given scope, so a cancelled scope drops
                        // the view refresh, but the model flag is already set by then.
                        scope.launch(Dispatchers.Main) {
                            // Only a bound, visible holder is refreshed; the null-safe calls make
                            // off-screen rows a no-op, and the payload asks for a partial rebind.
                            fragment.requireView().findViewById<RecyclerView>(R.id.rv_check_in)
                                .findViewHolderForLayoutPosition(x)?.itemView
                                ?.findViewById<RecyclerView>(com.phytgurl.app.R.id.rv_images)?.adapter?.notifyItemChanged(
                                y,
                                CheckInLoadingData(changedState)
                            )

                        }
                    }
                }
            }
        }
    }
}
