/*
 * Predicate true for chat wraps sharing the captured wrap's id.
 */
package com.seltafen.repository.core

import com.seltafen.repository.components.ChatWrap

internal class ChatIdMatcher(private val wrap: ChatWrap) : (ChatWrap) -> Boolean {
    override fun invoke(it: ChatWrap) = it.id == wrap.id
}
