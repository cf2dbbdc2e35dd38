/*
 * Sets up MediaRouteButtons for Cast. setChromeCastButton hands the button to the Cast button
 * factory. When given a colour resource, it then calls setChromeCastButtonTint. That method takes
 * the indicator drawable from the MediaRouter theme's button style, tints it and sets it on the
 * button.
 */
package com.seltafen.fitness.chromecast

import android.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory

object ChromeCastUtils {

    fun setChromeCastButton(mediaRouterButton: MediaRouteButton, buttonTint: Int = 0) {
        CastButtonFactory.setUpMediaRouteButton(
            mediaRouterButton.context,
            mediaRouterButton
        )
        // A tint of 0 means no tint, so the button keeps the look the factory gave it.
        if (buttonTint != 0) setChromeCastButtonTint(mediaRouterButton, buttonTint)
    }

    fun setChromeCastButtonTint(mediaRouterButton: MediaRouteButton, color: Int) {
        val mediaRouteButtonThemedContext =
            ContextThemeWrapper(mediaRouterButton.context, com.seltafen.fitness.R.style.Theme_MediaRouter)

        val mediaRouteButtonStyle = mediaRouteButtonThemedContext.obtainStyledAttributes(
            null, com.seltafen.fitness.R.styleable.MediaRouteButton, com.seltafen.fitness.R.attr.mediaRouteButtonStyle, 0
        )

        // The drawable is read before recycle, since the TypedArray cannot be used after it is
        // recycled.
        val drawable = mediaRouteButtonStyle.getDrawable(2)

        mediaRouteButtonStyle.recycle()

        if (drawable != null) {
            // color is a colour resource id, resolved against the button's own context before it
            // is applied as the tint.
            DrawableCompat.setTint(
                drawable,
                ContextCompat.getColor(mediaRouterButton.context, color)
            )
        }
        mediaRouterButton.setRemoteIndicatorDrawable(drawable)
    }

    const val CHROMECAST_FINAL_END_BUFFER = 2
}
