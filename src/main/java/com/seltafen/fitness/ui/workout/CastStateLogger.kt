/*
 * One shared listener instance for cast state changes that writes the numeric state through
 * dumpError behind a fixed prefix.
 */
package com.seltafen.fitness.ui.workout

import com.seltafen.fitness.support.utils.dumpError
import com.google.android.gms.cast.framework.CastStateListener

/**
 * Only logs each cast state change for debugging.
 */
internal object CastStateLogger : CastStateListener {
    override fun onCastStateChanged(state: Int) {
        "CAST -> addCastStateListener -> $state".dumpError()
    }
}
