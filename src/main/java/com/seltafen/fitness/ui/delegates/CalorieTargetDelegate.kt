/*
 * Adapter delegate that shows a nutrition cell's target calories and its protein, fat and carbs as
 * rounded amounts with percentage text. The adapter routes any NutritionCell here.
 * onBindViewHolder passes the cell's meals model to the holder, which reads the macros nested
 * under it. The info icon runs the supplied callback even when no macros are present.
 */
package com.seltafen.fitness.ui.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.home.cell.homeActivity.NutritionCell
import com.seltafen.fitness.modules.home.model.NutritionModel
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.spannablePercentText
import com.seltafen.repository.data.proteinPercentage
import com.seltafen.repository.data.fatPercentage
import com.seltafen.repository.data.carbsPercentage
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.math.roundToInt

class CalorieTargetDelegate(private val calorieInfoClick: () -> Unit) :
    AbsListItemAdapterDelegate<NutritionCell, Cell, CalorieTargetDelegate.CalorieTargetDelegateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CalorieTargetDelegateViewHolder =
        CalorieTargetDelegateViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_target_calories, parent, false),
            calorieInfoClick
        )

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is NutritionCell

    override fun onBindViewHolder(
        item: NutritionCell,
        holder: CalorieTargetDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        // item.meals is a NutritionModel that may be null, and bind handles that case.
        holder.bind(item.meals)
    }

    class CalorieTargetDelegateViewHolder(
        itemView: View,
        private val calorieInfoClick: () -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: NutritionModel?) {
            // If the model, its meals or its macros is null, the whole block is skipped. The views
            // then keep whatever text a previously bound item left on this recycled view.
            item?.meals?.macros?.let {
                // roundToInt rounds to the nearest integer with ties going up, so 1849.5 calories
                // shows as 1850 before formatting.
                itemView.findViewById<AppCompatTextView>(R.id.targetCaloriesValue).text =
                    it.calories.roundToInt()
                        .format()

                // The label is set only when macros exist, just like the values.
                itemView.findViewById<AppCompatTextView>(R.id.targetCalories).text =
                    itemView.context.keyToString("targetCals", R.string.target_calories)

                itemView.findViewById<TextView>(R.id.proteinAssignedValue).text =
                    it.protein.roundToInt().format()

                // The percentage comes from the proteinPercentage extension on the macros, and the
                // bullet string is passed along to spannablePercentText.
                itemView.findViewById<TextView>(R.id.proteinPercentage).text =
                    spannablePercentText(
                        it.proteinPercentage(),
                        itemView.context.getString(R.string.bullet)
                    )

                itemView.findViewById<TextView>(R.id.fatAssignedValue).text =
                    it.fat.roundToInt().format()

                itemView.findViewById<TextView>(R.id.fatPercentage).text =
                    spannablePercentText(
                        it.fatPercentage(),
                        itemView.context.getString(R.string.bullet)
                    )

                itemView.findViewById<TextView>(R.id.carbsAssignedValue).text =
                    it.carbs.roundToInt()
                        .format()

                itemView.findViewById<TextView>(R.id.carbsPercentage).text =
                    spannablePercentText(
                        it.carbsPercentage(),
                        itemView.context.getString(R.string.bullet)
                    )
            }
            // This sits outside the null check so the icon stays clickable when there are no
            // macros; it is set again on each bind.
            itemView.findViewById<AppCompatImageView>(R.id.ivCaloriesInfo).setOnClickListener {
                calorieInfoClick.invoke()
            }
        }

    }
}
