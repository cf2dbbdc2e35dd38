/*
 * Feeds the mark-complete screen's day-wise fields from one of three sources: the fetched workout
 * aggregate, the view model's cached per-workout progress, or defaults. A successful resource
 * supplies the entry for the current day and this workout. Otherwise the cached dayWise is used.
 * With neither, setDayWise runs with no arguments.
 */
package com.seltafen.fitness.ui.workout.workoutmarkcomplete

import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.data.Workout

internal class MarkCompleteAggregateObserver(
    private val workout: Workout,
    private val fragment: WorkoutMarkCompleteFragment
) : Observer<Resource<WorkoutAggregateWrap>> {

    override fun onChanged(resource: Resource<WorkoutAggregateWrap>) {
        // Only isSuccessful picks the branch. A successful resource with null data or a null map
        // reaches the default setDayWise() below, not the cached fallback.
        if (resource.isSuccessful) {

            // Progress is keyed by "dayId:workoutId", e.g. day "d3" and workout "w7" give "d3:w7".
            val workoutProgress =
                resource.data()?.map?.get("${fragment.workoutDetailViewModel.dayId}:${workout.id}")

            if (workoutProgress != null) {

                // The fields are passed by position, so their order must match setDayWise's
                // parameter list.
                fragment.setDayWise(
                    workoutProgress.startTime,
                    workoutProgress.cals,
                    workoutProgress.max_hr,
                    workoutProgress.min_hr,
                    workoutProgress.avg_hr,
                    workoutProgress.feedback,
                    workoutProgress.notes,
                    workoutProgress.duration
                )
            } else {
                // No entry for this day and workout, so setDayWise runs with its defaults.
                fragment.setDayWise()
            }
        } else if (fragment.workoutDetailViewModel.getWorkOutWiseProgress() != null) {
            // When loading did not succeed, cached per-workout progress is used; if its dayWise is
            // null, nothing is set.
            fragment.workoutDetailViewModel.getWorkOutWiseProgress()?.dayWise?.let {
                fragment.setDayWise(
                    it.start_time,
                    it.cals,
                    it.max_hr,
                    it.min_hr,
                    it.avg_hr,
                    it.feedback,
                    it.notes,
                    it.duration
                )
            }
        } else {
            // Reached only when loading did not succeed and no cached per-workout progress exists.
            fragment.setDayWise()
        }

    }
}
