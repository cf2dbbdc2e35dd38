/*
 * Stateless singleton factory for a BaseMiscWrap resource mediator. Every invoke builds a distinct
 * instance, so callers never share sources or values through it.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.MediatorLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.BaseMiscWrap

/**
 * Factory for a MediatorLiveData that starts with no value and no sources, so callers must add
 * sources before observers see anything.
 */
internal object HomeExploreBmrLiveDataInitializer : () -> MediatorLiveData<Resource<BaseMiscWrap>> {
    override fun invoke(): MediatorLiveData<Resource<BaseMiscWrap>> {
        return MediatorLiveData()
    }

}
