/*
 * Renders a GridItemCell as a selectable tile in a RecyclerView list of Cell objects through the
 * adapter-delegates library. The adapter asks isForViewType whether a cell belongs here,
 * onCreateViewHolder inflates the tile, and onBindViewHolder styles it by its selected flag. The
 * same bind wires taps back to onGridItemClick with the position the holder had at bind time.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.onboarding.cell.GridItemCell
import com.seltafen.fitness.modules.profile.onboarding.model.OnBoardingResponse
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * onGridItemClick receives the adapter position the tile held when it was last bound, not a
 * position read at tap time.
 */
class GridItemDelegate(
        private val onGridItemClick: ((pos: Int) -> Unit)
) : AbsListItemAdapterDelegate<GridItemCell, Cell, GridItemDelegate.CardAdapterViewHolder>() {

    private var pos: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself, while passing parent
        // still lets the root's layout params be resolved.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_grid_item, parent, false)
        return CardAdapterViewHolder(view, onGridItemClick)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        pos = position
        return item is GridItemCell
    }

    /**
     * Payloads are ignored, so every bind, partial or full, restyles the whole tile from
     * item.items.
     */
    override fun onBindViewHolder(item: GridItemCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item.items, holder.adapterPosition)
    }

    class CardAdapterViewHolder(itemView: View,
                                val onGridItemClick: ((pos: Int) -> Unit)) :
            RecyclerView.ViewHolder(itemView) {

        fun bind(item: OnBoardingResponse.Items, position: Int) {

            itemView.findViewById<AppCompatTextView>(R.id.tvGridTitle).text = item.title

            // Both branches set the background and the text colour because a recycled holder may
            // still carry the styling of the tile it showed before.
            if (item.isSelected) {
                itemView.findViewById<ConstraintLayout>(R.id.gridLayoutView).background = ContextCompat.getDrawable(itemView.context, R.drawable.grid_click_background)
                itemView.findViewById<AppCompatTextView>(R.id.tvGridTitle).setTextColor(itemView.resources.getColor(R.color.fd_highlight))
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.gridLayoutView).background = ContextCompat.getDrawable(itemView.context, R.drawable.grid_default_background)
                itemView.findViewById<AppCompatTextView>(R.id.tvGridTitle).setTextColor(itemView.resources.getColor(R.color.quantum_black_100))
            }

            // Each bind replaces the previous listener. Taps on an already selected tile do
            // nothing, so the callback fires only when an unselected tile is tapped.
            itemView.findViewById<ConstraintLayout>(R.id.gridLayoutView).setOnClickListener {
                if (!item.isSelected) {
                    onGridItemClick.invoke(position)
                }
            }

        }
    }
}
