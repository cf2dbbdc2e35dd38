package com.seltafen.fitness.support.extension

import android.view.View

/**
 * Shows the view when [show] is true, else sets it to [hiddenState].
 */
fun toggleVisibility(view: View, show: Boolean, hiddenState: Int = View.GONE) = view.toggleVisibility(show, hiddenState)
