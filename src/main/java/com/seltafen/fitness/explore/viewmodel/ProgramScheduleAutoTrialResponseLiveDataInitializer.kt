/*
 * Stateless factory for the program auto-trial result holder. Each invoke creates an independent
 * MutableLiveData of Boolean events, matching the meal schedule counterpart.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event

/**
 * Creates the live data for the auto trial program response
 */
internal object ProgramScheduleAutoTrialResponseLiveDataInitializer : () -> MutableLiveData<Event<Boolean>> {
    /**
     * Empty until posted, so observers see no Boolean before a trial-scheduling result arrives.
     */
    override fun invoke(): MutableLiveData<Event<Boolean>> {
        return MutableLiveData()
    }

}
