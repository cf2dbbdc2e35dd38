/*
 * Stateless factory for the meal schedule user-profile mediator, typed to carry Boolean events.
 * Each invoke yields a separate mediator with its own set of sources.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MediatorLiveData

import com.seltafen.fitness.support.common.Event

/**
 * Creates the live data for the user profile
 */
internal object MealScheduleUserProfileLiveDataInitializer : () -> MediatorLiveData<Event<Boolean>> {
    /**
     * Empty MediatorLiveData, so nothing is emitted until a source is added and delivers a value.
     */
    override fun invoke(): MediatorLiveData<Event<Boolean>> {
        return MediatorLiveData()
    }

}
