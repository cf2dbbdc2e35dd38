/*
 * Stateless singleton whose invoke builds the MutableLiveData for meal schedule detail results.
 * Because it is an object, it can be passed wherever a zero-argument factory of that holder type
 * is expected.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.explorehome.ExploreMealScheduleResponse

/**
 * Creates the live data for the meal schedule detail response
 */
internal object MealScheduleDetailResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<ExploreMealScheduleResponse>>> {
    /**
     * Each invoke builds a separate empty holder, so screens sharing this factory never share
     * detail state.
     */
    override fun invoke(): MutableLiveData<Event<DataState<ExploreMealScheduleResponse>>> {
        return MutableLiveData()
    }

}
