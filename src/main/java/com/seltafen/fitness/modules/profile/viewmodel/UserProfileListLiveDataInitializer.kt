/*
 * Zero-argument factory for a MediatorLiveData whose values are DataState-wrapped cell lists;
 * observers see nothing until that first source emits.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell

/**
 * Returns a new MediatorLiveData per call; sources must be added by the caller before it emits.
 */
internal object UserProfileListLiveDataInitializer : () -> MediatorLiveData<DataState<List<Cell>>> {
    override fun invoke(): MediatorLiveData<DataState<List<Cell>>> = MediatorLiveData<DataState<List<Cell>>>()
}
