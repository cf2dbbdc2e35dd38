/*
 * Renders AddedFoodItemCell rows in a list of Cell items for an adapter-delegates adapter.
 * isForViewType claims those cells, onCreateViewHolder inflates card_add_meal_item, and
 * onBindViewHolder passes each cell to the holder's bind. bind fills in the meal name, the
 * quantity with its unit and an optional serving-size line, then styles the plus button by whether
 * the quantity is positive. Taps on plus and minus reach onAddRemoveMealListener as an add or a
 * remove of the cell, and taps on the row reach onCellSelectListener.
 */
package com.seltafen.fitness.nutrition.delegates

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.AddedFoodItemCell
import com.seltafen.fitness.nutrition.adapters.NutritionPickerAdapter
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.card_add_meal_item.view.*

class AddedFoodItemDelegate(
    val onCellSelectListener: OnCellSelectListener,
    val onAddRemoveMealListener: NutritionPickerAdapter.AddRemoveMealListener
) : AbsListItemAdapterDelegate<AddedFoodItemCell, Cell, AddedFoodItemDelegate.CardAdapterViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is AddedFoodItemCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false, so RecyclerView attaches the row itself while the parent's layout
        // params still apply.
        val rootView: View = inflater.inflate(R.layout.card_add_meal_item, parent, false)
        return CardAdapterViewHolder(rootView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        item: AddedFoodItemCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every partial update rebinds the whole row.
        holder.bind(item)
    }

    // Inner so that the click lambdas can reach the delegate's two listeners.
    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(cellItem: AddedFoodItemCell) {
            with(itemView) {
                // The condition parses the formatted quantity back to a number, so it follows the
                // text shown in qtyAddText and not the raw value that the plus-button branch below
                // tests.
                Visibility(
                    cellItem.quantity.format().localeDouble() > 0.0,
                    minusButton,
                    qtyAddText
                )

                qtyAddText.text = cellItem.quantity.format()


                // Both branches set the background and the icon because holders are recycled and
                // must overwrite the previous row's look. A zero or negative quantity gets the
                // remove background with the blue icon.
                if(cellItem.quantity > 0){
                    plusButton.setBackgroundResource(R.drawable.add_item_btn_background)
                    plusButton.setImageResource(R.drawable.ic_add_icon_white)
                }else{
                    plusButton.setBackgroundResource(R.drawable.remove_item_btn_background)
                    plusButton.setImageResource(R.drawable.ic_add_icon_blue)
                }


                tvMeal.text = cellItem.recipe?.recipe?.displayNameLocalized
                // A zero quantity is shown as one serving
                val servingQty = cellItem.quantity.let {
                    if (it == 0.0) 1.0 else it
                }

                servingQty.run {
                    servingQty.apply {
                        primaryQty.text = format()
                    }

                    primaryUnit.text = cellItem.recipe?.tagValue
                    cellItem.recipe?.recipe?.apply {
                        if (this.servingSize > 0.0) {
                            // Scales the per-serving size by servingQty before unit conversion.
                            // For example, a servingSize of 150 with quantity 2 gives 300, and
                            // quantity 0 gives 150.
                            secondaryQty.text =
                                context.getString(
                                    R.string.text_slashValues,
                                    (this.servingSize * servingQty).localUnit(this.servingUnit)
                                        .format()
                                )
                            secondaryUnit.text = this.servingUnit.localUnit()
                            Visibility(true, this@with.secondaryQty, this@with.secondaryUnit)
                        } else {
                            Visibility(false, this@with.secondaryQty, this@with.secondaryUnit)
                        }
                    }
                }

                Visibility(false, this@with.seperator)

                // Listeners are replaced on each bind, so a recycled row reports the cell it now
                // shows.
                plusButton.setOnClickListener {
                    onAddRemoveMealListener.onItemAdded(cellItem)
                }

                minusButton.setOnClickListener {
                    onAddRemoveMealListener.onItemRemoved(cellItem)
                }

                itemView.setOnClickListener {
                    onCellSelectListener.onCellSelected(cellItem)
                }
            }
        }
    }
}
