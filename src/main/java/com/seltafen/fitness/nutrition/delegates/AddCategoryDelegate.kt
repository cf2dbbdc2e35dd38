/*
 * Binds the row that closes the day's food log. It colours the row's text with the configured meal
 * colour on each bind, and a tap on the row hands the bound cell to the listener given at
 * construction.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.AddCategoryCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_add_category.view.*

/**
 * Closing row of the day's food log; a tap asks the listener to pick another meal category.
 */
class AddCategoryDelegate(private val onCellSelectListener: OnCellSelectListener) :
    AbsListItemAdapterDelegate<AddCategoryCell, Cell, AddCategoryDelegate.CardAdapterViewHolder>() {

    // Only AddCategoryCell items are claimed; the list and position are not consulted.
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is AddCategoryCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_add_category, parent, false)
        )
    }

    // Payloads are ignored, so a partial update rebinds the whole row.
    override fun onBindViewHolder(item: AddCategoryCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    // Inner so the click handler can reach the delegate's listener.
    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: AddCategoryCell) = with(itemView) {
            // The colour is read from ConfigUtils on every bind, so a changed meal colour shows
            // once the row is rebound.
            addCategoryText.setTextColor(ConfigUtils.getMealColor())
            // Each bind sets a new click listener, so a recycled holder reports the cell it now
            // shows.
            setOnClickListener { onCellSelectListener.onCellSelected(item) }
        }
    }
}
