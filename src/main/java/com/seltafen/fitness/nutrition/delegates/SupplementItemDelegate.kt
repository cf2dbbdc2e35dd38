/*
 * Binds supplement cells of a mixed Cell list into RecyclerView rows through the adapterdelegates4
 * framework. The adapter asks isForViewType which delegate owns an item, calls onCreateViewHolder
 * to inflate a row, then onBindViewHolder, which hands the cell to the holder's bind. bind reads
 * the cell's recipe wrap and supplement quantity, fills name, quantity, unit, thumbnail and an
 * optional serving line, and routes row taps to the callback given to the constructor.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.SupplementItemCell
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * onCellClick receives the bound SupplementItemCell itself, typed as Cell, whenever a row that has
 * a recipe wrap is tapped.
 */
class SupplementItemDelegate(private val onCellClick: (Cell) -> Unit) :
    AbsListItemAdapterDelegate<SupplementItemCell, Cell, SupplementItemDelegate.CardAdapterViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; passing parent still
     * lets the layout's root layout params apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_item_suggested_meal_content, parent, false)
        return CardAdapterViewHolder(view)
    }

    /**
     * Only SupplementItemCell instances match, so the item given to onBindViewHolder is already of
     * that type.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is SupplementItemCell
    }

    /**
     * Payloads are ignored, so even partial-change notifications rebind every view of the row.
     */
    override fun onBindViewHolder(item: SupplementItemCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: SupplementItemCell) {
            var foodRecipeWrap = item.recipeWrap
            itemView.run {

                // A cell without a recipe wrap gets no click listener and has the texts,
                // image and extra views a recycled view last showed cleared or hidden.
                if (foodRecipeWrap != null) {

                    Visibility(true, findViewById<AppCompatImageView>(R.id.ivCartBtn))
                    findViewById<AppCompatImageView>(R.id.ivCartBtn).setImageResource(R.drawable.arrow_right)
                    val bulletString = resources.getString(R.string.bullet)


                    findViewById<AppCompatImageView>(R.id.imageFoodItem).apply {
                        loadImage(foodRecipeWrap.recipe.thumbnail, PlaceHolderVariant.SMALL, PlaceHolderVariant.LOGO)
                    }
                    // A missing quantity counts as one serving, so the quantity text shows 1 and
                    // the serving line shows servingSize unscaled.
                    val qty = item.supplement.quantity ?: 1.0

                    findViewById<AppCompatTextView>(R.id.textFoodName).text = foodRecipeWrap.recipe.displayNameLocalized
                    findViewById<AppCompatTextView>(R.id.textFoodQty).text =
                            qty.format()

                    findViewById<AppCompatTextView>(R.id.textFoodUnit).text = foodRecipeWrap.tagValue

                    item.recipeWrap?.let {
                        it.recipe.apply {
                            // Food Recipe Base Unit
                            if (servingSize > 0) {
                                // The serving value is servingSize times the quantity before unit
                                // conversion; with servingSize 30 and quantity 2 the value 60 goes
                                // to localUnit(servingUnit), is printed with format(2) and follows
                                // a bullet. A servingSize of zero or below takes the else branch
                                // and hides both serving views.
                                findViewById<AppCompatTextView>(R.id.secondaryQty).text =
                                    " $bulletString ${(servingSize * qty).localUnit(servingUnit).format(2)}"
                                findViewById<AppCompatTextView>(R.id.secondaryUnit).text = servingUnit.localUnit()
                                // Even with a positive servingSize, the serving views are shown
                                // only when servingUnit is non-empty.
                                Visibility(servingUnit.isNotEmpty(),
                                    findViewById<AppCompatTextView>(R.id.secondaryQty),
                                    findViewById<AppCompatTextView>(R.id.secondaryUnit))
                            } else {
                                Visibility(false, findViewById<AppCompatTextView>(R.id.secondaryQty),
                                    findViewById<AppCompatTextView>(R.id.secondaryUnit))
                            }
                        }
                    }
                    // Calorie views stay hidden for supplement rows; the other branch hides them
                    // too.
                    Visibility(false, findViewById<AppCompatTextView>(R.id.textFoodCalories),
                         findViewById<AppCompatTextView>(R.id.tvcaloriesText) )
                    // The listener is set on each bind, replacing any left by an earlier cell, and
                    // captures the current item so a tap reports the cell now shown.
                    findViewById<ConstraintLayout>(R.id.workoutLayout)
                        .setOnClickListener { onCellClick.invoke(item) }
                } else {
                    findViewById<ConstraintLayout>(R.id.workoutLayout).setOnClickListener(null)
                    findViewById<AppCompatImageView>(R.id.imageFoodItem).setImageDrawable(null)
                    findViewById<AppCompatTextView>(R.id.textFoodName).text = null
                    findViewById<AppCompatTextView>(R.id.textFoodQty).text = null
                    findViewById<AppCompatTextView>(R.id.textFoodUnit).text = null
                    Visibility(false, findViewById<AppCompatImageView>(R.id.ivCartBtn))
                    Visibility(false, findViewById<AppCompatTextView>(R.id.secondaryQty),
                        findViewById<AppCompatTextView>(R.id.secondaryUnit),
                        findViewById<AppCompatTextView>(R.id.textFoodCalories),
                        findViewById<AppCompatTextView>(R.id.tvcaloriesText))
                }
                // The selector button is hidden for every row, with or without a recipe wrap.
                Visibility(false, findViewById<AppCompatImageView>(R.id.selectorButton))
            }


        }

    }
}
