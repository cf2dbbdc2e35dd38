/*
 * Builds the list adapter delegate that shows each MealHeaderCell as an item_meal_header row. Each
 * bind recomputes the background colour and the separator visibility from hasBackground and
 * hasTopSeparator. It then fills in the title, time, calories and notes, and sets every view on
 * every bind, because rows are recycled.
 */
package com.seltafen.fitness.explore.delegate

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.MealHeaderCell
import com.seltafen.fitness.support.extension.toCommaReadableValue
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.toNumberBold
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlin.math.roundToInt

fun mealPlanHeaderDelegate(): AdapterDelegate<List<Cell>> {
    var itemCount = 0

    return adapterDelegateLayoutContainer<MealHeaderCell, Cell>(
        R.layout.item_meal_header,
        on = { item, items, pos ->
            itemCount = items.size
            item is MealHeaderCell
        },
        block = {
            bind {
                // Headers with a background get off_white, and all other headers get white.
                itemView.findViewById<View>(R.id.viewBackground).setBackgroundColor(
                    if (item.hasBackground) ContextCompat.getColor(
                        itemView.context,
                        R.color.off_white
                    )
                    else ContextCompat.getColor(itemView.context, R.color.white)
                )

                Visibility(
                    item.hasBackground,
                    itemView.findViewById<View>(R.id.topSepearator),
                    itemView.findViewById<View>(R.id.bottomSepearator)
                )
                Visibility(!item.hasBackground, itemView.findViewById<View>(R.id.bottomSepearatorSmall))
                // topSepearator is passed to Visibility a second time here, after the
                // hasBackground call above, this time with hasTopSeparator.
                Visibility(item.hasTopSeparator, itemView.findViewById<View>(R.id.topSepearator))
                // A null calories value counts as 0.0, so null and zero both pass false here,
                // while 245.6 passes true.
                Visibility((item.calories?:0.0) > 0, itemView.findViewById<AppCompatTextView>(R.id.tvCals))
                // Null notes count as length 0, so null and empty notes both pass false.
                Visibility((item.notes?.length?:0) > 0, itemView.findViewById<AppCompatTextView>(R.id.tvMealNotes))

                itemView.findViewById<AppCompatTextView>(R.id.textMealType).text = item.title
                itemView.findViewById<AppCompatTextView>(R.id.textMealTime).text = item.time
                val goalFont =
                    ResourcesCompat.getFont(itemView.context, R.font.montserratsemibold)

                // For example, 1234.6 rounds to 1235, toCommaReadableValue formats it, and then a
                // space and the cals string are appended. Null calories give an empty string.
                val calories = if(item.calories != null){
                    "${item.calories?.roundToInt()?.toCommaReadableValue()} "+itemView.context.getString(
                        R.string.cals)
                }else ""
                // getFont can return null, and in that case the plain calorie string is shown
                // without toNumberBold styling.
                itemView.findViewById<AppCompatTextView>(R.id.tvCals).text = goalFont?.let{
                    calories.toNumberBold(
                        it
                    )}?:run{calories}
                itemView.findViewById<AppCompatTextView>(R.id.tvMealNotes).text = item.notes
            }
        },
        layoutInflater = { parent, layoutRes ->
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        }
    )
}
