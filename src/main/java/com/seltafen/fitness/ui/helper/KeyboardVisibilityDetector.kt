package com.seltafen.fitness.ui.helper

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

object KeyboardVisibilityDetector {
    /**
     * Share of the window height a layout shrink must exceed to count as the keyboard showing.
     */
    private const val KEYBOARD_HEIGHT_RATIO = 0.15

    /**
     * Tells [listener] whenever the soft keyboard of the activity shows or hides, judged from how
     * much of the window the content still covers.
     */
    fun setKeyboardVisibilityListener(activity: Activity, listener: KeyboardVisibilityListener) {
        // Without a content view nothing is registered.
        val root = activity.findViewById<android.view.View>(android.R.id.content) ?: return
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Null until the first layout, so the first pass always reports the current state.
            private var wasVisible: Boolean? = null
            private val rect = Rect()

            override fun onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(rect)
                val screenHeight = root.rootView.height
                val keypadHeight = screenHeight - rect.bottom
                // Example: a 2,000 px root with the visible frame ending at 1,200 gives 800 px,
                // over 300, so visible.
                val visible = keypadHeight > screenHeight * KEYBOARD_HEIGHT_RATIO
                if (visible != wasVisible) {
                    wasVisible = visible
                    listener.onKeyboardVisibilityChanged(visible)
                }
            }
        })
    }
}
