/*
 * Firestore-mapped activity goals. PropertyName on both getter and setter binds each property to
 * its stored key, for example stepsGoals to steps. All goals are nullable floats that default to
 * null, so a missing field stays null.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class ActivityGoals(
    @get:PropertyName("distance")
    @set:PropertyName("distance")
    var distanceGoal: Float? = null,

    @get:PropertyName("energy")
    @set:PropertyName("energy")
    var energyGoal: Float? = null,

    @get:PropertyName("flights")
    @set:PropertyName("flights")
    var flightsGoal: Float? = null,

    @get:PropertyName("steps")
    @set:PropertyName("steps")
    var stepsGoals: Float? = null,
    @get:PropertyName("move_minutes")
    @set:PropertyName("move_minutes")
    var moveMinutesGoals: Float? = null
) : Model()
