/*
 * Renders one logged food entry as a row in a RecyclerView list of Cell items, using the
 * AdapterDelegates library. The delegate claims FoodItemCell items and inflates
 * card_nutrition_mid_meal_item, and its inner holder reads the delegate's OnCellSelectListener
 * directly. bind fills the food name, then picks one of two layouts from the logged item's
 * selectedType: the converted serving size with the food's local unit, or the logged quantity with
 * its serving label and the converted size as a secondary bullet line. Calories, the divider and
 * the row click follow in the same pass.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.repository.components.UnitSystem
import com.seltafen.repository.components.getUnitSystem
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ConsumptionType
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.math.roundToInt

/**
 * Public, and read by the inner holder when a row is clicked.
 */
class DayFoodItemDelegate(
    val onItemClickListener: OnCellSelectListener
) :
    AbsListItemAdapterDelegate<FoodItemCell, Cell, DayFoodItemDelegate.CardAdapterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.card_nutrition_mid_meal_item, parent, false)
        )
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is FoodItemCell
    }

    override fun onBindViewHolder(
        item: FoodItemCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>,
    ) {
        // Payloads are ignored, so each bind sets every field again.
        holder.bind(item)
    }



    /**
     * An inner class, so it can reach onItemClickListener of the enclosing delegate.
     */
    inner class CardAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        fun bind(item: FoodItemCell) {
            // Everything below, including the divider and click listener, is set only when food is
            // non-null.
            item.food?.let {
                // Each bind starts with the unit shown and the secondary pair passed false; only
                // the non-serving branch with a positive size passes true for them again.
                Visibility(true, itemView.findViewById(R.id.tvItemUnit))
                Visibility(
                    false, itemView.findViewById(R.id.secondaryQty),
                    itemView.findViewById(R.id.secondaryUnit)
                )
                itemView.findViewById<AppCompatTextView>(R.id.tvMeal)
                    .apply {
                        text = it.name
                    }
                // Inside this block `it` is still the food and loggedItem is the entry, so units
                // come from the food and amounts come from the entry.
                item.loggedItem?.let {loggedItem->
                    val servingSize = loggedItem.servingSize.localUnit(it.servingUnit)
                    // The serving-size mode shows the converted size and the food's local unit on
                    // the primary line.
                    if (loggedItem.selectedType == ConsumptionType.SERVING_SIZE.value) {
                        // Precision follows the unit system: format(1) for metric units and
                        // format(2) otherwise.
                        if (it.servingUnit.localUnit().getUnitSystem() == UnitSystem.METRIC) {
                            itemView.findViewById<AppCompatTextView>(R.id.primaryQty).apply {
                                text =
                                    servingSize.format(1)
                            }
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.primaryQty).apply {
                                text = servingSize.format(2)
                            }
                        }
                        itemView.findViewById<AppCompatTextView>(R.id.primaryUnit)
                            .apply {
                                text = it.servingUnit.localUnit()
                            }
                    } else {
                        // In the other mode the primary line shows the logged quantity and its
                        // serving label instead of the food's unit.
                        itemView.findViewById<AppCompatTextView>(R.id.primaryUnit)
                            .apply {
                                text = loggedItem.serving
                            }

                        itemView.findViewById<AppCompatTextView>(R.id.primaryQty).apply {
                            text = loggedItem.quantity.format(2)
                        }
                        val bullet = itemView.resources.getString(R.string.bullet)
                        // A size of 0.0 or less skips this block, so the secondary pair keeps the
                        // false flag set at the top of bind.
                        if (servingSize > 0) {
                            Visibility(
                                true, itemView.findViewById(R.id.secondaryQty),
                                itemView.findViewById(R.id.secondaryUnit)
                            )
                            if (it.servingUnit.localUnit().getUnitSystem() == UnitSystem.METRIC) {
                                itemView.findViewById<AppCompatTextView>(R.id.secondaryQty)
                                    .apply {
                                        // The leading space and bullet separate the secondary text
                                        // from the primary line on screen.
                                        text =
                                            " $bullet ${servingSize.format(1)}"
                                    }
                            } else {
                                itemView.findViewById<AppCompatTextView>(R.id.secondaryQty)
                                    .apply {
                                        text =
                                            " $bullet ${servingSize.format(2)}"
                                    }
                            }
                            itemView.findViewById<AppCompatTextView>(R.id.secondaryUnit)
                                .apply {
                                    text = it.servingUnit.localUnit()
                                }
                        }
                    }
                    // Calories are rounded to an Int; a null macro or null calories leaves the
                    // text null.
                    itemView.findViewById<AppCompatTextView>(R.id.tvCal)
                        .apply {
                            text = loggedItem.macro?.calories?.roundToInt()?.format()
                        }
                }
                Visibility(item.showDivider, itemView.findViewById<View>(R.id.separator))
                itemView.setOnClickListener {
                    // The whole cell is passed to the listener, not just the food or the logged
                    // item.
                    onItemClickListener.onCellSelected(item)
                }
            }
        }
    }

}
