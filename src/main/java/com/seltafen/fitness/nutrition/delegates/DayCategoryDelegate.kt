/*
 * Renders the meal-category header row in a RecyclerView list of Cell items, using the
 * AdapterDelegates library. isForViewType claims only TitleCell items, onCreateViewHolder inflates
 * card_nutrition_title and hands the optional add callback to the new holder, and onBindViewHolder
 * forwards each item to the holder's bind. bind fills the planned and consumed calorie texts,
 * wires the add action, and sets visibility from the calorie values and from whether the item has
 * a group.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.TitleCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.math.roundToInt

/**
 * The callback is nullable; when it is null the add text still gets a click listener, but the
 * click does nothing.
 */
class DayCategoryDelegate(
    private val onAddButtonClick: ((TitleCell) -> Unit)?,
) : AbsListItemAdapterDelegate<TitleCell, Cell, DayCategoryDelegate.CardAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.card_nutrition_title, parent, false),
            onAddButtonClick
        )
    }


    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is TitleCell
    }

    override fun onBindViewHolder(
        item: TitleCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>,
    ) {
        // Payloads are ignored, so every bind redraws the whole row.
        holder.bind(item)
    }

    /**
     * A nested rather than inner class, so the callback comes in through the constructor instead
     * of from the delegate.
     */
    class CardAdapterViewHolder(itemView: View, private val onAddButtonClick: ((TitleCell) -> Unit)?) :
        RecyclerView.ViewHolder(itemView) {


        fun bind(item: TitleCell) {

            val consumedCal = itemView.findViewById<TextView>(R.id.consumedCals)
            val budgetCals = itemView.findViewById<TextView>(R.id.assignedCals)
            itemView.findViewById<TextView>(R.id.mealTypeText).text = item.tagValue
            // The assigned value is rounded to the nearest Int before format, so 412.6 becomes
            // 413.
            budgetCals.text =
                "${itemView.context.getString(R.string.text_secondaryCals, item.assignedMacros?.roundToInt()?.format())} ${itemView.context.getString(R.string.cals)}"
            consumedCal.text = item.consumedMacros?.roundToInt()?.format()


            itemView.findViewById<AppCompatTextView>(R.id.addText)
                .setTextColor(ConfigUtils.getMealColor())

            // The listener is replaced on every bind so that a recycled holder reports its current
            // item.
            itemView.findViewById<View>(R.id.addText).setOnClickListener {
                onAddButtonClick?.invoke(item)
            }

            // Null macros count as 0.0. For example, assigned null and consumed 250.4 give
            // plannedCal 0.0, so both fields get false below; the branch then rewrites budgetCals
            // to 250 with the calorie notation and passes true for it alone.
            val plannedCal = item.assignedMacros ?: 0.0
            val consumedVal = item.consumedMacros ?: 0.0
            Visibility(plannedCal > 0.0, budgetCals, consumedCal)

            // Without a planned budget, show the consumed calories in the budget field instead
            if (plannedCal <= 0.0 && consumedVal > 0.0) {
                budgetCals.text =
                    "${item.consumedMacros?.roundToInt()?.format()} ${itemView.context.getString(R.string.calories_notation)}"
                Visibility(true, budgetCals)
            }
            // The placeholder's flag follows only whether item.group is null, independent of the
            // calorie values.
            Visibility(item.group == null, itemView.findViewById(R.id.noEntriesPlaceholder))

            itemView.findViewById<AppCompatTextView>(R.id.addText)
                .apply {
                    text = "+ ${itemView.context.getString(R.string.add)}"
                }
        }
    }
}
