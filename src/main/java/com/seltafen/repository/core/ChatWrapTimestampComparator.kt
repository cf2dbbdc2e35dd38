/*
 * Orders chat wraps newest first by swapping the operands, so larger timestamps sort earlier and
 * null timestamps last.
 */
package com.seltafen.repository.core

import com.seltafen.repository.components.ChatWrap

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class ChatWrapTimestampComparator : Comparator<ChatWrap> {
    override fun compare(o1: ChatWrap, o2: ChatWrap): Int {
        return compareValues(o2.chat.timestamp, o1.chat.timestamp)
    }
}
