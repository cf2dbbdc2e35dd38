/*
 * Starts a supplied MediaPlayer on each true emission; the player is neither reset nor released by
 * this observer.
 */
package com.seltafen.fitness.ui.workout

import android.media.MediaPlayer

import androidx.lifecycle.Observer

/**
 * Starts the given player on true only; false and null leave it as is.
 */
internal class EndBeepObserver(private val mp: MediaPlayer) : Observer<Boolean> {
    override fun onChanged(it: Boolean?) {
        if (it == true) mp.start()
    }
}
