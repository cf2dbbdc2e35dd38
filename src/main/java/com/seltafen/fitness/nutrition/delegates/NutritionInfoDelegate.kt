/*
 * Binds a NutritionInfoCell to a RecyclerView row that shows serving details, calories, macro gram
 * weights and macro percentage bars. The adapter-delegate library calls isForViewType to pick this
 * delegate, onCreateViewHolder to inflate the row, and onBindViewHolder, which hands every bind to
 * CardHolder.bind. CardHolder keeps the row's original bottom padding, and each progress bar's
 * view tag stores the last percentage it animated to, so both survive view recycling between
 * items.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.NutritionInfoCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.getDimenFromRes
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.percentage
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_nutrition_info.view.*

class NutritionInfoDelegate :
    AbsListItemAdapterDelegate<NutritionInfoCell, Cell, NutritionInfoDelegate.CardHolder>() {
    // Matches by runtime type only; the position and the rest of the list play no part.
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is NutritionInfoCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_nutrition_info, parent, false)
        return CardHolder(view)
    }

    override fun onBindViewHolder(
        item: NutritionInfoCell,
        holder: CardHolder,
        payloads: MutableList<Any>,
    ) {
        // Payloads are ignored, so partial updates still redo the whole bind, including the
        // padding and the delayed width work.
        holder.bind(item)
    }

    class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once when the holder is created, before any bind changes the padding, so it keeps
         * the layout's own value even after a flagged item used this view.
         */
        private val baseBottomPadding = itemView.layout_parent.paddingBottom
        fun bind(item: NutritionInfoCell): Boolean {
            return itemView.run {
                Visibility(
                    !item.hideTitle,
                    tvTitle,
                    servingContainer,
                    servingGroup,
                )
                // bulletTv is toggled again further down, and that later call decides its final
                // state.
                Visibility(
                    item.servingQty > 0,
                    servingTv,
                    servingNotationTv,
                    bulletTv,
                )
                // When the quantity is zero the old text from a recycled view stays in place but
                // is hidden by the call above.
                if (item.servingQty > 0) {
                    servingTv.text = item.servingQty.format(2)
                    servingNotationTv.text = item.servingQtyUnit
                }
                Visibility(
                    item.servingSize > 0.0,
                    servingSizeTv,
                    sizeNotationTv,
                )
                if (item.servingSize > 0) {
                    servingSizeTv.text =
                        item.servingSize.localUnit(item.servingUnit).format(2)
                    sizeNotationTv.text = item.servingUnit.localUnit()
                }

                // The fallback turns grams into calories at 4 per gram for protein and carbs and 9
                // for fat, then passes that to percentage with total calories; for example, 25 g
                // protein gives 100, measured against 400 calories. The elvis covers the whole
                // chain, so macrosInPercent values are used as given.
                val proteinPercent =
                    item.macrosInPercent?.protein ?: item.macros.protein.times(4)
                        .percentage(item.macros.calories)
                val fatPercent =
                    item.macrosInPercent?.fat ?: item.macros.fat.times(9)
                        .percentage(item.macros.calories)
                val crbsPercent =
                    item.macrosInPercent?.carbs ?: item.macros.carbs.times(4)
                        .percentage(item.macros.calories)

                proteinPercentageTv.text =
                    proteinPercent.format(0) + " %"
                fatPercentageTv.text =
                    fatPercent.format(0) + " %"
                carbsPercentageTv.text =
                    crbsPercent.format(0) + " %"

                proteinProgress.maxProgress = 100f
                fatProgress.maxProgress = 100f
                carbsProgress.maxProgress = 100f
                // The tag holds the percentage a bar last animated to, so rebinding the same value
                // does not replay the 0-to-value animation.
                if (proteinProgress.tag != proteinPercent) {
                    proteinProgress.setProgressWithAnimation(
                        0f,
                        500,
                        proteinPercent.toFloat(),
                    )
                    // A new view has a null tag, so its first bind always animates. A recycled
                    // view keeps its tag, so an item whose percentage equals the previous
                    // occupant's also skips the animation.
                    proteinProgress.tag = proteinPercent
                }
                if (fatProgress.tag != fatPercent) {
                    fatProgress.setProgressWithAnimation(
                        0f,
                        500,
                        fatPercent.toFloat(),
                    )
                    fatProgress.tag = fatPercent
                }
                if (carbsProgress.tag != crbsPercent) {
                    carbsProgress.setProgressWithAnimation(
                        0f,
                        500,
                        crbsPercent.toFloat(),
                    )
                    carbsProgress.tag = crbsPercent
                }
                caloriesTv.text =
                    item.macros.calories
                        .format(0).localeDouble().format()
                proteinWtTv.text =
                    item.macros.protein.format(1)
                proteinWtNotationTv.text = " g"
                fatWtTv.text =
                    item.macros.fat.format(1)
                fatWtNotationTv.text = " g"
                carbsWtTv.text =
                    item.macros.carbs.format(1)
                carbsWtNotationTv.text = " g"

                // This runs after the earlier Visibility call for bulletTv, so the bullet shows
                // only when both serving quantity and serving size are positive.
                Visibility(
                    item.servingSize > 0 && item.servingQty > 0,
                    bulletTv,
                )
                // Extra bottom padding is added for flagged items and restored to the layout's
                // own bottom padding otherwise.
                layout_parent.setPadding(
                    layout_parent.paddingLeft,
                    layout_parent.paddingTop,
                    layout_parent.paddingRight,
                    if (item.hasBottomPadding) {
                        context.resources.getDimensionPixelSize(R.dimen.dimen_20)
                    } else {
                        baseBottomPadding
                    },
                )

                // Limits the serving unit label to the width left beside the calories labels
                servingNotationTv.postDelayed({
                    // The 200 ms delay lets caloriesTv and caloriesNotationTv be laid out, so they
                    // report real widths. The label width is the screen width minus those two
                    // widths.
                    servingNotationTv.width =
                        (screenWidth - caloriesTv.width -
                            caloriesNotationTv.width)
                    servingTv.width
                    bulletTv.width
                    servingSizeTv.width
                    sizeNotationTv.width
                    itemView.context.getDimenFromRes(R.dimen.dimen_80)
                }, 200)
            }
        }
    }
}
