/*
 * Adapter delegate for SeparatorCell rows; every bind rewrites both the gap height and the border
 * visibility, because a recycled holder still holds the last cell's values.
 */
package com.seltafen.fitness.ui.genericDelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.SeparatorCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * Renders a [SeparatorCell] as an empty gap of seperatorHeight dp; with allSpace the gap is
 * plain space, otherwise it is framed by divider lines above and below.
 */
class SeparatorDelegate : AbsListItemAdapterDelegate<SeparatorCell, Cell, SeparatorDelegate.SeparatorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): SeparatorViewHolder =
        SeparatorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_separator, parent, false))

    /**
     * Claims only SeparatorCell items, so the typed bind receives that class.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is SeparatorCell

    override fun onBindViewHolder(item: SeparatorCell, holder: SeparatorViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    class SeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: SeparatorCell) {
            val space = itemView.findViewById<View>(R.id.separatorSpace)
            // Reassigning layoutParams, not just changing the height, makes the view lay itself
            // out again.
            space.layoutParams = space.layoutParams.apply {
                // The cell's height is in dp and is turned into pixels here, from the item view's
                // context.
                height = dipToPixels(itemView.context, item.seperatorHeight.toFloat())
            }
            // Both borders share one visibility, so they are either both shown or both gone.
            val lineVisibility = if (item.allSpace) View.GONE else View.VISIBLE
            itemView.findViewById<View>(R.id.topBorder).visibility = lineVisibility
            itemView.findViewById<View>(R.id.bottomBorder).visibility = lineVisibility
        }
    }
}
