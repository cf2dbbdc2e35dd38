/*
 * Entry screen for live sessions, with a book button and a back arrow. After the inherited
 * initialization it hides the keyboard and attaches both handlers. Booking hands the container to
 * a fresh BookSessionFragment through startWithClearBackStack, and the back arrow defers to the
 * activity's own back handling.
 */
package com.seltafen.fitness.ui.livesession.fragment

import android.view.View

import com.seltafen.fitness.modules.home.view.AbstractLiveSessionWelcomeFragment
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseActivity
import kotlinx.android.synthetic.main.fragment_live_session_welcome.*

/**
 * Live Session welcome module
 *
 * User can book session from here
 */
class LiveSessionWelcomeFragment : AbstractLiveSessionWelcomeFragment() {
    companion object {
        fun newInstance() = LiveSessionWelcomeFragment()
    }

    override fun getLayoutRes(): Int {
        // The layout comes from the app module's R, while the imported ui-module R supplies
        // R.id.container below.
        return com.seltafen.fitness.R.layout.fragment_live_session_welcome
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        KeyboardUtil.alwaysHideKeyboard(activity)
        setupListeners()
    }

    private fun setupListeners() {
        btnBook.setOnClickListener {
            // The cast throws ClassCastException if the host activity is not a BaseActivity.
            startWithClearBackStack(
                requireActivity() as BaseActivity<*>,
                R.id.container,
                BookSessionFragment.newInstance()
            )
        }

        iv_back.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }
}
