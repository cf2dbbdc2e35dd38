/*
 * View helpers for pixel conversion and child listing.
 */
package com.seltafen.fitness.ui.sequencelayout

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup

internal fun Int.toPx(): Int {
    // Truncates, so 10 at density 2.75 gives 27.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

internal fun ViewGroup.children(): List<View> = (0 until childCount).map(::getChildAt)
