/*
 * Stateless factory for the holder of program schedule detail results, typed as
 * ExploreScheduleResponse DataState values wrapped in Event. The object can be handed directly to
 * a lazy delegate.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.explorehome.ExploreScheduleResponse

/**
 * Schedule details response
 */
internal object ProgramScheduleDetailResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<ExploreScheduleResponse>>> {
    /**
     * Each invoke returns a new instance with no value, so no stale schedule detail reaches
     * observers.
     */
    override fun invoke(): MutableLiveData<Event<DataState<ExploreScheduleResponse>>> {
        return MutableLiveData()
    }

}
