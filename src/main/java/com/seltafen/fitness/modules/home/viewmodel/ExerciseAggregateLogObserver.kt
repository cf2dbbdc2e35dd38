/*
 * Observes exercise aggregate results only to write them to the log through dump, with no change
 * to any state.
 */
package com.seltafen.fitness.modules.home.viewmodel

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.utils.dump
import com.seltafen.repository.components.ExerciseAggregateWrap

/**
 * One shared instance with no fields, so every source it is attached to ends up in the same
 * callback.
 */
internal object ExerciseAggregateLogObserver :
    Observer<Resource<ExerciseAggregateWrap>> {
    /**
     * Only logs the result: the map on success, the error otherwise; a null wrap logs "null".
     */
    override fun onChanged(resource: Resource<ExerciseAggregateWrap>) {
        if (resource.isSuccessful()) {
            val wrap = resource.data()
            wrap?.map.toString().dump()
        } else
            resource.error().toString().dump()

    }
}
