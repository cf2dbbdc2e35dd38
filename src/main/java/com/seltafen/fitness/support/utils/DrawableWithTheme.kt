package com.seltafen.fitness.support.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes

/**
 * Same as [Context.getDrawableWithTheme], for callers passing the context as an argument.
 */
fun getDrawableWithTheme(context: Context, @DrawableRes drawableId: Int, @StyleRes styleId: Int): Drawable? =
    context.getDrawableWithTheme(drawableId, styleId)
