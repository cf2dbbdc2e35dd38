/*
 * Binds a MyFoodItemCell to a card_add_meal_item row that shows the amount, serving and optional
 * weight of a user food item. Plus and minus clicks go to AddRemoveMealListener, and a tap on the
 * row goes to OnCellSelectListener. Listeners are set again on every bind, so a recycled row
 * always reports the cell it currently shows.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.MyFoodItemCell
import com.seltafen.fitness.nutrition.adapters.NutritionPickerAdapter
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.card_add_meal_item.view.*
import kotlin.math.max

class MyFoodItemPickerDelegate constructor(
    val onCellSelectListener: OnCellSelectListener,
    val onAddRemoveMealListener: NutritionPickerAdapter.AddRemoveMealListener
) : AbsListItemAdapterDelegate<MyFoodItemCell, Cell, MyFoodItemPickerDelegate.CardAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.card_add_meal_item, parent, false)
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is MyFoodItemCell
    }

    override fun onBindViewHolder(
        item: MyFoodItemCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }


    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(cellItem: MyFoodItemCell) {
            with(itemView) {
                // The amount shown is never below 1. For example, quantity 0 gives format(1.0) and
                // quantity 2.5 gives format(2.5), so an item not yet added still shows one
                // serving.
                val addQty = format(max(1.0, cellItem.quantity * 1))
                Visibility(cellItem.quantity > 0, minusButton, qtyAddText)
                qtyAddText.text = addQty
                // Whether quantity is positive selects the plus button's style and the value
                // passed to Visibility for minus and the count.
                if (cellItem.quantity > 0) {
                    plusButton.setBackgroundResource(R.drawable.add_item_btn_background)
                    plusButton.setImageResource(R.drawable.ic_add_icon_white)

                } else {
                    plusButton.setBackgroundResource(R.drawable.remove_item_btn_background)
                    plusButton.setImageResource(R.drawable.ic_add_icon_blue)
                }

                tvMeal.text = cellItem.userFoodItem.foodItem.displayName
                primaryQty.text = addQty
                // A cell-level servingTag takes precedence over the food item's own serving name.
                primaryUnit.text =
                    cellItem.servingTag ?: cellItem.userFoodItem.foodItem.serving
                val servingSize = cellItem.userFoodItem.foodItem.servingSize
                if (servingSize > 0) {
                    val servingUnit = cellItem.userFoodItem.foodItem.servingUnit
                    // The weight uses the formatted amount parsed back with localeDouble, so it
                    // matches the text shown. For example, servingSize 150 with amount 2 gives
                    // 300, converted with localUnit(servingUnit) and formatted with 2.
                    secondaryQty.text =
                        context.getString(
                            R.string.text_slashValues,
                            format(
                                (servingSize * addQty.localeDouble()).localUnit(servingUnit), 2
                            )
                        )
                    secondaryUnit.text = servingUnit.localUnit()
                    Visibility(true, secondaryQty, secondaryUnit)
                } else {
                    // A servingSize of zero or less means there is no weight to show, so both
                    // secondary fields get false.
                    Visibility(false, secondaryQty, secondaryUnit)
                }

                plusButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onAddRemoveMealListener.onItemAdded(cellItem)
                    }

                })
                minusButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onAddRemoveMealListener.onItemRemoved(cellItem)
                    }

                })


                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        onCellSelectListener.onCellSelected(cellItem)
                    }

                })
            }
        }
    }

}
