/*
 * Holds the assigned workout cells. A MediatorLiveData forwards nothing until a source is added,
 * and it listens to its sources only while it has active observers.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell

/**
 * Factory for an empty MediatorLiveData; each invoke returns a new instance with no sources and no
 * value.
 */
internal object WorkoutAssignedLiveDataFactory : () -> MediatorLiveData<DataState<List<Cell>>> {
    override fun invoke(): MediatorLiveData<DataState<List<Cell>>> = MediatorLiveData()
}
