/*
 * Feeds one exercise result into the workout detail view model. A success writes the exercise into
 * viewModel.exerciseRefToExerciseMap and calls prepareList, while a failure pushes one failure
 * state to both cell streams. Each instance carries a single docRef, so the map gains entries one
 * at a time as results arrive, in whatever order they finish.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutType

/**
 * Observes one exercise fetch; docRef is the map key its result is stored under.
 */
internal class WorkoutExerciseFetchObserver(private val docRef: String, private val viewModel: WorkoutDetailViewModel, private val workout: Workout) : Observer<Resource<ExerciseWrap>> {

    override fun onChanged(res: Resource<ExerciseWrap>) {
        if (res.isSuccessful()) {
            // A successful result with null data still stores null under docRef.
            viewModel.exerciseRefToExerciseMap[docRef] = res.data()?.exercise
            // The list is rebuilt after every single exercise arrives, with the cardio flag from
            // the workout type.
            viewModel.prepareList(workout.type == WorkoutType.CARDIO.value)
        } else {
            // On failure, both the workout and assigned streams get the same error state.
            viewModel._workoutLiveData.postValue(viewModel.toFailureDataState(res.error()))
            // postValue allows this to run off the main thread; two failures posted in quick
            // succession can be delivered as a single value.
            viewModel._workoutAssignedLiveData.postValue(viewModel.toFailureDataState(res.error()))
        }
    }
}
