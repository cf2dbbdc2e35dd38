/*
 * Shared single-instance observer for the map of group chats to their messages. Its callback does
 * nothing, so registering it subscribes without reacting to any emission.
 */
package com.seltafen.fitness.ui.home

import androidx.lifecycle.Observer
import com.seltafen.repository.components.ChatWrap
import com.seltafen.repository.components.GroupChatsWrap

internal object ChatMessagesNoOpObserver : Observer<Map<GroupChatsWrap, List<ChatWrap>>> {
    /**
     * Ignores every emission. Registering it still keeps the source observed.
     */
    override fun onChanged(value: Map<GroupChatsWrap, List<ChatWrap>>?) {}
}
