/*
 * Stateless factory for the program schedule user-profile mediator of Boolean events. Each invoke
 * returns a separate mediator, so sources added to one never feed another.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MediatorLiveData

import com.seltafen.fitness.support.common.Event

/**
 * Creates the live data for the user profile
 */
internal object ProgramScheduleUserProfileLiveDataInitializer : () -> MediatorLiveData<Event<Boolean>> {
    /**
     * Empty MediatorLiveData, so it emits nothing until a source is added and produces a value.
     */
    override fun invoke(): MediatorLiveData<Event<Boolean>> {
        return MediatorLiveData()
    }

}
