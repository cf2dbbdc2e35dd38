package com.seltafen.fitness.support.extension

import android.content.res.Resources

/**
 * Width of the screen in pixels.
 */
fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

/**
 * Height of the screen in pixels.
 */
fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

/**
 * SMALL for screens narrower than 1080 pixels, which get smaller image variants.
 */
fun getScreenSize(): ScreenSize = if (getScreenWidth() < 1080) ScreenSize.SMALL else ScreenSize.NORMAL
