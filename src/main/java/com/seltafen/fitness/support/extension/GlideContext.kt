package com.seltafen.fitness.support.extension

import android.content.Context

/**
 * Same as [Context.isValidForGlide], for callers passing the context as an argument.
 */
fun isValidForGlide(context: Context?): Boolean = context?.isValidForGlide() ?: false
