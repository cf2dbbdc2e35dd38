/*
 * Declares one no-argument callback, onSave, for implementers to supply.
 */
package com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement

interface SaveListener {
    fun onSave()
}
