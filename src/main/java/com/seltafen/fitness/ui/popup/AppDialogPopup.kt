/*
 * Builds and shows one reusable confirmation popup: setters write text and flags into a single
 * shared Bundle and hand click callbacks straight to one lazily created fragment, then build or
 * show attaches that Bundle as the fragment's arguments. Because both live in a singleton, every
 * caller shares them, so each chain should begin with setTitle, which empties the Bundle.
 */
package com.seltafen.fitness.ui.popup

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.seltafen.fitness.ui.views.AppPopupFragment
import org.koin.core.KoinComponent

object AppDialogPopup : KoinComponent {
    private val popupFragment: AppPopupFragment by lazy { AppPopupFragment() }
    private val bundle: Bundle by lazy { Bundle() }

    fun builder() = this

    fun setTitle(title: String): AppDialogPopup {
        // Clearing drops keys left by any earlier popup, and also any value set before setTitle in
        // the same chain, while listeners stored on the fragment stay until they are overwritten.
        bundle.clear()
        bundle.putString("title", title)
        return this
    }

    fun setPositiveButtonText(
        text: String,
        positiveClickListener: (() -> Unit)
    ): AppDialogPopup {
        bundle.putString("positive_btn_txt", text)
        popupFragment.positiveClickListener = positiveClickListener
        return this
    }

    fun setEndActionText(
        text: String,
        endAction: (() -> Unit)
    ): AppDialogPopup {
        bundle.putString("end_action_txt", text)
        popupFragment.endAction = endAction
        return this
    }

    fun setNegativeButtonText(
        text: String,
        isPositive: Boolean = false,
        negativeClickListener: (() -> Unit) = {}
    ): AppDialogPopup {
        bundle.putString("negative_btn_txt", text)
        bundle.putBoolean("is_nagative_btn_positive", isPositive)
        popupFragment.negativeClickListener = negativeClickListener
        return this
    }

    fun build(): AppPopupFragment {
        popupFragment.arguments = bundle
        return popupFragment
    }

    fun setMessage(message: String): AppDialogPopup {
        bundle.putString("message", message)
        return this
    }

    fun isCancellable(cancellable: Boolean = true): AppDialogPopup {
        bundle.putBoolean("cancelable", cancellable)
        return this
    }

    fun show(fragmentManager: FragmentManager) {
        // There is only one fragment instance, so a second show while it is attached is ignored
        // instead of adding it twice.
        if (popupFragment.isAdded || popupFragment.isVisible) return

        popupFragment.arguments = bundle
        popupFragment.show(fragmentManager, AppPopupFragment::class.java.name)
    }
}
