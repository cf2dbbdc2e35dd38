package com.seltafen.fitness.support.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Use case whose [execute] starts the work and posts the outcome to [result]; callers observe
 * [resultLiveData].
 */
abstract class MediatorUseCase<in P, R> {
    /**
     * Subclasses post results here; callers see it read-only through resultLiveData.
     */
    protected val result = MediatorLiveData<Resource<R>>()

    /**
     * Keeps the property getter from clashing with getResultLiveData() on the JVM.
     */
    @get:JvmName("resultLiveDataProperty")
    val resultLiveData: LiveData<Resource<R>>
        get() = result

    fun getResultLiveData(): LiveData<Resource<R>> = result

    abstract fun execute(parameters: P)
}
