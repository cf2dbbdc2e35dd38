/*
 * Draws measurement cells in a grid through one delegate. The cell width is fixed when the adapter
 * is built, so a new width needs a new adapter. setData replaces the list and refreshes it.
 */
package com.seltafen.fitness.ui.checkin.adapter

import com.seltafen.fitness.modules.checkin.delegate.CheckInMeasurementCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.delegates.checkInMeasurementDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class MeasurementGridAdapter(width: Int) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager.addDelegate(checkInMeasurementDelegate(width))
    }

    @Suppress("UNCHECKED_CAST")
    fun setData(measurementList: List<CheckInMeasurementCell>) {
        setItems(measurementList)
        notifyDataSetChanged()
    }
}
