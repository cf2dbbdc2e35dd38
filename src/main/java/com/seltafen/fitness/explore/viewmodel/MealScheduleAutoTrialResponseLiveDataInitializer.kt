/*
 * Stateless factory for the meal scheduling auto-trial result holder. Each invoke returns an
 * independent MutableLiveData of Boolean events.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event

/**
 * Starts without a value, so observers react only to a Boolean posted after scheduling.
 */
internal object MealScheduleAutoTrialResponseLiveDataInitializer : () -> MutableLiveData<Event<Boolean>> {
    override fun invoke(): MutableLiveData<Event<Boolean>> {
        return MutableLiveData()
    }

}
