/*
 * Listens to back stack changes on the given manager and hands control to the chat fragment's bar
 * setup when one entry remains, for example after popping from two entries to one.
 */
package com.seltafen.fitness.ui.chat

import androidx.fragment.app.FragmentManager

internal class ChatSystemBarsBackStackListener(private val manager: FragmentManager, private val fragment: ChatPagedFragment) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        // A count of exactly one means the stack has returned to its first entry, so the bars are
        // reset.
        if (manager.backStackEntryCount == 1) {
            fragment.initStatusAndNavigationBar()
        }
    }
}
