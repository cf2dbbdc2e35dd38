/*
 * Shows check-in photo cells using one image delegate, which is built from the source, listener,
 * width and corner radius given to the constructor. No delegate exists until setData runs, so
 * setData must come before any row is bound.
 */
package com.seltafen.fitness.ui.checkin.adapter

import com.seltafen.fitness.modules.checkin.delegate.CheckInPhotoCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.delegates.CheckInImageDelegate
import com.seltafen.fitness.ui.checkin.adapter.delegates.CheckInImageSource
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class CheckInPhotosAdapter(
    private val imageSource: CheckInImageSource,
    private val listener: DetailCellListener,
    private val width: Int,
    private val cornerRadius: Int
) :
    ListDelegationAdapter<List<Cell>>() {

    @Suppress("UNCHECKED_CAST")
    fun setData(progressImagesList: List<CheckInPhotoCell>) {
        // The delegate is registered here rather than in an init block, so the adapter has nothing
        // to bind its rows with until this method has been called.
        delegatesManager.addDelegate(
            CheckInImageDelegate(
                imageSource,
                listener,
                width,
                cornerRadius
            )
        )
        // The list is not refreshed here, so the caller decides when the RecyclerView redraws.
        setItems(progressImagesList)
    }
}
