/*
 * Shared single-instance observer for exercise resources; observing with it keeps the source
 * active while each value is dropped.
 */
package com.seltafen.fitness.ui.workout

import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ExerciseWrap

/**
 * Observer that ignores every Resource<ExerciseWrap> emission, including null.
 */
internal object LiveWorkoutExercisesNoOpObserver : Observer<Resource<ExerciseWrap>> {
    override fun onChanged(it: Resource<ExerciseWrap>?) {
    }
}
