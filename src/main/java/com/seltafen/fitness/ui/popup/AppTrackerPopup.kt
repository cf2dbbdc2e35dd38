/*
 * Follows the same shared-builder scheme for a tracker chooser: one Bundle gathers the title,
 * message, end-action text and the Google Fit and Fitbit enable flags, while the three callbacks
 * go directly onto one lazily created fragment. setTitle clears the Bundle, so it opens each
 * chain, and build or show then hands the Bundle over as the fragment's arguments.
 */
package com.seltafen.fitness.ui.popup

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.seltafen.fitness.ui.views.AppPopupFragment
import com.seltafen.fitness.ui.views.AppTrackerPopupFragment
import org.koin.core.KoinComponent

object AppTrackerPopup : KoinComponent {
    private val popupFragment: AppTrackerPopupFragment by lazy { AppTrackerPopupFragment() }
    private val bundle: Bundle by lazy { Bundle() }

    fun builder() = this

    fun setTitle(title: String): AppTrackerPopup {
        bundle.clear()
        bundle.putString("title", title)
        return this
    }

    fun setGoogleFitListener(
        isEnable: Boolean,
        listener: () -> Unit
    ): AppTrackerPopup {
        bundle.putBoolean("google_fit_enable", isEnable)
        popupFragment.googleFitListener = listener
        return this
    }

    fun setEndActionText(
        text: String,
        endAction: (() -> Unit)
    ): AppTrackerPopup {
        bundle.putString("end_action_txt", text)
        popupFragment.endAction = endAction
        return this
    }

    fun setFitbitListener(
        isEnable: Boolean,
        listener: () -> Unit = {}
    ): AppTrackerPopup {
        bundle.putBoolean("fitbit_enable", isEnable)
        // When no listener is passed, the default no-op lambda replaces any Fitbit callback left
        // over from an earlier popup.
        popupFragment.fitbitListener = listener
        return this
    }

    fun build(): AppTrackerPopupFragment {
        popupFragment.arguments = bundle
        return popupFragment
    }

    fun setMessage(message: String): AppTrackerPopup {
        bundle.putString("message", message)
        return this
    }

    fun isCancellable(cancellable: Boolean = true): AppTrackerPopup {
        bundle.putBoolean("cancelable", cancellable)
        return this
    }

    fun show(fragmentManager: FragmentManager) {
        // Showing is skipped while the single fragment is already attached, and the tag passed to
        // show is the generic popup's class name.
        if (popupFragment.isAdded || popupFragment.isVisible) return

        popupFragment.arguments = bundle
        popupFragment.show(fragmentManager, AppPopupFragment::class.java.name)
    }
}
