/*
 * Stateless factory for the holder that carries schedule-program DataState results for meal plan
 * scheduling. The program and meal schedule factories use the same response type, but each one
 * builds its own holder.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse

/**
 * Creates the live data for the schedule meal plan response
 */
internal object MealPlanScheduleResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>> {
    /**
     * A new holder starts empty, and wrapping each state in Event lets observers treat it as a
     * one-time result.
     */
    override fun invoke(): MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>> {
        return MutableLiveData()
    }

}
