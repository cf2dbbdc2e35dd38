package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Like [MediatorUseCase], but each outcome is wrapped in an [Event] so it is handled once.
 */
abstract class MediatorEventUseCase<in P, R> {
    /**
     * Subclasses post Event-wrapped results here; observers see it read-only through
     * resultLiveData.
     */
    protected val result = MediatorLiveData<Event<Resource<R>>>()

    /**
     * Keeps the property getter from clashing with getResultLiveData() on the JVM.
     */
    @get:JvmName("resultLiveDataProperty")
    val resultLiveData: LiveData<Event<Resource<R>>>
        get() = result

    fun getResultLiveData(): LiveData<Event<Resource<R>>> = result

    abstract fun execute(parameters: P)
}
