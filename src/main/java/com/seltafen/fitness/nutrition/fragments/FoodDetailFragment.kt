/*
 * Shows a food's details as a RecyclerView of cells built by FoodDetailViewModel, with optional
 * video playback, a bookmark toggle and an edit icon for manually entered foods.
 * viewInitialization reads the launch arguments written by instance() and registers LiveData
 * observers that push cells into FoodDetailAdapter and hide the loader once library food arrives.
 * The adapter calls back through the AddFoodListener methods to add, update or remove a serving.
 * Each of these rejects a zero quantity, has the view model change the day-wise data, sets an OK
 * result on the host activity and goes back. The arguments bundle also serves as mutable state:
 * onCellChange and onActivityResult overwrite the category and food in it, so later saves read the
 * newest values.
 */
package com.seltafen.fitness.nutrition.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.base.BasePlayerFragment
import com.seltafen.fitness.nutrition.AddServingCell
import com.seltafen.fitness.nutrition.DocumentCell
import com.seltafen.fitness.nutrition.adapters.FoodDetailAdapter
import com.seltafen.fitness.nutrition.vms.FoodDetailViewModel
import com.seltafen.fitness.nutrition.vms.SECTION
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.getColorFromRes
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.data.LaunchSource
import com.seltafen.fitness.utils.openDocumentChooser
import com.seltafen.fitness.utils.startBrowserWithUrl
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.DayWiseRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.UserFoodItemRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreFood
import com.seltafen.repository.data.ExploreTabType
import com.seltafen.repository.data.Food
import com.seltafen.repository.data.FoodType
import com.seltafen.repository.data.RecipeDocumentType
import com.seltafen.repository.model.search.SearchFoodItem
import com.seltafen.repository.toberemoved.TAGS
import java.util.concurrent.atomic.AtomicReference
import kotlin.LazyThreadSafetyMode

/**
 * Request code checked in onActivityResult; only an OK result carrying it rebuilds the cells.
 */
const val RC_EDIT_FOOD = 1289

