/*
 * Shows the user's favorited explore items of one type in a list and opens a detail, purchase or
 * popup screen when an item is tapped. newInstance stores the type in the fragment arguments.
 * setupView passes that type to the view model and then builds the RecyclerView adapter, before
 * any observers are attached. Favorites from AppInfoRepository are handed to the view model, which
 * emits cell lists. The fragment either shows those cells or fills an empty-state view whose image
 * and text depend on the type. Locked items open plan purchase or a pending-activation popup,
 * depending on the current user.
 */
package com.seltafen.fitness.explore

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreFavoriteAdapter
import com.seltafen.fitness.explore.cell.ExploreFavoriteCell
import com.seltafen.fitness.explore.viewmodel.ExploreFavoriteViewModel
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.nutrition.activities.RC_FOOD_DETAILS
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.data.LaunchSource
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.android.synthetic.main.fragment_explore_favorite_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.Serializable
import java.util.Locale

class ExploreFavoriteListFragment :
    BaseFragment<ExploreFavoriteViewModel>(),
    FragmentNavigation,
    ExploreFavoriteAdapter.ExploreCellClickListener {
    /**
     * Created only in setupRecyclerView. Calls through the safe operator do nothing until it
     * exists.
     */
    var mAdapter: ExploreFavoriteAdapter? = null

    private val exploreViewModel: ExploreFavoriteViewModel by viewModel()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_explore_favorite_list
    }

    override val viewModel: ExploreFavoriteViewModel
        get() = exploreViewModel

    override fun statusBarColor(): Int {
        return R.color.title_view_background
    }

    /**
     * The order matters: setupView sets the explore type and creates the adapter before
     * setupViewModelObserver subscribes. The first emitted list then finds both the adapter and
     * mExploreType ready.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        setupListener()
        setupViewModelObserver()
    }

    private fun setupViewModelObserver() {
        // Observe favorite food, workouts data
        AppInfoRepository.observeFavoritesInfo().observe(this) {
            // This observer is tied to the fragment itself, while the two below use
            // viewLifecycleOwner.
            viewModel.onFavoritesObserved(it)
        }
        // Each loader event is consumed once through EventObserver and switches the loader view on
        // or off.
        viewModel.loader.observe(
            viewLifecycleOwner,
            EventObserver { visible ->
                Visibility(visible, loader)
            }
        )
        // A non-empty list shows rv and hides includeNoFav. An empty list does the reverse and
        // fills in the empty-state view.
        viewModel.mCellListLive.observe(
            viewLifecycleOwner,
            EventObserver { list ->
                if (list.isNotEmpty()) {
                    Visibility(true, rv)
                    Visibility(false, includeNoFav)
                    mAdapter?.updateItems(list)
                } else {
                    Visibility(false, rv)
                    Visibility(true, includeNoFav)

                    // Only the WORKOUTS type gets the workout image and strings. Every other type,
                    // meal schedules included, falls through to the recipe variants below.
                    includeNoFav.findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(
                        if (viewModel.mExploreType == ExploreEntryType.WORKOUTS.value) {
                            R.drawable.ic_no_workout_favorite
                        } else {
                            R.drawable.ic_no_recipe_favorite
                        }
                    )
                    includeNoFav.findViewById<AppCompatTextView>(R.id.tv_title).text = getString(
                        if (viewModel.mExploreType == ExploreEntryType.WORKOUTS.value) {
                            R.string.noFavWorkoutTitle
                        } else {
                            R.string.noFavRecipeTitle
                        }
                    )
                    includeNoFav.findViewById<AppCompatTextView>(R.id.tv_subtitle).text = getString(
                        if (viewModel.mExploreType == ExploreEntryType.WORKOUTS.value) {
                            R.string.noFavWorkoutSubTitle
                        } else {
                            R.string.noFavRecipeSubtitle
                        }
                    )
                }
            }
        )
    }

    private fun setupListener() {
    }

    private fun setupView() {
        // If the argument is missing, setExploreData is never called and mExploreType keeps the
        // view model's default.
        arguments?.getString(EXPLORE_TYPE)?.let {
            viewModel.setExploreData(it)
        }

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.addItemDecoration(DividerItemDecoration(rv.context, DividerItemDecoration.VERTICAL))
        val cellClickListener = this
        // The user's explore-lock state is read once, here, and passed to the adapter when it is
        // built.
        mAdapter = ExploreFavoriteAdapter(
            cellClickListener,
            UserRepository.getCurrentUser()?.isExploreLocked() == true
        )
        rv.adapter = mAdapter
    }

    override fun onItemClick(cell: ExploreFavoriteCell) {
        // Dispatches on cell.type. A type matching none of the three branches does nothing.
        if (cell.type == ExploreEntryType.WORKOUTS.value) {
            // Workouts are blocked only when both the user is explore-locked and the cell is
            // locked. Recipes below test isLockable instead of isLocked.
            if (UserRepository.getCurrentUser()?.isExploreLocked() == true && cell.isLocked) {
                // Locked content: offer plan purchase or show the pending activation popup
                if (UserRepository.getCurrentUser()?.showExplorePurchase() == true)
                    openPlanPurchase()
                else
                    DialogPopup.setTitle(getString(R.string.pendingActivation))
                        .setMessage(getString(R.string.exploreContentSelectMessage))
                        .isCancellable(true)
                        .setNegativeButtonText(
                            getString(R.string.okay)
                        ) { }.show(childFragmentManager)
            } else {
                // workout_type maps "workouts" to WORKOUT.value and "cardios" to CARDIO.value. Any
                // other string is passed through unchanged. selectedDate is today formatted as
                // yyyyMMdd.
                startActivity(
                    Intent(requireContext(), WorkoutDetailActivity::class.java)
                        .putExtra("workoutId", cell.exploreId)
                        .putExtra("selectedDate", DateHelper.getCurrentDate("yyyyMMdd"))
                        .putExtra(
                            "workout_type",
                            if (cell.type == "workouts") HomeDataUtils.WorkoutTypes.WORKOUT.value else if (cell.type == "cardios") HomeDataUtils.WorkoutTypes.CARDIO.value else cell.type
                        )
                        .putExtra("workoutSource", "explore")
                )
            }
        } else if (cell.type == ExploreEntryType.MEAL_SCHEDULE.value.toLowerCase(Locale.getDefault())) {
            // This branch matches against the enum value lowercased with the default locale, so
            // its result depends on the device locale. The whole cell is passed as a Serializable,
            // with request code 235.
            val intent = Intent(requireContext(), MealScheduleDetailsActivity::class.java)
            intent.putExtra("explore_item_cell", cell as Serializable)
            startActivityForResult(intent, 235)
        } else if (cell.type == ExploreEntryType.FOOD_RECIPES.value) {
            if (UserRepository.getCurrentUser()?.isExploreLocked() == true &&
                cell.isLockable
            ) {
                if (UserRepository.getCurrentUser()?.showExplorePurchase() == true)
                    openPlanPurchase()
                else
                    DialogPopup.setTitle(getString(R.string.pendingActivation))
                        .setMessage(getString(R.string.exploreContentSelectMessage))
                        .isCancellable(true)
                        .setNegativeButtonText(
                            getString(R.string.okay)
                        ) { }.show(childFragmentManager)
            } else {
                // If no food matches exploreId, the tap is silently ignored.
                val selectedFood = viewModel.getSelectedFood(cell.exploreId)
                if (selectedFood != null) {
                    val foodDetailIntent = Intent(activity, FoodDetailActivity::class.java)
                    // The food, date and source are written into the fragment's own arguments
                    // bundle, which already holds EXPLORE_TYPE. The whole bundle is then copied
                    // into the intent. If arguments is null, the intent is launched with no
                    // extras.
                    arguments?.apply {
                        this.putParcelable("key_food_item", selectedFood)
                        this.putString(
                            "key_selected_date",
                            DateHelper.getCurrentDate("yyyyMMdd")
                        )
                        this.putString("source", LaunchSource.EXPLORE.value)
                        foodDetailIntent.putExtras(this)
                    }
                    startActivityForResult(foodDetailIntent, RC_FOOD_DETAILS)
                }
            }
        }
    }

    /**
     * The tap only forwards the id and type to the view model. The fragment never touches the
     * adapter here, so any visible change has to come back through mCellListLive.
     */
    override fun onItemBookmarkClicked(exploreCell: ExploreFavoriteCell) {
        viewModel.toggleBookmark(
            exploreCell.exploreId,
            exploreCell.type
        )
    }

    /**
     * Logs the analytics event with source "app" before starting PlanPurchaseActivity, flagged
     * with planFromExplore.
     */
    private fun openPlanPurchase() {
        AnalyticsUtils.logEvent(
            "screen_launched_explore_plans",
            HashMap<String, String>().apply {
                this["source"] = "app"
            }
        )
        val exploreAction =
            Intent(
                requireActivity(),
                PlanPurchaseActivity::class.java
            ).apply {
                putExtra("planFromExplore", true)
            }
        startActivity(exploreAction)
    }

    companion object {
        const val EXPLORE_TYPE = "explore_type"

        /**
         * The type is stored under EXPLORE_TYPE, which is the key setupView reads back.
         */
        fun newInstance(
            type: String
        ): ExploreFavoriteListFragment =
            ExploreFavoriteListFragment().apply {
                arguments =
                    Bundle().apply {
                        putString(EXPLORE_TYPE, type)
                    }
            }
    }
}
