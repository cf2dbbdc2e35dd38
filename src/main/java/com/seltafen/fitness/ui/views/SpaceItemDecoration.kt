/*
 * Offsets every list item from its adapter position and the list's orientation: vertical lists get
 * side margins and a bottom gap, others get top and bottom margins and a trailing gap.
 */
package com.seltafen.fitness.ui.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] pixels after each item but the last along the list's direction, and
 * [crossSpace] pixels on both sides across it.
 */
class SpaceItemDecoration(private val space: Int, private val crossSpace: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val isLast = position == (parent.adapter?.itemCount ?: 0) - 1
        // A layout manager that is not a LinearLayoutManager is treated as horizontal.
        val vertical = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        val after = if (isLast || position == RecyclerView.NO_POSITION) 0 else space
        if (vertical) {
            outRect.set(crossSpace, 0, crossSpace, after)
        } else if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // Right-to-left layouts put the trailing gap on the left edge.
            outRect.set(after, crossSpace, 0, crossSpace)
        } else {
            outRect.set(0, crossSpace, after, crossSpace)
        }
    }
}
