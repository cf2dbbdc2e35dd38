package com.seltafen.fitness.support.extension

import android.content.Context

/**
 * Pixels for [dp] density-independent pixels on the context's screen.
 */
fun dipToPixels(context: Context, dp: Float): Int = context.dipToPixels(dp)
