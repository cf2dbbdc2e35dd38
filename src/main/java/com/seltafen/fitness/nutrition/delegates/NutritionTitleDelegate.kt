/*
 * Builds a one-line title for NutritionTitleCell items. The delegate inflates cell_title and, on
 * bind, joins the localized nutrition label with the serving quantity and serving size when either
 * is positive.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.NutritionTitleCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_title.view.*

class NutritionTitleDelegate :
    AbsListItemAdapterDelegate<NutritionTitleCell, Cell, NutritionTitleDelegate.CardAdapterViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.cell_title, parent, false)

        return CardAdapterViewHolder(
            view
        )
    }

    override fun isForViewType(item: Cell, items: List<Cell>, position: Int): Boolean {
        return item is NutritionTitleCell
    }

    override fun onBindViewHolder(item: NutritionTitleCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }


    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: NutritionTitleCell) {
            // Both strings are formatted up front, even when the amount is zero and the string
            // goes unused.
            val qty = item.servingQty.format(2)
            val servingSize = (item.servingSize.localUnit(item.servingUnit)).format(2)
            itemView.run {
                val bullet = resources.getString(R.string.bullet)
                var consumedText = context.getString(R.string.nutrition)
                // The text grows in two optional steps. With both amounts set, the label is
                // followed by two spaces, a dash, and the quantity with its unit. After that comes
                // the bullet and the size with its localized unit.
                if (item.servingQty > 0.0) consumedText += "  - $qty ${item.servingQtyUnit}"
                // When there is no quantity, a dash takes the bullet's place, so the size still
                // reads as a suffix of the label.
                if (item.servingSize > 0.0) consumedText += " ${if (item.servingQty > 0.0) bullet else "-"}  $servingSize ${item.servingUnit.localUnit()}"
                tvTitle.text = consumedText
            }

        }
    }
}
