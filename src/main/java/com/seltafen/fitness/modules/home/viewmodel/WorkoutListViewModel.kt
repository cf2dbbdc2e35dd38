/*
 * Holds the latest successful workout aggregate from the repository and uses it to set each
 * workout cell's progress percent. updateList reads the value stored by getWorkoutAggregate, so it
 * changes nothing until that LiveData is observed and a successful resource arrives.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.WorkoutProgress

class WorkoutListViewModel(app: Application) : BaseScopeViewModel(app) {

    private val workoutAggregateLiveData = MutableLiveData<WorkoutAggregateWrap>()

    private val workoutAggregateWrap
        get() = workoutAggregateLiveData.value

    fun getWorkoutAggregate(): LiveData<WorkoutAggregateWrap> =
        Transformations.switchMap(AggregateRepository.observeWorkout()) { resource ->
            if (resource.isSuccessful) {
                // A failed resource leaves the previous value in place, so observers keep the last
                // good aggregate.
                workoutAggregateLiveData.value = resource.data() as WorkoutAggregateWrap
            }
            workoutAggregateLiveData
        }

    fun updateList(dayId: String, cells: List<WorkoutCell>) {
        workoutAggregateWrap?.let { workoutProgressMap ->
            cells.forEach { cell ->
                workoutProgressMap.map["$dayId:${cell.workout.workout?.id}"]?.let {
                    cell.workout.workoutProgressPercent = getExercisesProgress(it)
                } ?: run { cell.workout.workoutProgressPercent = 0.0 }
            }
        }
    }

    /**
     * For example, 3 completed of 12 exercises gives 25.0; a missing or zero exercise count gives
     * 0.0 instead of dividing by zero.
     */
    private fun getExercisesProgress(workoutProgress: WorkoutProgress): Double =
        (workoutProgress.completed?.toDouble() ?: 0.0).let {
            val total = workoutProgress.exerciseCount?.toDouble() ?: 0.0
            when {
                total == 0.0 -> 0.0
                else -> it / total * 100
            }
        }
}
