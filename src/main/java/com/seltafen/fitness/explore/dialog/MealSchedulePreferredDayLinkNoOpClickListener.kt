package com.seltafen.fitness.explore.dialog

import android.view.View

/**
 * Click listener that swallows the click with no effect.
 */
class MealSchedulePreferredDayLinkNoOpClickListener internal constructor(): View.OnClickListener {
    // Intentionally does nothing.
    override fun onClick(v: View?) {
    }

}
