/*
 * Shows one food list, chosen by a mode number stored in the arguments, and keeps its view model
 * shared with the host activity through Koin's sharedViewModel. viewInitialization reads that
 * mode, builds the adapter and subscribes it to the one view model LiveData for that section,
 * adding end-of-list paging in the search and trainer modes. Taps open FoodDetailActivity for a
 * result, and that result is handed back to the view model. Long presses and taps on user-created
 * foods toggle deletion marks instead. The loading LiveData feeds isLoading and the placeholder
 * text that every mode shares.
 */
package com.seltafen.fitness.nutrition.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.nutrition.SearchCell
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.nutrition.activities.RC_FOOD_DETAILS
import com.seltafen.fitness.nutrition.adapters.FoodListAdapter
import com.seltafen.fitness.nutrition.vms.NutritionCategoryViewModel
import com.seltafen.fitness.nutrition.vms.SECTION
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.FoodType
import com.seltafen.repository.model.search.SearchFoodItem
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FoodListFragment : BaseFragment<NutritionCategoryViewModel>(), FragmentNavigation,
    FoodListAdapter.OnCellActionListener, FoodListAdapter.AddRemoveMealListener {

    companion object {
        const val KEY_MODE = "key_mode"
        /**
         * The mode is compared against SECTION ordinals everywhere below, so reordering SECTION
         * changes what a stored mode means.
         */
        fun instance(mode: Int) = FoodListFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_MODE, mode)
            }
        }

    }

    override val viewModel: NutritionCategoryViewModel by sharedViewModel()
    /**
     * Mirrors the latest value of viewModel.loading, and showNoResultFound reads it so a running
     * fetch keeps the "searching" title.
     */
    internal var isLoading: Boolean = false


    override fun getLayoutRes() = R.layout.fragment_food_list

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        // Without arguments nothing is set up: no adapter, no observers and no paging.
        arguments?.getInt(KEY_MODE)?.let { mode ->

            val adapter = FoodListAdapter(
                this,
                this,
                this,
                mode == SECTION.BROWSE_RECIPE.ordinal
            )


            // The RecyclerView is looked up by id each time it is used, and it gets a vertical,
            // non-reversed layout.
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                adapter

            // Runs before the mode branches, so every mode gets loading updates, whichever branch
            // follows.
            observeLoadingState()

            // At most one branch runs. A mode matching no SECTION ordinal leaves the list with an
            // adapter but no data source.
            when {
                mode == SECTION.MEAL_PLAN.ordinal -> {
                    viewModel.mealPlanCells.observe(viewLifecycleOwner, MealPlanCellsObserver(adapter))
                }

                mode == SECTION.RECENT.ordinal -> {
                    // Recent and My Food set their own placeholder subtitle. Then, on each
                    // emission, an empty list shows the placeholder and hides the list, and a
                    // non-empty list does the reverse.
                    requireView().findViewById<View>(R.id.noMealAddedView)
                        .findViewById<AppCompatTextView>(R.id.tv_subtitle).text =
                        getString(R.string.noRecentsPlaceholder)
                    viewModel.recentCells.observe(viewLifecycleOwner, Observer {
                        Visibility(it.isEmpty(), requireView().findViewById<View>(R.id.noMealAddedView))
                        Visibility(!it.isEmpty(), requireView().findViewById<RecyclerView>(R.id.recyclerView))
                        adapter.update(it)
                    })
                }

                mode == SECTION.MY_FOOD.ordinal -> {
                    requireView().findViewById<View>(R.id.noMealAddedView)
                        .findViewById<AppCompatTextView>(R.id.tv_subtitle).text =
                        getString(R.string.noManualFoodPlaceholder)

                    viewModel.myFoodCells.observe(viewLifecycleOwner, Observer {
                        Visibility(it.isEmpty(), requireView().findViewById<View>(R.id.noMealAddedView))
                        Visibility(!it.isEmpty(), requireView().findViewById<RecyclerView>(R.id.recyclerView))
                        adapter.update(it)
                    })
                }

                mode == SECTION.SEARCH.ordinal -> {
                    // The search modes hide the subtitle and the placeholder up front, so nothing
                    // shows until the first emission decides visibility.
                    Visibility(
                        false,
                        requireView().findViewById<View>(R.id.noMealAddedView)
                            .findViewById<AppCompatTextView>(R.id.tv_subtitle)
                    )
                    Visibility(false, requireView().findViewById<View>(R.id.noMealAddedView))

                    viewModel.allFoodSearchCells.observe(viewLifecycleOwner, Observer {
                        // An empty result only changes the title when no load is running, but the
                        // placeholder is made visible either way.
                        if (it.isEmpty()) {
                            showNoResultFound()
                        }
                        Visibility(it.isEmpty(), requireView().findViewById<View>(R.id.noMealAddedView))
                        Visibility(!it.isEmpty(), requireView().findViewById<RecyclerView>(R.id.recyclerView))
                        adapter.update(it)
                    })


                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(recyclerView, newState)
                                // canScrollVertically(1) false means the list is at its bottom,
                                // and state 0 is the idle scroll state, so the next page is
                                // requested only once scrolling settles at the end; paging
                                // position is kept by the view model.
                                if (!recyclerView.canScrollVertically(1) && newState == 0) {
                                    viewModel.fetchFoods()
                                }
                            }
                        })
                }

                mode == SECTION.TRAINER_FOOD.ordinal -> {
                    Visibility(
                        false,
                        requireView().findViewById<View>(R.id.noMealAddedView)
                            .findViewById<AppCompatTextView>(R.id.tv_subtitle)
                    )
                    Visibility(false, requireView().findViewById<View>(R.id.noMealAddedView))

                    // Trainer mode does not start a fetch here. Its data arrives only from what
                    // the view model already holds or from the scroll trigger below.
                    viewModel.trainerFoodSearchCells.observe(
                        viewLifecycleOwner,
                        TrainerFoodCellsObserver(adapter, this)
                    )

                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(recyclerView, newState)
                                if (!recyclerView.canScrollVertically(1) && newState == 0) {
                                    viewModel.fetchTrainerFood()
                                }
                            }
                        })
                }


                mode == SECTION.BROWSE_RECIPE.ordinal -> {
                    Visibility(
                        false,
                        requireView().findViewById<View>(R.id.noMealAddedView)
                            .findViewById<AppCompatTextView>(R.id.tv_subtitle)
                    )
                    Visibility(false, requireView().findViewById<View>(R.id.noMealAddedView))

                    // Browse Recipe listens to the same trainerFoodSearchCells LiveData as Trainer
                    // Food but with its own observer. It also starts the first page itself,
                    // restricted to the recipe type.
                    viewModel.trainerFoodSearchCells.observe(
                        viewLifecycleOwner,
                        BrowseRecipeCellsObserver(adapter, this)
                    )

                    viewModel.fetchTrainerFood(type = FoodType.RECIPE.value)

                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                                super.onScrollStateChanged(recyclerView, newState)
                                if (!recyclerView.canScrollVertically(1) && newState == 0) {
                                    // Paging keeps the same recipe filter, so the pages stay
                                    // consistent with the first fetch.
                                    viewModel.fetchTrainerFood(type = FoodType.RECIPE.value)
                                }
                            }
                        })
                }
            }
        }
    }

    override fun onCellLongPress(cell: Cell) {
        // Once deletion mode is active, long presses are ignored and taps do the toggling instead.
        if (viewModel.isInDeletionMode()) return

        if (cell is FoodItemCell) {
            if (cell.food is UserFoodItemWrap) {
                // Only user-created foods (UserFoodItemWrap) can be marked. The != true form flips
                // the mark so that null or false becomes true and true becomes false.
                cell.isMarkedForDeletion = cell.isMarkedForDeletion != true
                viewModel.requestDeletionCells()
            }
        }
    }

    override fun onCellSelected(cell: Cell) {
        if (cell is FoodItemCell) {

            // In deletion mode a tap toggles the mark instead of opening details. A tap on a food
            // that is not user-created does nothing.
            if (viewModel.isInDeletionMode()) {
                if (cell.food is UserFoodItemWrap) {
                    cell.isMarkedForDeletion = cell.isMarkedForDeletion != true
                    viewModel.requestDeletionCells()
                }
                return
            }

            startActivityForResult(Intent(activity, FoodDetailActivity::class.java).apply {
                // The extras are the fragment's own arguments Bundle with three keys added to it,
                // so KEY_MODE travels along and the arguments themselves gain these keys. The food
                // must be Parcelable for the cast.
                arguments?.let { it ->
                    putExtras(it.apply {
                        putParcelable("key_food_item", cell.food as Parcelable)
                        putString("key_selected_date", viewModel.selectedDay)
                        putString("key_selected_category", viewModel.category())
                    })
                }
            }, RC_FOOD_DETAILS)

            activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        } else if (cell is SearchCell) {
            // A SearchCell tap asks the view model to search the server with that cell's query.
            viewModel.requestServerSearch(cell.query)
        }
    }

    override fun onItemAdded(cell: Cell) {
        // Adds are ignored for search-result foods. Any other cell is passed on as a FoodItemCell.
        if (cell is FoodItemCell && cell.food is SearchFoodItem) {}
        else viewModel.addFoodItem(cell as FoodItemCell)
    }

    override fun onItemRemoved(cell: Cell) {
        // Removal casts without a type check, so it expects every cell here to be a FoodItemCell.
        viewModel.removeFoodItem(cell as FoodItemCell)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Request code RC_FOOD_DETAILS ties this result to the detail screen started in
            // onCellSelected. A change there must be matched here, or the result is dropped.
            resultCode == Activity.RESULT_OK && requestCode == RC_FOOD_DETAILS -> {
                // A missing category becomes an empty string, while a missing item stays null and
                // is passed on as null.
                val selectedCategory = data?.getStringExtra("key_selected_category") ?: ""
                val item: Food? = data?.getParcelableExtra("key_food_item")

                // Browse Recipe hands the item over at once, and the other modes take the delayed
                // path below.
                if (arguments?.getInt(KEY_MODE) == SECTION.BROWSE_RECIPE.ordinal) {
                    viewModel.onFoodAddedFromDetailScreen(item, selectedCategory)
                } else {
                    // Hand the item to the view model 500 ms later on the current looper
                    Looper.myLooper()?.let { Handler(it).postDelayed({ viewModel.onFoodAddedFromDetailScreen(item, selectedCategory) }, 500) }
                }

                // Search and Trainer Food close themselves after an add, returning the user to the
                // previous screen.
                if (arguments?.getInt(KEY_MODE) == SECTION.SEARCH.ordinal || arguments?.getInt(KEY_MODE) == SECTION.TRAINER_FOOD.ordinal) {
                    activity?.onBackPressed()
                }
            }
        }
    }

    private fun observeLoadingState() {
        // This observer is tied to the fragment, not to viewLifecycleOwner, so it stays registered
        // until the fragment itself is destroyed.
        viewModel.loading.observe(this, Observer {
            isLoading = it
            if (it) showSearching()
        })
    }

    /**
     * Only the icon and title change here. Whether the placeholder is visible is decided by the
     * list observers.
     */
    private fun showSearching() {
        requireView().findViewById<View>(R.id.noMealAddedView)
            .findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(R.drawable.ic_search_glass)
        requireView().findViewById<View>(R.id.noMealAddedView)
            .findViewById<AppCompatTextView>(R.id.tv_title).text =
            getString(R.string.searching)
    }

    internal fun showNoResultFound() {
        // The no-results title is skipped while loading, so an empty interim emission does not
        // replace the searching state.
        if (!isLoading) {
            requireView().findViewById<View>(R.id.noMealAddedView)
                .findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(R.drawable.ic_search_glass)
            requireView().findViewById<View>(R.id.noMealAddedView)
                .findViewById<AppCompatTextView>(R.id.tv_title).text =
                getString(R.string.noSearchResultsTitle)
        }
    }

    override fun onDestroy() {
        // Because the view model is shared with the activity, the two search modes tell it their
        // search has closed when this fragment is destroyed. The other modes leave its state
        // untouched.
        arguments?.let {
            if (it.getInt(KEY_MODE) == SECTION.SEARCH.ordinal) {
                viewModel.onSearchClose()
            } else if (it.getInt(KEY_MODE) == SECTION.TRAINER_FOOD.ordinal) {
                viewModel.onSearchClose()
            }
        }
        super.onDestroy()
    }
}
