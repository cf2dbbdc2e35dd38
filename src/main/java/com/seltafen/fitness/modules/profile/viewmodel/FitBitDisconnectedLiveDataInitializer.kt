/*
 * A shared no-argument factory for the Fitbit-disconnected event holder of Boolean events.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Event

/**
 * Each call returns a new empty MutableLiveData, so callers never share an instance.
 */
internal object FitBitDisconnectedLiveDataInitializer : () -> MutableLiveData<Event<Boolean>> {
    /**
     * No value is set, so observers get nothing until the first event is posted.
     */
    override fun invoke(): MutableLiveData<Event<Boolean>> = MutableLiveData<Event<Boolean>>()
}
