/*
 * A shared no-argument factory for the profile settings holder, whose values wrap a DataState cell
 * list in an Event.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell

/**
 * Creates a new empty MediatorLiveData of Event-wrapped states per invoke; nothing is emitted
 * until a value or source is set.
 */
internal object ProfileSettingListLiveDataInitializer :
    Function0<MediatorLiveData<Event<DataState<List<Cell>>>>> {
    override fun invoke(): MediatorLiveData<Event<DataState<List<Cell>>>> {
        // Wrapping each state in an Event lets one emission be marked as handled apart from the
        // next.
        return MediatorLiveData()
    }
}
