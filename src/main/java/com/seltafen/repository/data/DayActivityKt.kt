@file:JvmName("DayActivityKt")

package com.seltafen.repository.data

/**
 * These keys are the Firestore field names; renaming one breaks reading of documents already
 * stored.
 */
const val DAY_ACTIVITY_DATE = "date"
const val DAY_ACTIVITY_TYPE = "type"
const val DAY_ACTIVITY_DISTANCE_TRAVELLED = "distance_travelled"
const val DAY_ACTIVITY_ENERGY = "energy"
const val DAY_ACTIVITY_FLIGHTS = "flights"
const val DAY_ACTIVITY_MOVE_MINUTES = "move_minutes"
const val DAY_ACTIVITY_STEPS = "steps"
const val DAY_ACTIVITY_SOURCE_TRACKER = "source_tracker"
const val DAY_ACTIVITY_PLAN_ID = "plan_id"
