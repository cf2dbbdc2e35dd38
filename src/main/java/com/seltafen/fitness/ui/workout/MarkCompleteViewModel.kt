/*
 * Records the finish of a workout. setUp stores the workout and day id and calls initDayWise, and
 * it should run first because markWorkoutComplete builds workoutId from those values.
 * markWorkoutComplete fills the day-wise record in WorkoutDayWiseRepository.localCopy with
 * duration, feedback, counts, calories, heart rate, times, plan, source and notes, then calls
 * saveState. workoutAggregateObserver passes through the repository's aggregate LiveData, cast to
 * the aggregate type.
 */
package com.seltafen.fitness.ui.workout

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp
import java.util.Date

class MarkCompleteViewModel(app: Application, private val appPreference: AppPreference) :
    BaseWorkoutViewModel(app, appPreference) {

    private val weekWrapLiveData: MutableLiveData<WeekWrap> = MutableLiveData()

    fun setUp(wo: Workout, dayId: String?) {
        this.workout = wo
        this.dayId = dayId
        initDayWise(wo)
    }

    @Suppress("UNCHECKED_CAST")
    fun workoutAggregateObserver(): LiveData<Resource<WorkoutAggregateWrap>> =
        AggregateRepository.observeWorkout() as LiveData<Resource<WorkoutAggregateWrap>>

    fun markWorkoutComplete(
        workoutDuration: Int,
        feedBackSelected: Int,
        totalExercisesCount: Int,
        cals: Int?,
        minHr: Int?,
        maxHr: Int?,
        avgHr: Int?,
        type: String,
        source: String,
        feedBackReview: String
    ) {
        // If localCopy or its dayWise is null, every assignment below is skipped, and saveState is
        // still called.
        val wrap = WorkoutDayWiseRepository.localCopy

        wrap?.dayWise?.duration = workoutDuration
        wrap?.dayWise?.feedback = feedBackSelected
        // exCount and completed both get totalExercisesCount, so the record counts every exercise
        // as completed.
        wrap?.dayWise?.exCount = totalExercisesCount
        wrap?.dayWise?.completed = totalExercisesCount
        // Null calorie and heart-rate values are stored as 0.
        wrap?.dayWise?.cals = cals ?: 0
        wrap?.dayWise?.min_hr = minHr ?: 0
        wrap?.dayWise?.max_hr = maxHr ?: 0
        wrap?.dayWise?.avg_hr = avgHr ?: 0
        wrap?.dayWise?.is_complete = true
        wrap?.dayWise?.date = Timestamp(Date())
        wrap?.dayWise?.notes = feedBackReview

        // Adds the duration to start_time, e.g. a start of 1000 s and a duration of 1800 give 2800
        // s, which becomes a Date of 2,800,000 ms. Without a start_time, the current time in
        // seconds is used.
        val startTimeSeconds =
            wrap?.dayWise?.start_time?.seconds?.plus(workoutDuration.toLong())
                ?: (System.currentTimeMillis() / 1000)

        wrap?.dayWise?.end_time = Timestamp(Date(startTimeSeconds.times(1000)))
        wrap?.dayWise?.type = type

        // "free" is stored as the plan id when there is no active plan.
        val planId = PlanRepository.getActivePlan()?.id ?: "free"

        // Stored as "dayId:workoutId"; a null part appears as the text "null".
        wrap?.dayWise?.workoutId = "$dayId:${workout?.id}"

        wrap?.dayWise?.plan_id = planId

        wrap?.dayWise?.source = source
        wrap?.dayWise?.type = HomeDataUtils.WorkoutTypes.WORKOUT.value

        saveState()

    }

    class PrefViewModelFactory(
        private val mApplication: Application,
        private val appPreference: AppPreference
    ) : ViewModelProvider.Factory {
        /**
         * Always builds a MarkCompleteViewModel, whatever class is requested, so it must only be
         * used for that class.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return MarkCompleteViewModel(mApplication, appPreference) as T
        }
    }
}
