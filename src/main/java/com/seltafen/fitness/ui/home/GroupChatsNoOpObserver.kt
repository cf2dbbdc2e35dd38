/*
 * Single shared observer for the group chat list that does no work on any emission.
 */
package com.seltafen.fitness.ui.home

import androidx.lifecycle.Observer
import com.seltafen.repository.components.GroupChatsWrap

internal object GroupChatsNoOpObserver : Observer<List<GroupChatsWrap>> {
    /**
     * Ignores every emission, including null.
     */
    override fun onChanged(value: List<GroupChatsWrap>?) {}
}
