/*
 * Stateless factory that can back a lazy delegate. It produces the MutableLiveData through which
 * meal plan detail DataState values travel, each wrapped in an Event.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.explorehome.ExploreMealPlanResponse

/**
 * Creates the live data for the meal plan detail response
 */
internal object MealPlanDetailResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<ExploreMealPlanResponse>>> {
    /**
     * Each call yields a new instance with no initial value, so observers never receive stale
     * detail data.
     */
    override fun invoke(): MutableLiveData<Event<DataState<ExploreMealPlanResponse>>> {
        return MutableLiveData()
    }

}
