package com.seltafen.fitness.support.extension

import android.content.res.Resources

/**
 * Width of the screen in pixels.
 */
val screenWidth: Int
    get() = Resources.getSystem().displayMetrics.widthPixels

/**
 * Height of the screen in pixels.
 */
val screenHeight: Int
    get() = Resources.getSystem().displayMetrics.heightPixels
