/*
 * Shows a list of Cell items through three adapter delegates: an add-set row wired to the
 * OnAddSetClickListener, an edit row, and a SaveTracksDelegate wired to the SaveListener. The
 * delegate manager picks the delegate for each cell.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement.SaveListener
import com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement.SaveTracksDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.OnAddSetClickListener
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.UserRepsAddDelegate
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.UserRepsEditDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class RepWeightEditAdapter(listener: OnAddSetClickListener, saveListener: SaveListener) :
    ListDelegationAdapter<List<Cell>>() {

    init {
        delegatesManager
            .addDelegate(UserRepsAddDelegate(listener))
            .addDelegate(UserRepsEditDelegate())
            .addDelegate(SaveTracksDelegate(saveListener))
    }

    /**
     * Replaces the whole list and redraws every row, with no diffing, so callers pass the complete
     * new list each time.
     */
    fun update(list: List<Cell>) {
        this.setItems(list)
        this.notifyDataSetChanged()
    }

}
