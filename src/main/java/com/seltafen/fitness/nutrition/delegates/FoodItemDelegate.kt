/*
 * Binds food rows in a RecyclerView list of mixed `Cell` items. The adapter-delegate base routes
 * only `FoodItemCell` items here. The delegate inflates `item_food_cell` and then rebinds the
 * whole row through its inner view holder. Binding sets the deletion-mode look and builds a
 * one-line serving summary from quantity, size in local units and calories. It then loads the
 * picture and wires the add, tap and long-press actions to the listeners given to the constructor.
 * The holder is an inner class so it can read those listeners and `showImages`.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.nutrition.adapters.FoodListAdapter
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.addSeparator
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.getDimenFromRes
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.components.UnitSystem
import com.seltafen.repository.components.getUnitSystem
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ConsumptionType
import com.seltafen.repository.data.ExploreFood
import com.seltafen.repository.model.search.SearchFoodItem
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_food_cell.view.*
import kotlin.math.roundToInt

/**
 * Both listeners are optional and are called with safe calls, so with a null listener the matching
 * taps do nothing; `showImages` only toggles the image holder's visibility.
 */
class FoodItemDelegate(
    val onCellSelectListener: FoodListAdapter.OnCellActionListener? = null,
    val onAddRemoveMealListener: FoodListAdapter.AddRemoveMealListener? = null,
    val showImages: Boolean = false,
    val isFromMealPlan: Boolean = false,
) :
    AbsListItemAdapterDelegate<FoodItemCell, Cell, FoodItemDelegate.CardAdapterViewHolder>() {


    /**
     * Claiming only `FoodItemCell` instances lets other delegates in the same adapter handle the
     * remaining `Cell` types.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is FoodItemCell
    }

    /**
     * The view is inflated with the parent but not attached, since RecyclerView attaches item
     * views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_food_cell, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: FoodItemCell,
        holder: CardAdapterViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind, partial updates included, redraws the whole row.
        holder.bind(item)
    }

    inner class CardAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Returns null and leaves the views as they are when the cell has no food; otherwise it
         * returns `Unit` after a full bind.
         */
        fun bind(cell: FoodItemCell): Unit? {
            val food = cell.food ?: return null

            // Deletion-mode styling is applied only to foods that are not view-only.
            if (!food.isViewOnlyFood()) {
                // `isMarkedForDeletion` has three states: null means normal mode, false means
                // selection mode but unchecked (dimmed to 0.4, with no checkbox for recipes), and
                // true means checked and raised by `dimen_10`. Each branch sets visibility,
                // checked state, alpha and elevation so a recycled row keeps nothing from an
                // earlier state.
                if (cell.isMarkedForDeletion == null) {
                    Visibility(false, itemView.checkBox)
                    Visibility(true, itemView.ivAdd)
                    itemView.alpha = 1f
                    ViewCompat.setElevation(itemView, 0f)
                } else if (cell.isMarkedForDeletion == false) {
                    Visibility(cell.food !is FoodRecipeWrap, itemView.checkBox)
                    Visibility(false, itemView.ivAdd)
                    itemView.checkBox.isChecked = false
                    itemView.alpha = 0.4f
                    ViewCompat.setElevation(itemView, 0f)
                } else {
                    Visibility(true, itemView.checkBox)
                    Visibility(false, itemView.ivAdd)
                    itemView.checkBox.isChecked = true
                    itemView.alpha = 1f
                    ViewCompat.setElevation(
                        itemView,
                        itemView.context.getDimenFromRes(R.dimen.dimen_10)
                    )
                }
            }

            // With no serving for the category, quantity falls back to 1.0 and size to 0.0, which
            // hides the size text.
            val serving = food.getServing(cell.category)
            val unit = itemView.resources.getString(R.string.calories_notation)
            val bullet = itemView.resources.getString(R.string.bullet)
            val serve = serving?.qty ?: 1.0
            var serveSize = serving?.servingSize ?: 0.0
            itemView.tvFoodName.text = food.name
            val loggedEntity = cell.loggedItem
            // The "quantity label" prefix uses the serving's `selectedType` for recipes or
            // unlogged cells, and the logged item's type otherwise. It appears only when that type
            // is empty or equals `SERVING`; otherwise the prefix is an empty string.
            var servingText = if (cell.food is FoodRecipeWrap || loggedEntity == null) (
                    if (serving?.selectedType?.isEmpty() == true || serving?.selectedType == ConsumptionType.SERVING.value) {
                        "${serve format 2} ${serving?.label}"
                    } else {
                        ""
                    }) else (
                    if (loggedEntity != null && cell.food !is FoodRecipeWrap && (loggedEntity.selectedType.isEmpty() || loggedEntity.selectedType == ConsumptionType.SERVING.value)) {
                        "${serve format 2} ${serving?.label}"
                    } else {
                        ""
                    })

            // The size is converted to the local unit and then multiplied by the quantity, so a
            // 100-unit serving eaten twice shows as 200 before unit formatting.
            serveSize = serveSize.localUnit(food.servingUnit) * serve
            Visibility(serveSize > 0, itemView.tvServingSize)
            var serveText = ""
            // Missing macros count as 1.0 calorie per serving; with quantity 1 this rounds to 1
            // and still shows. A total under 0.5 rounds to 0 and the calorie part is dropped.
            var serveCal = serving?.macros?.calories ?: 1.0
            serveCal *= serve
            val serveCalInt = serveCal.roundToInt()
            val units = food.servingUnit?.localUnit()
            // The parts are joined with the bullet string, and a bullet is added only when text
            // already precedes it. Metric sizes use one decimal and other systems two, giving for
            // example "prefix • size units • calories unit".
            if (serveSize > 0) {
                serveText = "$servingText${if (servingText.isNotEmpty()) " $bullet " else ""}"
                serveText += if (units?.getUnitSystem() == UnitSystem.METRIC
                ) serveSize.format(1).localeDouble()
                    .addSeparator() else serveSize.format(2).localeDouble().addSeparator()
                serveText += " $units"
                servingText = serveText
                if (serveCalInt > 0) {
                    servingText = "$serveText${if (serveText.isNotEmpty()) " $bullet " else ""}"
                    servingText += "${serveCalInt.format()} $unit"
                }
            } else {
                if (serveCalInt > 0) {
                    servingText = "$servingText${if (servingText.isNotEmpty()) " $bullet " else ""}"
                    servingText += "${serveCalInt.format()} $unit"
                }
            }

            itemView.tvServing.text = servingText

            Visibility(showImages, itemView.holderImage)
            itemView.imageFoodItem.loadImage(
                food.picUrl,
                PlaceHolderVariant.SMALL,
                PlaceHolderVariant.LOGO
            )
            // The arrow container is hidden in both branches and shown again just below only for
            // `SearchFoodItem`, which also hides the add control.
            if (cell.isAdded) {
                itemView.ivAdd.setImageResource(R.drawable.ic_tick)
                itemView.ivAdd.setBackgroundResource(R.drawable.add_item_btn_background)
                itemView.ivRightArrowContainer.visibility = View.GONE

            } else {
                itemView.ivAdd.setBackgroundResource(R.drawable.remove_item_btn_background)
                itemView.ivAdd.setImageResource(R.drawable.ic_add_icon_blue)
                itemView.ivRightArrowContainer.visibility = View.GONE
            }

            if (cell.food is SearchFoodItem) {
                itemView.ivAddCont.visibility = View.GONE
                itemView.ivRightArrowContainer.visibility = View.VISIBLE
            } else {
                itemView.ivAddCont.visibility = View.VISIBLE
            }

            // Locked explore items ignore add/remove taps and long presses
            val isLockState = if(food is ExploreFood) food.isLock() == true else false

            // Listeners are set again on every bind so a recycled holder reports the cell it
            // currently shows.
            itemView.ivAdd.setOnClickListener {

                if(!isLockState) {
                    if (cell.isAdded) {
                        onAddRemoveMealListener?.onItemRemoved(cell)
                    } else {
                        onAddRemoveMealListener?.onItemAdded(cell)
                    }
                }
            }

            itemView.setOnClickListener {
                onCellSelectListener?.onCellSelected(cell)
            }

            // Returning false for locked items leaves the long press unconsumed.
            itemView.setOnLongClickListener {
                if(isLockState)
                    false
                else {
                    onCellSelectListener?.onCellLongPress(cell)
                    true
                }
            }

            // The lock icon is shown exactly when add/remove taps and long presses are being
            // ignored.
            Visibility(isLockState, itemView.ivLock)
            return Unit
        }
    }
}
