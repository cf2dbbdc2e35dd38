/*
 * Shows photo cells through one delegate. Its click and delete events are forwarded by position to
 * the caller's ItemButtonClick.
 */
package com.seltafen.fitness.ui.onboarding.adapter

import com.seltafen.fitness.modules.profile.onboarding.view.delegate.PhotoDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class PhotosAdapter(private val itemClick: ItemButtonClick) : ListDelegationAdapter<List<Cell>>() {


    init {
        delegatesManager.addDelegate(PhotoDelegate(onClick = { itemClick.onItemClick(it) }, onPhotoDelete = { itemClick.onPhotoDelete(it) }))
    }

    interface ItemButtonClick {
        fun onItemClick(position: Int)
        fun onPhotoDelete(position: Int)
    }

    /**
     * Replaces the list and redraws all rows at once, since no per-item change is reported.
     */
    fun setData(onBoardingPhotoList: MutableList<Cell>) {
        setItems(onBoardingPhotoList)
        notifyDataSetChanged()
    }
}
