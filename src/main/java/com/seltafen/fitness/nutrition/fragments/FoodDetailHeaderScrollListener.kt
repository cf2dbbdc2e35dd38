/*
 * Shows a title strip on the food detail screen when there is no media header. On each scroll past
 * the top rows, the strip shows the first HeaderCell's text over a white header bar; otherwise the
 * strip is hidden and the bar is made transparent. This runs on every onScrolled callback, so each
 * scroll step repeats the same view lookups and color changes.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.adapters.FoodDetailAdapter
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.layoutCells.HeaderCell

class FoodDetailHeaderScrollListener(private val adapter: FoodDetailAdapter,
                                       private val fragment: FoodDetailFragment) : RecyclerView.OnScrollListener() {
    /**
     * Runs only when the fragment has no media header.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // RecyclerView.OnScrollListener's own onScrolled does nothing, so calling it first has no
        // effect on the result.
        super.onScrolled(recyclerView, dx, dy)
        if (!fragment.hasMedia) {
            // The strip appears once the first completely visible position is past 1, after the
            // top two rows.
            if ((recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() > 1) {
                // The first HeaderCell in the whole list is used, whatever its scroll position.
                val firstVisibleItem = adapter.items?.filterIsInstance(HeaderCell::class.java)?.getOrNull(0)
                // With no header cell, the strip is hidden and the header made transparent, the
                // same as near the top.
                if (firstVisibleItem != null) {
                    // Example: when row 2 is the first fully visible row and the list holds header
                    // cells A and then B, the strip reads A's header text even if A is off screen.
                    fragment.view!!.findViewById<AppCompatTextView>(R.id.actionBarStrip).text = firstVisibleItem.headerModel.header
                    Visibility(true, fragment.view!!.findViewById<AppCompatTextView>(R.id.actionBarStrip))
                    fragment.view!!.findViewById<ConstraintLayout>(R.id.cv_header).setBackgroundColor(fragment.resources.getColor(R.color.white))
                    // Returning here keeps the hide branch below from running after the strip is
                    // shown.
                    return
                }
                Visibility(false, fragment.view!!.findViewById<AppCompatTextView>(R.id.actionBarStrip))
                fragment.view!!.findViewById<ConstraintLayout>(R.id.cv_header).setBackgroundColor(fragment.resources.getColor(R.color.transparent))
            } else {
                // Reached when row 0 or 1 is the first fully visible row, or when no row is fully
                // visible and the layout manager returns -1.
                Visibility(false, fragment.view!!.findViewById<AppCompatTextView>(R.id.actionBarStrip))
                fragment.view!!.findViewById<ConstraintLayout>(R.id.cv_header).setBackgroundColor(fragment.resources.getColor(R.color.transparent))
            }
        }
    }
}
