/*
 * Picks the image for the iv_error view inside a card, based on whether the current trainer
 * overrides the app logo. Run as a no-argument function, it shows either the tinted splash logo or
 * the no-plan placeholder, and each branch resets the filter state the other one sets.
 */
package com.seltafen.fitness.ui.home.cardView

import android.graphics.PorterDuff
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.seltafen.fitness.R
import com.seltafen.repository.core.TrainerRepository

internal class PlanInactiveErrorImageBinder(private val view: View): () -> Unit {
    override fun invoke() {
        // A null trainer counts as no override and falls through to the default placeholder.
        if (TrainerRepository.getTrainer()?.overrideAppLogo() == true) {
            view.apply {
                // The drawable and colour come from the ui module's R, while the view id comes
                // from this module's R.
                findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(com.seltafen.fitness.ui.R.drawable.ic_splash_logo)
                // The logo is tinted to dark grey with SRC_IN, which keeps its shape but replaces
                // its colours.
                findViewById<AppCompatImageView>(R.id.iv_error).setColorFilter(ContextCompat.getColor(context, com.seltafen.fitness.ui.R.color.fd_dark_grey), PorterDuff.Mode.SRC_IN)
            }
        } else {
            view.apply {
                findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(R.drawable.ic_no_plan_placeholder)
                // The filter is cleared because the same image view may still carry the tint from
                // the logo branch.
                findViewById<AppCompatImageView>(R.id.iv_error).clearColorFilter()
            }
        }
    }
}
