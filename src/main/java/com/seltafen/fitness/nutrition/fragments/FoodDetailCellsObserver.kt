/*
 * Drives the food detail list. Every emission stores the cells in the shared items reference,
 * passes them to the adapter and scrolls to the top, and only the first emission decides whether
 * more detail is needed. When the food has other servings, an id and a trainer-food flag are
 * derived from the concrete Food type and passed to fetchFoodDetail; otherwise loading ends here.
 * Both AtomicReferences come from the caller and keep their state across emissions.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.adapters.FoodDetailAdapter
import com.seltafen.fitness.nutrition.vms.SECTION
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.data.ExploreFood
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.hasOtherServings
import com.seltafen.repository.model.search.SearchFoodItem

import java.util.concurrent.atomic.AtomicReference

/**
 * The detailsFetched flag makes the detail fetch run only once, although the cell list can emit
 * many times.
 */
internal class FoodDetailCellsObserver(private val items: AtomicReference<List<Cell>?>,
                                      private val adapter: FoodDetailAdapter,
                                      private val detailsFetched: AtomicReference<Boolean?>,
                                      private val food: Food,
                                      private val mode: Int,
                                      private val fragment: FoodDetailFragment) : Observer<List<Cell>> {
    override fun onChanged(t: List<Cell>?) {
        // The latest cells are stored before the adapter update, so other callbacks that read
        // items see the list now shown.
        items.set(t)
        // Throws if the list is null; observers must only get non-null lists.
        adapter.update(t!!)
        fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
        // Later emissions only refresh the list and scroll back to the top; they never start
        // another fetch.
        if (detailsFetched.get() == true) return

        // The flag is set before fetchFoodDetail is called, so any emission caused by that fetch
        // returns early instead of fetching again.
        detailsFetched.set(true)

        // Without other servings nothing more is fetched, so the loading indicator is hidden here.
        if (food.hasOtherServings()) {
            val id: String
            val isTrainerFood: Boolean
            // Example: a SearchFoodItem with mode equal to SECTION.TRAINER_FOOD.ordinal sends its
            // id() with isTrainerFood true, while the same item in any other mode except
            // browse-recipe sends false.
            when (food) {
                is SearchFoodItem -> {
                    id = food.id()
                    // Search results count as trainer food only in the browse-recipe or
                    // trainer-food sections, compared by enum ordinal.
                    isTrainerFood = mode == SECTION.BROWSE_RECIPE.ordinal || mode == SECTION.TRAINER_FOOD.ordinal
                }

                is UserFoodItemWrap -> {
                    id = food.id
                    // A null flag counts as not trainer food.
                    isTrainerFood = food.foodItem.isTrainerFoodItem ?: false
                }

                is FoodRecipeWrap -> {
                    // Recipes and explore foods always count as trainer food, whatever the mode.
                    id = food.recipe.fdcId
                    isTrainerFood = true
                }

                is ExploreFood -> {
                    id = food.id()
                    isTrainerFood = true
                }

                else -> {
                    // Any other Food type sends an empty id to the fetch.
                    id = ""
                    isTrainerFood = false
                }
            }

            fragment.viewModel.fetchFoodDetail(id, this.food?.getType() ?: "", isTrainerFood)
        } else {
            // Only the first emission reaches this line; later ones return before it, so loading
            // is hidden once.
            fragment.showLoading(false)
        }
    }
}
