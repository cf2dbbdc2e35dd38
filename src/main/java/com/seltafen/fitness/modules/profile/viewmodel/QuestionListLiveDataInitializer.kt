/*
 * A shared no-argument factory for the question list holder of a DataState cell list.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell

/**
 * Supplies a fresh, valueless MediatorLiveData each time it is invoked; observers see nothing
 * until a source or value is added.
 */
internal object QuestionListLiveDataInitializer :
    Function0<MediatorLiveData<DataState<List<Cell>>>> {
    override fun invoke(): MediatorLiveData<DataState<List<Cell>>> {
        // Each call makes a separate mediator, so sources added to one never feed another.
        return MediatorLiveData()
    }
}
