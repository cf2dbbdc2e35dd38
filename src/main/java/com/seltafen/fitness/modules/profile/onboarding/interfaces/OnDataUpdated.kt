/*
 * Single-method callback that signals its implementer without passing any data.
 */
package com.seltafen.fitness.modules.profile.onboarding.interfaces

interface OnDataUpdated {
    fun setOnDataUpdated()
}
