package com.seltafen.fitness.support.utils

import android.view.View

/**
 * Same as [Visibility], for callers writing the condition as the receiver.
 */
fun Boolean.Visibility(vararg views: View?) = Visibility(this, *views)
