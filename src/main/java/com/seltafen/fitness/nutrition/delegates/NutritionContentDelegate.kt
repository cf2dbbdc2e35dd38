/*
 * Fills a card_recipe_horizontal_contents row with the calories, protein, fat and carbs of a
 * NutritionContentsCell. The holder is a plain nested class because it reads only the cell passed
 * to bind.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.NutritionContentsCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.card_recipe_horizontal_contents.view.*

class NutritionContentDelegate :
    AbsListItemAdapterDelegate<NutritionContentsCell, Cell, NutritionContentDelegate.CardAdapterViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.card_recipe_horizontal_contents, parent, false)
        )

    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is NutritionContentsCell

    }

    override fun onBindViewHolder(
        item: NutritionContentsCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: NutritionContentsCell) {
            with(itemView) {
                tvCalTitle.text = resources.getString(R.string.calories)
                // Calories go through format with 1, are parsed back with localeDouble, then go
                // through format again with its default arguments.
                tvCal.text = format(format(item.macros.calories, 1).localeDouble())
                tvProteinTitle.text = resources.getString(R.string.protein)
                tvProtein.text = format(item.macros.protein, 1)
                // The gram unit is a fixed string with a leading space rather than a string
                // resource.
                tvProteinUnit.text = " g"
                tvFatTitle.text = resources.getString(R.string.fat)
                tvFat.text = format(item.macros.fat, 1)
                tvFatUnit.text = " g"
                tvCarbsTitle.text = resources.getString(R.string.carb)
                tvCarbs.text = format(item.macros.carbs, 1)
                tvCarbsUnit.text = " g"
            }
        }
    }
}
