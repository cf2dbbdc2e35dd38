/*
 * Consumes a click without any action, and only module-internal code can construct it.
 */
package com.seltafen.fitness.explore.dialog

import android.view.View

/**
 * Click listener whose handler has no effect.
 */
class ProgramPreferredDayLinkNoOpClickListener internal constructor() : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
