package com.seltafen.fitness.support.utils

import android.view.View

/**
 * Shows the given views when [show] is true, else hides them (GONE). Null views are skipped.
 */
fun Visibility(show: Boolean, vararg views: View?) {
    val visibility = if (show) View.VISIBLE else View.GONE
    views.forEach { it?.visibility = visibility }
}
