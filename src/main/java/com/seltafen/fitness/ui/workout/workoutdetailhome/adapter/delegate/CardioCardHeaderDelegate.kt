/*
 * Adapter delegate that claims every CardioCardHeaderCell in a cell list, inflates the
 * cardio_card_header layout for it and writes the cell's title into that layout's title view; the
 * view holder keeps no references of its own.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.CardioCardHeaderCell
import com.seltafen.fitness.ui.cell.Cell

/**
 * Title row opening a cardio card (e.g. the duration card).
 */
class CardioCardHeaderDelegate :
    AbsListItemAdapterDelegate<CardioCardHeaderCell, Cell, CardioCardHeaderDelegate.CardioCardHeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CardioCardHeaderViewHolder =
        CardioCardHeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cardio_card_header, parent, false)
        )

    /**
     * Matches on the cell's type alone; position and neighbouring items play no part.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is CardioCardHeaderCell

    override fun onBindViewHolder(
        item: CardioCardHeaderCell,
        holder: CardioCardHeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        // The view is looked up on every bind, since the holder caches no child views.
        holder.itemView.findViewById<AppCompatTextView>(R.id.title).text = item.title
    }

    class CardioCardHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
