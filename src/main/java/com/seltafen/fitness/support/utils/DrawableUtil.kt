/*
 * Loads drawables against a chosen style and scales the alpha of packed ARGB colours.
 */
package com.seltafen.fitness.support.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.core.content.res.ResourcesCompat
import kotlin.math.roundToInt

fun Context.getDrawableWithTheme(
    @DrawableRes drawableId: Int,
    @StyleRes styleId: Int
): Drawable? {
    // Applying styleId as a theme overlay makes theme attributes in the drawable resolve against
    // that style.
    val contextWrapper: Context = ContextThemeWrapper(this, styleId)
    return ResourcesCompat.getDrawable(resources, drawableId, contextWrapper.theme)
}

fun adjustAlpha(color: Int, factor: Float): Int {
    var returnColor = color
    try {
        // Only alpha changes: 255 * 0.5 = 127.5 rounds to 128. A NaN factor makes roundToInt
        // throw, and the catch then returns the colour unchanged.
        val alpha = (Color.alpha(color) * factor).roundToInt()
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        returnColor = Color.argb(alpha, red, green, blue)
    } catch (ex: Exception) {
    }
    return returnColor
}
