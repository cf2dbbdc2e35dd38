/*
 * Stateless factory for the program scheduling result holder, typed as
 * ExploreScheduleProgramResponse DataState values in Event wrappers. It shares that response type
 * with the meal plan factories but never shares an instance with them.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse

/**
 * Schedule program response
 */
internal object ProgramScheduleProgramResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>> {
    /**
     * A fresh holder per call, starting empty, so the program scheduling result is delivered only
     * after a post.
     */
    override fun invoke(): MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>> {
        return MutableLiveData()
    }

}
