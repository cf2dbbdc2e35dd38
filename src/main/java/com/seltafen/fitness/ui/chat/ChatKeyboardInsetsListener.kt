/*
 * Handles window insets for the chat screen. It records the first status and navigation bar sizes
 * on the fragment, reports keyboard state to an optional callback, and pads the decor view through
 * the fragment. All of this state lives in fragment fields, where -1 stands for unset.
 */
package com.seltafen.fitness.ui.chat

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

internal class ChatKeyboardInsetsListener(private val decorView: View, private val fragment: ChatPagedFragment, private val listener: ((Boolean, WindowInsetsCompat) -> Unit)?) : OnApplyWindowInsetsListener {

    /**
     * The return value is whatever applyWindowsInsets gives back, so whether the insets are
     * consumed is decided there.
     */
    override fun onApplyWindowInsets(view: View?, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val systemWindowInsetBottom = windowInsets.systemWindowInsetBottom
        val systemWindowInsetTop = windowInsets.systemWindowInsetTop

        // -1 means not yet recorded; the first inset pass captures the starting bars, and later
        // passes never overwrite them.
        if (fragment.startNavigationBarHeight == -1)
            fragment.startNavigationBarHeight = systemWindowInsetBottom

        if (fragment.startStatusBarHeight == -1)
            fragment.startStatusBarHeight = systemWindowInsetTop

        // Listener is optional; it gets the keyboard state judged from the current bottom inset
        // before padding is applied.
        listener?.invoke(fragment.isKeyboardOpen(systemWindowInsetBottom), windowInsets)

        // A stored bar height other than -1 overrides the live inset, e.g. navigationBarHeight 48
        // pads 48 even while the keyboard raises the inset.
        return fragment.applyWindowsInsets(decorView, windowInsets, top = if (fragment.statusBarHeight != -1) fragment.statusBarHeight else systemWindowInsetTop, bottom = if (fragment.navigationBarHeight != -1) {
            fragment.navigationBarHeight
        } else {
            // With navigationBarHeight at -1, padding follows the live bottom inset: an inset of
            // 900 pads 900, and an inset of 0 pads 0.
            systemWindowInsetBottom
        })
    }
}
