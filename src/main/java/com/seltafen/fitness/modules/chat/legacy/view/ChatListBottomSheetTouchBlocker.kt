/*
 * Item touch listener that intercepts every touch event on the chat list it is attached to.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Swallows every touch on the chat list while the attachment sheet is open.
 */
internal class ChatListBottomSheetTouchBlocker : RecyclerView.SimpleOnItemTouchListener() {
    /**
     * Always returning true keeps gestures from rows until the listener is taken off the list.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true
}
