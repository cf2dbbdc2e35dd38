/*
 * Declares the callbacks that detail list cells raise to their host. onCheckIn and
 * onCellEditClicked do nothing by default, so implementers must supply only the other four.
 */
package com.seltafen.fitness.ui.progress.adapter

import android.view.View
import com.seltafen.fitness.modules.checkin.models.CheckInDetailModel
import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment

/**
 * Callbacks raised by the cells of a detail list to their host.
 */

interface DetailCellListener {

    fun getFragment(): BaseFragment<*>
    fun onCellClicked(position: Int, parentPosition: Int, view: View)

    fun onCheckIn(checkInModel: CheckInHeaderModel) {

    }

    fun onCellEditClicked(checkInModel: CheckInDetailModel) {
    }

    fun onLastItemLoaded(cell: Cell)

    fun onImageLoadCompleted()
}
