package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.DummyCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * Empty spacer that stands in for the media row, keeping the first content row clear of the
 * header's back and edit buttons.
 */
class DummyDelegate : AbsListItemAdapterDelegate<DummyCell, Cell, DummyDelegate.CardAdapterViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        // Claims only DummyCell; the row has no content to match on.
        return item is DummyCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_dummy, parent, false)
        )
    }

    /**
     * Nothing to bind: the spacing comes from the layout alone.
     */
    override fun onBindViewHolder(item: DummyCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {}

    /**
     * Not inner, because the holder needs no delegate state.
     */
    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
