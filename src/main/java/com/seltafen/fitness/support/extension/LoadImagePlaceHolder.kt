package com.seltafen.fitness.support.extension

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.seltafen.fitness.R

/**
 * Loads the image at [url] into [imageView] with the given placeholder drawable.
 */
fun loadImagePlaceHolder(imageView: ImageView, url: String?, @DrawableRes placeholder: Int = R.drawable.ic_placeholder_big) =
    imageView.loadImagePlaceHolder(url, placeholder)
