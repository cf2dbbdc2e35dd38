/*
 * Zero-argument factory for a MediatorLiveData carrying a DataState of Boolean; as a function
 * object it can be passed wherever a () -> MediatorLiveData is expected.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.model.DataState

/**
 * Each call builds a fresh MediatorLiveData with no sources and no value yet.
 */
internal object UserProfilePackLiveDataInitializer : () -> MediatorLiveData<DataState<Boolean>> {
    override fun invoke(): MediatorLiveData<DataState<Boolean>> = MediatorLiveData<DataState<Boolean>>()
}
