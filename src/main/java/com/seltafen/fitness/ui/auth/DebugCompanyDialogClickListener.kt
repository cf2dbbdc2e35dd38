/*
 * Coordinates a hidden gesture through one flag on the login fragment,
 * doubleClickToCompanyPressedOnce. Clicks set the flag and schedule its reset, the long-click
 * handler consumes it, and the long-click listener on the welcome text is installed or removed on
 * each click. The flag and the welcome text view both belong to the fragment, so this listener
 * holds no state of its own.
 */
package com.seltafen.fitness.ui.auth

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R

/**
 * Click listener that shows the company input dialog on a double click followed by a long click on the Welcome text.
 */
internal class DebugCompanyDialogClickListener(private val fragment: UserLoginFragment) :
    View.OnClickListener {
    /**
     * A second click within 2000 ms of the first finds the flag still set and arms the long-click
     * path. Each click posts its own reset, so an earlier click's reset can clear the flag set by
     * a later one.
     */
    override fun onClick(view: View?) {
        // On double click, arm a long click listener that opens the company input dialog
        if (fragment.doubleClickToCompanyPressedOnce) {
            // The listener is set on the fragment's current view, and requireView throws if the
            // view is gone when the click arrives.
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_welcome)
                .setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        // Only a long press while the flag is still set opens the dialog. Clearing
                        // the flag first means a repeated long press needs a fresh double click.
                        if (fragment.doubleClickToCompanyPressedOnce) {
                            fragment.doubleClickToCompanyPressedOnce = false
                            fragment.showCompanyInputDialog()
                            return true
                        }

                        // On regular long click, nullify the long click listener
                        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_welcome)
                            .setOnLongClickListener(null)
                        // Returning false lets the view treat the press as an ordinary long click.
                        return false
                    }

                })
        } else {
            // On single short click, remove the long click listener
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_welcome)
                .setOnLongClickListener(null)
        }
        // Set after the branch, so this click counts as the first of the next pair.
        fragment.doubleClickToCompanyPressedOnce = true
        // A main-looper handler runs the reset on the UI thread, the same thread as the click
        // handlers that read the flag.
        Handler(Looper.getMainLooper()).postDelayed({
            // Reset the double click after 2 seconds
            fragment.doubleClickToCompanyPressedOnce = false
        }, 2000)
    }
}
