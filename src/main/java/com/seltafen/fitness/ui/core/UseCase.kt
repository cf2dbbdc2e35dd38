/*
 * Runs a subclass's task on one fixed thread pool shared by every UseCase and delivers its value
 * or exception to LiveData as a Resource. executeNow runs the same task on the caller's thread
 * instead. Subclasses supply only task.
 */
package com.seltafen.fitness.ui.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import timber.log.Timber

/**
 * All UseCase instances share one pool of this size, for example 8 threads on an 8-core
 * device.
 */
private val NUMBER_OF_THREADS = Runtime.getRuntime().availableProcessors()

private val SHARED_TASK_SCHEDULER: ExecutorService = Executors.newFixedThreadPool(NUMBER_OF_THREADS)

abstract class UseCase<in P, R> {
    private val taskScheduler: ExecutorService = SHARED_TASK_SCHEDULER

    protected abstract fun task(parameters: P): R

    // If the pool refuses the job, the outer catch still posts a Resource holding the exception,
    // so the observer is always answered.
    fun execute(parameter: P, result: MutableLiveData<Resource<R>>) {
        try {
            taskScheduler.execute {
                try {
                    // postValue is needed because this runs on a pool thread, not the main thread.
                    result.postValue(Resource(task(parameter)))
                } catch (exception: Exception) {
                    Timber.e(exception)
                    result.postValue(Resource(exception))
                }
            }
        } catch (exception: Exception) {
            Timber.d(exception)
            result.postValue(Resource(exception))
        }
    }

    // The returned LiveData starts empty and gets its value only after the task finishes.
    fun execute(parameter: P): LiveData<Resource<R>> {
        val result = MutableLiveData<Resource<R>>()
        execute(parameter, result)
        return result
    }

    fun executeNow(parameters: P): Resource<R> {
        return try {
            Resource(task(parameters))
        } catch (exception: Exception) {
            Resource(exception)
        }
    }
}
