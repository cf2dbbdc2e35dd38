package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName
import com.google.gson.annotations.SerializedName

/**
 * Activity Target model class from firebase
 */
data class DayActivityTarget(

    // Steps to be done in a day
    @get:PropertyName("steps")
    @set:PropertyName("steps")
    var steps: Int = 0,

    // Flights to be done in a day
    @get:PropertyName("flights")
    @set:PropertyName("flights")
    var flights: Int = 0,

    // Minutes of exercise to be done
    @SerializedName("move_minutes")
    @get:PropertyName("move_minutes")
    @set:PropertyName("move_minutes")
    var move_min: Int = 0,

    // Distance to be travelled
    @get:PropertyName("distance")
    @set:PropertyName("distance")
    var distance: Double = 0.0,

    // Amount of energy which needs to be lost in a day
    @get:PropertyName("energy")
    @set:PropertyName("energy")
    var energy: Int = 0

) : Model()
