/*
 * Builds the list adapter delegate that shows each MealFoodInfoCell as an inflated
 * item_meal_food_item row. The on predicate picks cells by type. Each time a row is bound or
 * rebound, bind fills in the icon, the lock indicator, the title and the subtitle. Taps on
 * unlocked items go to the listener's onFoodClicked. Locked rows have their click listener
 * cleared.
 */
package com.seltafen.fitness.explore.delegate

import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.MealPlanDetailAdapter
import com.seltafen.fitness.explore.cell.MealFoodInfoCell
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.google.android.material.imageview.ShapeableImageView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun mealPlanFoodItemDelegate(listener: MealPlanDetailAdapter.MealPlanDetailInteractionListener): AdapterDelegate<List<Cell>> {
    var itemCount = 0

    // The first type argument narrows item inside bind to MealFoodInfoCell, so the property reads
    // below need no cast.
    return adapterDelegateLayoutContainer<MealFoodInfoCell, Cell>(
        R.layout.item_meal_food_item,
        on = { item, items, pos ->
            itemCount = items.size
            item is MealFoodInfoCell
        },
        block = {
            bind {
                val ivIcon = itemView.findViewById<ShapeableImageView>(R.id.ivIcon)
                ivIcon.loadImage(item.imageUrl)
                Visibility(item.isLock, itemView.findViewById<AppCompatImageView>(R.id.ivLock))
                itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = item.title
                itemView.findViewById<AppCompatTextView>(R.id.tvSubTitle).text = item.subTitle
                // The click handler is set or cleared on every bind, because the same recycled
                // view can be shown for items with different lock states.
                if(!item.isLock){
                    itemView.setSafeOnClickListener {
                        listener.onFoodClicked(item)
                    }
                } else {
                    // Recycled views may still carry a listener from an unlocked item
                    itemView.setOnClickListener(null)
                }
            }
        },
        layoutInflater = { parent, layoutRes ->
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        }
    )
}
