/*
 * Binds one bulleted details line. The delegate claims UnorderedPointDetailsCell items, inflates
 * the shared description layout, and on each bind writes the bullet resource followed by the
 * cell's details into its text view.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.UnorderedPointDetailsCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * One bulleted line of a supplement's details.
 */
class UnorderedPointDetailsDelegate :
    AbsListItemAdapterDelegate<UnorderedPointDetailsCell, Cell, UnorderedPointDetailsDelegate.CardAdapterViewHolder>() {

    /**
     * Only UnorderedPointDetailsCell items are claimed; the list and position are not consulted.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is UnorderedPointDetailsCell
    }

    /**
     * Reuses the generic cell_list_desc layout, which must contain a tvDesc view.
     */
    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_list_desc, parent, false)
        )
    }

    override fun onBindViewHolder(item: UnorderedPointDetailsCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looks the view up on every bind instead of caching it. The text is the bullet string
         * resource, a space, then the details, so details "Take with water" appear after the
         * bullet and one space.
         */
        fun bind(item: UnorderedPointDetailsCell) {
            itemView.findViewById<TextView>(R.id.tvDesc).text =
                "${itemView.context.getString(R.string.bullet)} ${item.details}"
        }
    }
}
