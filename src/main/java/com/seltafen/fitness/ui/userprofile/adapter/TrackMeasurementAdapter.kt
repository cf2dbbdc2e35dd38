/*
 * Sets up a list adapter for the track measurement screen that registers two view delegates,
 * passing the SaveListener to the second, and then shows the cells it is given.
 */
package com.seltafen.fitness.ui.userprofile.adapter

import com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement.SaveListener
import com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement.SaveTracksDelegate
import com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement.TrackMeasurementItemDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * Adapter class for Track Measurement Screen
 */
class TrackMeasurementAdapter(saveListener: SaveListener, modelList: List<Cell>) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        // The delegates manager checks delegates in the order they were added, so a cell that both
        // accept is drawn by this first one.
        delegatesManager.addDelegate(TrackMeasurementItemDelegate())
        delegatesManager.addDelegate(SaveTracksDelegate(saveListener))
        items = modelList
    }
}
