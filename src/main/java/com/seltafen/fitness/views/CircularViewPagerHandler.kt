package com.seltafen.fitness.views

import androidx.viewpager2.widget.ViewPager2

/**
 * Makes a pager wrap around: swiping past the last page shows the first, and before the first
 * the last.
 */
class CircularViewPagerHandler(private val viewPager: ViewPager2) : ViewPager2.OnPageChangeCallback() {
    private var currentPosition = 0
    private var scrollState = ViewPager2.SCROLL_STATE_IDLE
    private var draggedPastEdge = false

    override fun onPageSelected(position: Int) {
        currentPosition = position
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Dragging at an end moves no page: the offset stays at 0.
        if (scrollState == ViewPager2.SCROLL_STATE_DRAGGING && positionOffsetPixels == 0) draggedPastEdge = true
        else if (positionOffsetPixels != 0) draggedPastEdge = false
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Wraps only when a drag at an end settles without moving a page, so a normal swipe onto
        // the first or last page never jumps.
        if (state == ViewPager2.SCROLL_STATE_IDLE && scrollState != ViewPager2.SCROLL_STATE_IDLE && draggedPastEdge) {
            val lastPosition = (viewPager.adapter?.itemCount ?: 0) - 1
            when (currentPosition) {
                // false jumps without animation. lastPosition > 0 skips adapters with zero or one
                // page.
                0 -> if (lastPosition > 0) viewPager.setCurrentItem(lastPosition, false)
                lastPosition -> if (lastPosition > 0) viewPager.setCurrentItem(0, false)
            }
            draggedPastEdge = false
        }
        // Stored last, so the check above compares against the previous state.
        scrollState = state
    }
}
