@file:JvmName("WorkoutKt")

package com.seltafen.repository.data

/**
 * durationV2 takes precedence and is truncated toward zero by toInt(); the legacy duration is used
 * only when it is null, and 0 when both are.
 */
fun CardioWorkout.duration(): Int{
    return  durationV2?.toInt() ?: duration ?: 0
}

/**
 * Returns a new record built from the whole log when that log beats the compared field, otherwise
 * this unchanged; a tie keeps the current record.
 */
fun ExerciseMax.max(type: String?, log: WorkoutLog) : ExerciseMax{
    return  when(type){
        ExerciseType.DURATION.value ->{
            if(maxDuration < log.duration)
                ExerciseMax(log.duration,log.value,log.weight)
            else
                this

        }
        ExerciseType.REPS_W_WEIGHT.value ->{
            if(maxWeight < log.weight)
                ExerciseMax(log.duration,log.value,log.weight)
            else
                this
        }
        else ->{
            // Any type other than DURATION or REPS_W_WEIGHT, including null, compares reps.
            if(maxReps < log.value)
                ExerciseMax(log.duration,log.value,log.weight)
            else
                this
        }
    }

}
