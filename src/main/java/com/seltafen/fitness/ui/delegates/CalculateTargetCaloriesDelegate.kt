/*
 * Adapter delegate that renders a CalculateNutritionCell as a prompt card with a localized message
 * and a button that runs the supplied onboarding callback. The adapter selects it through
 * isForViewType and creates a holder from item_calculate_target_calories. On bind, the holder
 * fills both texts and sets the click listener. No data is read from the cell itself, so every
 * such cell looks the same.
 */
package com.seltafen.fitness.ui.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.home.cell.homeActivity.CalculateNutritionCell
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class CalculateTargetCaloriesDelegate(private val openOnBoardingClick: () -> Unit) :
    AbsListItemAdapterDelegate<CalculateNutritionCell, Cell, CalculateTargetCaloriesDelegate.CalculateTargetCaloriesDelegateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): CalculateTargetCaloriesDelegateViewHolder =
        CalculateTargetCaloriesDelegateViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_calculate_target_calories, parent, false),
            openOnBoardingClick
        )

    /**
     * Matches by type only, so every CalculateNutritionCell in the list is handled here.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is CalculateNutritionCell

    override fun onBindViewHolder(
        item: CalculateNutritionCell,
        holder: CalculateTargetCaloriesDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        // The item and payloads are ignored, and bind resets the same texts and listener each
        // time.
        holder.bind()
    }

    class CalculateTargetCaloriesDelegateViewHolder(
        itemView: View,
        private val openOnBoardingClick: () -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind() {

            itemView.findViewById<AppCompatTextView>(R.id.inCompleteOnBoardingText).text =
                itemView.context.keyToString(
                    "targetCalsCompleteProfile",
                    R.string.targetCalsCompleteProfile
                )
            itemView.findViewById<AppCompatButton>(R.id.ctaNutrition).text =
                itemView.context.keyToString("calculateTargetCals", R.string.calculateTargetCals)
            // Set on every bind, replacing any earlier listener on the recycled view.
            itemView.findViewById<AppCompatButton>(R.id.ctaNutrition).setOnClickListener {
                openOnBoardingClick()
            }
        }
    }
}
