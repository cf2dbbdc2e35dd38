/*
 * Binds the fragment's cell list to the adapter and to the session-count badge. It must run after
 * the view exists, because it observes with viewLifecycleOwner and looks views up through
 * requireView. The observation then ends together with the view.
 */
package com.seltafen.fitness.intro.fragments

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.modules.home.cell.homeActivity.SessionHomeCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.OrderedCell

// Observes the intro cells, feeds the adapter and shows the scheduled session count
internal class IntroCellsBinder internal constructor(
    private val fragment: IntroFragment,
    private val adapter: IntroAdapter,
) : () -> Unit {
    /**
     * Each invoke registers another observer, so invoking twice would push every list change to
     * the adapter twice.
     */
    override fun invoke() {
        this@IntroCellsBinder.fragment.viewModel.getCells().observe(
            this@IntroCellsBinder.fragment.viewLifecycleOwner,
            Observer { list: List<OrderedCell> ->
                this@IntroCellsBinder.adapter.update(list)
                // Counts only SessionHomeCell items; other cell types in the list never affect the
                // badge.
                val size = list.filterIsInstance<SessionHomeCell>().size
                // Hides the count view when there are no sessions, so an empty list shows no "0".
                Visibility(
                    size > 0,
                    this@IntroCellsBinder.fragment.requireView().findViewById<AppCompatTextView>(R.id.tvScheduleSessions)
                )
                // Text is only set for a positive count; when hidden, the previous text stays but
                // is not visible.
                if (size > 0) {
                    // The view is looked up again instead of reused, and both lookups resolve
                    // tvScheduleSessions in the current view. For example, three session cells
                    // show "3".
                    this@IntroCellsBinder.fragment.requireView().findViewById<AppCompatTextView>(R.id.tvScheduleSessions).text =
                        size.toString()
                }
            }
        )
    }
}
