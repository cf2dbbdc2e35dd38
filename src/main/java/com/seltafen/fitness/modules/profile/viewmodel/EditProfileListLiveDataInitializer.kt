/*
 * A shared no-argument factory for the edit-profile holder of a DataState cell list.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell

/**
 * Supplies a new empty MediatorLiveData on every call.
 */
internal object EditProfileListLiveDataInitializer : () -> MediatorLiveData<DataState<List<Cell>>> {
    override fun invoke(): MediatorLiveData<DataState<List<Cell>>> {
        // The mediator has no sources yet, so it emits only after a source is added or a value
        // set.
        return MediatorLiveData()
    }
}
