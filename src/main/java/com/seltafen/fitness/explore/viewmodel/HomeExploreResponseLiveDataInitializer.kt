/*
 * Stateless factory for the MutableLiveData that carries explore-home response states wrapped in
 * Event. The object keeps nothing between calls, so it can back several lazy properties.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.explorehome.ExploreHomeResponse

/**
 * Each invoke returns a fresh, empty holder, so observers get nothing until a response state is
 * posted.
 */
internal object HomeExploreResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<ExploreHomeResponse>>> {
    override fun invoke(): MutableLiveData<Event<DataState<ExploreHomeResponse>>> {
        return MutableLiveData()
    }
}
