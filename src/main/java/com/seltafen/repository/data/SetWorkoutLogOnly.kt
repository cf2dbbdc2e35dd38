/*
 * Wraps a list of free-form log maps with no workout id.
 */
package com.seltafen.repository.data

data class SetWorkoutLogOnly(val log: List<HashMap<String, Any>>)
