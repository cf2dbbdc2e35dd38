/*
 * Single-method callback that reports one boolean flag to its implementer.
 */
package com.seltafen.fitness.modules.profile.onboarding.interfaces

interface OnDataSelected {
    fun onDataSelected(isTrue: Boolean)
}
