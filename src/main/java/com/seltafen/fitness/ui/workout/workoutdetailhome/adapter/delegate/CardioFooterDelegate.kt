/*
 * Renders the footer of a cardio card: the delegate claims CardioCardFooterCell items and inflates
 * cardio_card_footer, and its holder sets the title text and whether the bar below it shows.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.CardioCardFooterCell
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cardio_card_footer.view.*

class CardioFooterDelegate :
    AbsListItemAdapterDelegate<CardioCardFooterCell, Cell, CardioFooterDelegate.CardioFooterFooterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CardioFooterFooterViewHolder {
        var view =
            LayoutInflater.from(parent.context).inflate(R.layout.cardio_card_footer, parent, false)
        return CardioFooterFooterViewHolder(view)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CardioCardFooterCell
    }

    // Payloads are not used, so each bind sets both the title and the bar from the cell.
    override fun onBindViewHolder(
        item: CardioCardFooterCell,
        holder: CardioFooterFooterViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class CardioFooterFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(cardioCardFooterCell: CardioCardFooterCell) {
            with(itemView) {
                title.text = cardioCardFooterCell.title
                // The bar's visibility comes straight from showBelowBar and is set on every bind,
                // so a recycled holder does not carry over the previous cell's state.
                vBelowBar.toggleVisibility(cardioCardFooterCell.showBelowBar)
            }
        }
    }

}
