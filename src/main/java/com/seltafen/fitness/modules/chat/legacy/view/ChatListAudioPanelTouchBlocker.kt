/*
 * Item touch listener that claims every touch on the chat list it is attached to.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Swallows every touch on the chat list while the audio chat panel is open.
 */
internal class ChatListAudioPanelTouchBlocker : RecyclerView.SimpleOnItemTouchListener() {
    /**
     * Returning true sends each gesture to this listener, so no row gets taps or scrolls until the
     * listener is removed.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true
}
