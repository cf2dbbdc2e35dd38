/*
 * A single shared observer of grouped chats, keyed by group with each group's chat list.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import androidx.lifecycle.Observer
import com.seltafen.repository.components.ChatWrap
import com.seltafen.repository.components.GroupChatsWrap

/**
 * Observer that deliberately ignores every grouped chat map it receives.
 */
internal object GroupedChatsNoOpObserver : Observer<Map<GroupChatsWrap,List<ChatWrap>>>{
    /**
     * Every map, empty or not, is dropped with no side effect.
     */
    override fun onChanged(data: Map<GroupChatsWrap,List<ChatWrap>>) {
    }
}
