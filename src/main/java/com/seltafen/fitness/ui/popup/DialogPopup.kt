/*
 * Drives a quit-confirmation popup the same way: one shared Bundle holds the title, message,
 * button texts and flags, and the positive and negative callbacks are stored on one lazily built
 * fragment. build or show passes the Bundle to that fragment as its arguments.
 */
package com.seltafen.fitness.ui.popup

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.seltafen.fitness.ui.views.QuitPopupFragment
import org.koin.core.KoinComponent

object DialogPopup : KoinComponent {
    private val popupFragment: QuitPopupFragment by lazy { QuitPopupFragment() }
    private val bundle: Bundle by lazy { Bundle() }

    fun builder() = this

    fun setTitle(title: String): DialogPopup {
        bundle.clear()
        bundle.putString("title", title)
        return this
    }

    fun setPositiveButtonText(text: String, positiveClickListener: () -> Unit): DialogPopup {
        bundle.putString("positive_btn_txt", text)
        popupFragment.positiveClickListener = positiveClickListener
        return this
    }

    fun setNegativeButtonText(
        text: String,
        isPositive: Boolean = false,
        negativeClickListener: () -> Unit = {}
    ): DialogPopup {
        bundle.putString("negative_btn_txt", text)
        // isPositive defaults to false, so a caller that passes only text stores false here, and
        // the default empty lambda replaces any earlier negative callback.
        bundle.putBoolean("is_nagative_btn_positive", isPositive)
        popupFragment.negativeClickListener = negativeClickListener
        return this
    }

    fun build(): QuitPopupFragment {
        popupFragment.arguments = bundle
        return popupFragment
    }

    fun setMessage(message: String): DialogPopup {
        bundle.putString("message", message)
        return this
    }

    fun isCancellable(cancellable: Boolean = true): DialogPopup {
        bundle.putBoolean("cancelable", cancellable)
        return this
    }

    fun show(fragmentManager: FragmentManager) {
        // Returns early while the one fragment is added or visible, so repeated calls do not stack
        // dialogs.
        if (popupFragment.isAdded || popupFragment.isVisible) return

        popupFragment.arguments = bundle
        popupFragment.show(fragmentManager, QuitPopupFragment::class.java.name)
    }
}
