/*
 * Default methods let any implementing LifecycleObserver attach itself to, or detach itself from,
 * the lifecycle of a given owner.
 */
package com.seltafen.fitness.ui

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

interface BaseLifecycleObserver : LifecycleObserver {

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun removeLifecycleObserver(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.removeObserver(this)
    }
}
