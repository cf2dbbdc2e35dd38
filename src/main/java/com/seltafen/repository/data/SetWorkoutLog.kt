/*
 * Pairs a workout id with a free-form log map for it.
 */
package com.seltafen.repository.data

data class SetWorkoutLog(val workoutId: String, val log: HashMap<String, Any>)
