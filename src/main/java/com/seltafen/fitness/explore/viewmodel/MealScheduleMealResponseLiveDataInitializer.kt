/*
 * Factory for the holder of meal-schedule results, typed as ExploreScheduleProgramResponse states
 * in Event wrappers. The object keeps no state of its own, so one instance serves every caller.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse

/**
 * Creates the live data for the schedule meal response
 */
internal object MealScheduleMealResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>> {
    /**
     * A fresh empty holder per call, so the schedule result is only seen once something is posted.
     */
    override fun invoke(): MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>> {
        return MutableLiveData()
    }

}
