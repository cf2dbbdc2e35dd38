/*
 * Shows an IngredientsTitleCell as a single title row in a RecyclerView driven by adapter
 * delegates: the delegate claims only IngredientsTitleCell items, inflates cell_ingredient_title,
 * and the holder sets the title text and a top margin that depends on whether the cell is marked
 * as the first element.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.IngredientsTitleCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class IngredientTitleDelegate : AbsListItemAdapterDelegate<IngredientsTitleCell, Cell, IngredientTitleDelegate.CardAdapterViewHolder>() {
    protected override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.cell_ingredient_title, parent, false)
        return CardAdapterViewHolder(view)
    }

    protected override fun isForViewType(item: Cell, items: List<Cell>, position: Int): Boolean {
        return item is IngredientsTitleCell
    }

    protected override fun onBindViewHolder(item: IngredientsTitleCell, holder: CardAdapterViewHolder, payloads: List<Any>) {
        holder.bind(item)
    }

    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: IngredientsTitleCell) {
            // The layoutParams cast below expects tvCellTitle to be the inflated root, a direct
            // child of the RecyclerView; if it were nested, the cast would throw
            // ClassCastException.
            itemView.findViewById<AppCompatTextView>(R.id.tvCellTitle).setText(item.title)
            (itemView.findViewById<AppCompatTextView>(R.id.tvCellTitle).layoutParams as RecyclerView.LayoutParams).apply {
                // Both branches assign topMargin, so a recycled holder never keeps the margin from
                // its previous title: the first title sits flush at 0, and later ones get
                // dimen_20.
                if (item.firstElement) topMargin = 0 else {
                    topMargin = itemView.context.resources.getDimensionPixelOffset(R.dimen.dimen_20)
                }
            }
        }
    }
}
