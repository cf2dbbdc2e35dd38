/*
 * Firestore model with two optional flags, trial and common. Each stays null when it is unset.
 */
package com.seltafen.repository.data

import com.seltafen.fitness.support.common.Model
import com.google.firebase.firestore.PropertyName

data class TContract(
    @get:PropertyName("trial") @set:PropertyName("trial") var trial: Boolean? = null,
    @get:PropertyName("common") @set:PropertyName("common") var common: Boolean? = null

) : Model()