class FoodDetailFragment : BasePlayerFragment<FoodDetailViewModel>(), FragmentNavigation,
    FoodDetailAdapter.AddFoodListener {

    var measuredHeight = 0
    /**
     * Becomes true once a video URL event arrives and is never reset here; backButton(!hasMedia)
     * then tints the header icons white over the player.
     */
    internal var hasMedia = false
    /**
     * Launch source from the arguments, empty by default. When it equals
     * LaunchSource.EXPLORE.value, day-wise data loads in explore mode, and addFood may also save
     * to the day-wise and show a confirmation toast.
     */
    private var source = ""

    companion object {
        /**
         * Packs all launch data into arguments under the string keys the fragment reads back
         * later. An index of -1 means no existing day-wise entry, which is the default for a new,
         * non-update add.
         */
        fun instance(
            food: Food,
            selectedDate: String,
            category: String,
            isUpdate: Boolean = false,
            index: Int = -1,
            mode: Int,
            source: String = ""
        ): FoodDetailFragment {
            val fragment = FoodDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable("key_food_item", food)
            bundle.putString("key_selected_date", selectedDate)
            bundle.putString("key_selected_category", category)
            bundle.putBoolean("key_is_update", isUpdate)
            bundle.putInt("key_day_wise_index", index)
            bundle.putInt("key_mode", mode)
            bundle.putString("source", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Everything tied to the launched food runs only when arguments exist; without them, only
        // the icon tint, the player views and the video observer are set up.
        arguments?.let { bundle ->
            val adapter = FoodDetailAdapter(this, viewLifecycleOwner)
            val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                layoutManager
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                adapter
            requireView()
                .findViewById<RecyclerView>(R.id.recyclerView).recycledViewPool
                .setMaxRecycledViews(1, 2)

            // The loader stays visible until libraryFoodLD emits, which is the only place in this
            // file that hides it.
            showLoading(true)

            val data = bundle.getParcelable<Food>("key_food_item")
            val selectedDate = bundle.getString("key_selected_date")
            val category = bundle.getString("key_selected_category")
            val isUpdate = bundle.getBoolean("key_is_update", false)
            val dayWiseIndex = bundle.getInt("key_day_wise_index", -1)
            // Mode is stored as an int ordinal, so the default is SECTION.MY_FOOD.ordinal rather
            // than the enum itself.
            val mode = bundle.getInt("key_mode", SECTION.MY_FOOD.ordinal)
            source = bundle.getString("source") ?: ""
            // State shared with the cell list observer
            val flagRef = AtomicReference<Boolean?>(false)

            // The edit icon shows only for a new entry whose food is a UserFoodItemWrap of MANUAL
            // type. For example, reopening a logged manual food with isUpdate true hides it.
            val isManualEntry =
                !isUpdate && data is UserFoodItemWrap && data.getType() == FoodType.MANUAL.value
            Visibility(isManualEntry, requireView().findViewById<AppCompatImageView>(R.id.ivEdit))

            // Day-wise data is observed only when both date and category were passed; the third
            // argument tells the view model the screen came from explore.
            if (selectedDate != null && category != null) {
                viewModel.dayWise(selectedDate, category, source == LaunchSource.EXPLORE.value)
                    .observe(
                        viewLifecycleOwner,
                        FoodDetailDayWiseObserver(data, isUpdate, dayWiseIndex, this)
                    )
            }
            // Starts as null and is handed to the cell observer together with flagRef, so that
            // observer can carry state between emissions.
            val cellsRef = AtomicReference<List<Cell>?>(null)
            // Observed with the fragment as owner rather than viewLifecycleOwner, so this
            // observation lasts until the fragment itself is destroyed, not just its view.
            viewModel.recipesMediator.observe(this, FoodDetailRecipesNoOpObserver)
            viewModel.vimeoMediator.observe(viewLifecycleOwner, FoodDetailVimeoNoOpObserver)
            viewModel.cellLD.observe(
                viewLifecycleOwner,
                FoodDetailCellsObserver(cellsRef, adapter, flagRef, data, mode, this)
            )
            viewModel.cellUpdateLD.observe(
                viewLifecycleOwner,
                FoodDetailCellUpdateObserver(adapter, this)
            )
            viewModel.libraryFoodLD.observe(viewLifecycleOwner) {
                showLoading(false)
            }
            Visibility(data is UserFoodItemWrap && data.getType() == FoodType.MANUAL.value)

            requireView().findViewById<AppCompatImageView>(R.id.ivEdit)
                .setOnClickListener(FoodDetailEditClickListener(data, this))

            requireView().findViewById<AppCompatImageView>(R.id.ivBack)
                .setOnClickListener { activity?.onBackPressed() }

            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .addOnScrollListener(FoodDetailHeaderScrollListener(adapter, this))

            // Bookmark setup needs the launched food's type, so it runs only inside the arguments
            // block.
            setupBookmarkView(data)
        }
        // Starts with dark icons; checkViewModelObserver switches them to white when a video
        // appears.
        backButton(true)
        setupViews(
            requireView().findViewById(R.id.progressBar),
            requireView().findViewById(R.id.pvVideoPlayer),
            requireView().findViewById(R.id.ytPlayerView),
            requireView().findViewById(R.id.mediaIv),
            requireView().findViewById<View>(R.id.backgroundView),
            requireView().findViewById<TextView>(R.id.tvVideoError)
        )

        checkViewModelObserver()
    }

    private fun checkViewModelObserver() {
        // On a video URL, marks media as present, retints the header icons white, shows the player
        // layout and starts the video.
        viewModel.mVideoUrlLive.observe(viewLifecycleOwner, EventObserver { videoUrl ->
            hasMedia = true
            backButton(!hasMedia)
            Visibility(true, requireView().findViewById<ConstraintLayout>(R.id.layoutPlayer))
            setUpVideo(videoUrl)
        })
    }

    private fun setupBookmarkView(food: Food?) {
        // Null when there is no current user, which fails the == true check below and hides the
        // bookmark.
        val isBookMarkEnabled = UserRepository.getCurrentUser()?.isExploreBookmarkEnabled(
            ExploreTabType.NUTRITION.value
        )
        // Requires the nutrition bookmark to be enabled and explore to be explicitly unlocked; a
        // null lock state also counts as hidden.
        val showBookMark =
            isBookMarkEnabled == true && UserRepository.getCurrentUser()?.isExploreLocked() == false
        // Manual foods get no bookmark wiring at all. For other types, the icon is visible only
        // for recipes, yet the favorite observers below are still registered.
        if (showBookMark && food?.getType() != FoodType.MANUAL.value) {
            Visibility(
                food?.getType() == FoodType.RECIPE.value,
                requireView().findViewById<AppCompatImageView>(R.id.ivBookmark)
            )
            // Observed with the fragment's lifecycle. The icon image and click handler are set
            // only when this event fires.
            viewModel.mFavoriteLive.observe(this, EventObserver {
                onFavoriteUpdated()
            })

            // Each favorites snapshot from the repository is passed to the view model.
            AppInfoRepository.observeFavoritesInfo()
                .observe(viewLifecycleOwner) { appFavoritesInfo ->
                    viewModel.onFavoritesObserved(appFavoritesInfo)
                }
        }
    }

    /**
     * Chooses the bookmarked or plain drawable from isRecipeFavorite. It then sets the click
     * listener again on each event, replacing the previous one, so toggling works only after the
     * first favorite event.
     */
    private fun onFavoriteUpdated() {
        requireView().findViewById<AppCompatImageView>(R.id.ivBookmark)
            .setImageDrawable(
                if (viewModel.isRecipeFavorite()) {
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_explore_bookmarked_dark
                    )
                } else {
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_fav_bookmark
                    )
                }
            )
        requireView().findViewById<AppCompatImageView>(R.id.ivBookmark).setSafeOnClickListener {
            viewModel.toggleBookmark()
        }
    }

    /**
     * isBlack true gives black tints and a transparent back background; false gives white tints on
     * a rounded back background, for use over media. All three header icons are tinted together.
     */
    private fun backButton(isBlack: Boolean) {
        if (!isBlack) {
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setColorFilter(
                requireContext().getColorFromRes(
                    R.color.white
                )
            )
            requireView().findViewById<AppCompatImageView>(R.id.ivEdit).setColorFilter(
                requireContext().getColorFromRes(R.color.white)
            )
            requireView().findViewById<AppCompatImageView>(R.id.ivBookmark).setColorFilter(
                requireContext().getColorFromRes(
                    R.color.white
                )
            )
            requireView().findViewById<AppCompatImageView>(R.id.ivBack)
                .setBackgroundResource(R.drawable.rounded_bg_back_button)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivBack).setColorFilter(
                requireContext().getColorFromRes(
                    R.color.black
                )
            )
            requireView().findViewById<AppCompatImageView>(R.id.ivEdit).setColorFilter(
                requireContext().getColorFromRes(R.color.black)
            )
            requireView().findViewById<AppCompatImageView>(R.id.ivBookmark).setColorFilter(
                requireContext().getColorFromRes(
                    R.color.black
                )
            )
            requireView().findViewById<AppCompatImageView>(R.id.ivBack)
                .setBackgroundResource(R.drawable.transparent_background)
        }
    }

    /**
     * Returns false after a toast for a zero quantity, so addFood neither toasts nor navigates
     * back. Otherwise it gets the updated food for the stored mode, adds and saves it to the
     * day-wise when asked and the result is non-null, and returns category and food as an OK
     * result.
     */
    private fun saveFoodServing(cell: AddServingCell, addAndSaveToDayWise: Boolean = false): Boolean {
        if (cell.quantity == 0.0) {
            showToast(getString(R.string.invalid_serving))
            return false
        }

        val food = cell.food
        // Null when there are no arguments; it is passed to the view model unchanged.
        val mode = arguments?.getInt("key_mode", SECTION.MY_FOOD.ordinal)
        val updatedFood = viewModel.updateFoodServing(
            food = food,
            mode = mode
        )
        // This may be the category stored by onCellChange rather than the launch value.
        val category = arguments?.getString("key_selected_category")

        if (addAndSaveToDayWise && updatedFood!=null) {
            viewModel.addFoodAndSave(updatedFood)
        }

        activity?.let {
            it.setResult(FragmentActivity.RESULT_OK, Intent().apply {
                putExtra("key_selected_category", category)
                putExtra("key_food_item", updatedFood)
            })
        }
        return true
    }

    /**
     * Uses the same zero check as saveFoodServing. It replaces the day-wise entry at the stored
     * index (-1 when absent) with the cell's food, and its result carries only the food, with no
     * category.
     */
    private fun updateDayWise(cell: AddServingCell): Boolean {
        if (cell.quantity == 0.0) {
            showToast(getString(R.string.invalid_serving))
            return false
        }

        val food = cell.food
        viewModel.updateDayWise(food, arguments?.getInt("key_day_wise_index", -1) ?: -1)
        activity?.let {
            it.setResult(FragmentActivity.RESULT_OK, Intent().apply {
                putExtra("key_food_item", food)
            })
        }
        return true
    }

    /**
     * The second argument saves straight to the day-wise for explore foods, and for search results
     * when launched from explore. A SearchFoodItem opened from any other source is only returned
     * to the activity.
     */
    override fun addFood(cell: Cell) {
        if (cell is AddServingCell && saveFoodServing(
                cell,
                cell.food is ExploreFood || (source == LaunchSource.EXPLORE.value && cell.food is SearchFoodItem)
            )
        ) {
            // This condition is wider than the save condition: any food launched from explore gets
            // the toast. The meal label comes from the MEAL_CATEGORIES tag wrap and may be null.
            if (cell.food is ExploreFood || source == LaunchSource.EXPLORE.value) {
                Toast.makeText(
                    requireActivity(),
                    getString(
                        R.string.foodAddedToScheduleSuccesMessage,
                        cell.food.name,
                        TagsRepository.getTagWrap(TAGS.MEAL_CATEGORIES.value)
                            ?.valueOf(cell.category)
                    ),
                    Toast.LENGTH_SHORT
                ).show()

            }

            // Hides the keyboard before leaving, because the serving quantity may have been typed.
            KeyboardUtil.hideKeyboard(activity)
            activity?.onBackPressed()
        }
    }

    override fun saveFood(cell: Cell) {

        // saveDayWise runs only after updateDayWise accepted the quantity; a zero quantity keeps
        // the screen open.
        if (cell is AddServingCell && updateDayWise(cell)) {
            viewModel.saveDayWise()
            activity?.onBackPressed()
        }
    }

    /**
     * Removes and saves only when a launched food is still in the arguments. For a serving cell,
     * the screen closes either way.
     */
    override fun removeFood(cell: Cell) {
        if (cell is AddServingCell) {
            val data = arguments?.getParcelable<Food>("key_food_item")
            val index = arguments?.getInt("key_day_wise_index", -1) ?: -1
            data?.let {
                viewModel.removeFood(index)
                viewModel.saveDayWise()
            }

            activity?.onBackPressed()
        }
    }

    /**
     * Stores the chosen category in the arguments so saveFoodServing returns it. The unchecked
     * cast throws ClassCastException for any other cell type.
     */
    override fun onCellChange(cell: Cell) {
        arguments?.putString(
            "key_selected_category",
            (cell as AddServingCell).category
        )
        viewModel.onServingCellChange(cell as AddServingCell)
    }

    /**
     * With a qualified URL, links open in the browser and other documents in the document chooser.
     * A bare path gets a fixed base address prefixed and always goes to the chooser. Cells that
     * are not DocumentCells are ignored.
     */
    override fun onFoodDocumentClick(cell: Cell) {

        if (cell is DocumentCell) {
            if (cell.hasQualifiedUrl) {
                val path = cell.documentPath
                if (cell.documentType == RecipeDocumentType.LINK.value)
                    activity?.startBrowserWithUrl(path)
                else
                    activity?.openDocumentChooser(path)
            } else {
                val path = cell.documentPath
                requireActivity().openDocumentChooser("https://cdn-files.nutrition-host.example/" + path)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for RC_EDIT_FOOD rebuilds the cells; any other result leaves
        // the screen unchanged.
        if (requestCode == RC_EDIT_FOOD && resultCode == Activity.RESULT_OK) {
            arguments?.let { args ->
                var foodDataWise = args.getParcelable<Food>("key_food_item")
                // For user foods, swaps in the repository's cached copy by remotePath and writes
                // it back to the arguments, so later reads see the edited food. Other foods are
                // rebuilt from the stored value.
                if (foodDataWise is UserFoodItemWrap) {
                    foodDataWise =
                        UserFoodItemRepository.getCachedData(foodDataWise.remotePath)
                    args.putParcelable("key_food_item", foodDataWise)
                }

                val isUpdate = args.getBoolean("key_is_update", false)
                val dayWiseIndex = args.getInt("key_day_wise_index", -1)
                viewModel.makeCells(foodDataWise, isUpdate, dayWiseIndex)
            }
        }
    }


    /**
     * Clears the shared day-wise local copy only when the view model's shouldSave is set;
     * otherwise the copy stays in DayWiseRepository.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(viewModel.shouldSave) {
            DayWiseRepository.dayWiseLocalCopy = null
        }
    }

    /**
     * Created on first access without synchronization (LazyThreadSafetyMode.NONE), so it must be
     * read on a single thread. The provider gets this fragment and two null arguments.
     */
    override val viewModel: FoodDetailViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        FoodDetailViewModelProvider(this, null, null)
    )
    override fun getLayoutRes() = R.layout.fragment_food_detail
}
