/*
 * Shows one explore category or collection as a grid of cells and sends taps on them to detail,
 * purchase, video, document or deep-link screens. The arguments go to the activity-shared view
 * model first, then either the passed item sets up the grid right away or the collection is
 * fetched by id. Either way, the item's span count builds the grid and parseCellData produces the
 * cells that fill the adapter. Detail screens started with request code 235 report back through
 * onActivityResult, and a RESULT_OK there parses the cells again.
 */
package com.seltafen.fitness.explore

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.adapter.ExploreGridMultiAdapter
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.ExploreCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.viewmodel.HomeExploreListViewModel
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.nutrition.activities.RC_FOOD_DETAILS
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.chat.VideoPlayerActivity
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.data.LaunchSource
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.seltafen.fitness.utils.openDocumentChooser
import com.seltafen.fitness.utils.startBrowserWithUrl
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.ExploreDataItem
import com.seltafen.repository.data.ExploreEntrySubType
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.Food
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.android.synthetic.main.fragment_home_explore_list.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

class HomeExploreListFragment :
  BaseFragment<HomeExploreListViewModel>(),
  ExploreAdapter.ExploreCellClickListener,
  FragmentNavigation {

  /**
   * Koin's sharedViewModel scopes the view model to the host activity, so its state, such as
   * mExploreType, outlives this fragment's view.
   */
  override val viewModel: HomeExploreListViewModel by sharedViewModel()

  companion object {

    // EXPLORE_ITEM_CELL is also used as the Intent extra key when detail activities are started
    // from onItemClick.
    const val EXPLORE_TYPE = "explore_type"
    const val EXPLORE_ITEM_CELL = "explore_item_cell"
    const val EXPLORE_COLLECTION_ID = "explore_collection_id"

    // Any argument may be null; when item is null, setupView loads by collectionId instead.
    fun newInstance(
      type: ExploreConfig?,
      item: ExploreDataItem?,
      collectionId: String? = null,
    ) = HomeExploreListFragment().apply {
      val arguments = Bundle()
      arguments.apply {
        putSerializable(EXPLORE_TYPE, type)
        putParcelable(EXPLORE_ITEM_CELL, item)
        putString(EXPLORE_COLLECTION_ID, collectionId)
      }
      this.arguments = arguments
    }
  }

  /**
   * Stays null until setupRecyclerView runs, so cell lists that arrive before then are dropped by
   * the safe call.
   */
  var mListAdapter: ExploreGridMultiAdapter? = null

  override fun statusBarColor(): Int {
    return R.color.title_view_background
  }

  /**
   * The arguments are applied to the view model before the observers are attached.
   */
  override fun viewInitialization(view: View) {
    super.viewInitialization(view)
    setupView()
    setupListener()
    setupViewModelObserver()
  }

  /**
   * 235 is the request code used for the schedule and meal schedule detail screens in onItemClick.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      235 -> handleScheduleDetailResult(resultCode)
    }
  }

  /**
   * Only a RESULT_OK on an explore type with a key triggers a reparse; any other result leaves the
   * list as it is.
   */
  private fun handleScheduleDetailResult(resultCode: Int) {
    when (resultCode) {
      Activity.RESULT_OK -> {
        viewModel.mExploreType?.let {
          if (it.key != null) {
            viewModel.parseCellData()
          }
        }
      }
    }
  }

  private fun setupViewModelObserver() {
    viewModel.apply {
      // The fragment's own loader view is qualified because inside apply a bare loader would
      // resolve to the view model's LiveData.
      loader.observe(viewLifecycleOwner, EventObserver { Visibility(it, this@HomeExploreListFragment.loader) })
      mCellListLive.observe(
        viewLifecycleOwner, EventObserver {
          // number of leading header rows (title and description) that span the full width
          val headerCount = AtomicReference<Int?>(0)
          // With both a title cell and a description cell the count becomes 2; with neither it
          // stays 0 and no lookup is installed.
          if (it.any { cell -> cell is DetailTitleCell }) {
            headerCount.set((headerCount.get() ?: 0) + 1)
          }
          if (it.any { cell -> cell is DetailDescriptionCell }) {
            headerCount.set((headerCount.get() ?: 0) + 1)
          }
          if ((headerCount.get() ?: 0) > 0) {
            val layoutManager: GridLayoutManager? = rv.layoutManager as? GridLayoutManager
            // The fallback of 2 never matters in practice, because a null layout manager also
            // skips the assignment on the next line.
            val spanCount = layoutManager?.spanCount ?: 2
            layoutManager?.spanSizeLookup = HomeExploreListHeaderSpanSizeLookup(headerCount, spanCount)
          }
          // The span lookup is installed before the items change, so the new rows are laid out
          // with it.
          mListAdapter?.updateItems(it)
        },
      )
      // A plain observer, so the title text is set again on every emission; whether it is shown is
      // decided by the scroll listener.
      mTitle.observe(viewLifecycleOwner, { tv_title.text = it })
      mVimeoUrlParsedLive.observe(viewLifecycleOwner, EventObserver { url -> openVideoPlayer(url) })
      // Success rebuilds the grid from the fetched item and then parses cells, Failure shows a
      // toast, and other states are ignored.
      mExploreItemLive.observe(
        viewLifecycleOwner,
        EventObserver { dataItem ->
          when (dataItem) {
            is DataState.Success -> {
              setExploreDataItem(dataItem.data)
              viewModel.mExploreType?.let {
                if (it.key != null) {
                  viewModel.parseCellData()
                }
              }
            }
            is DataState.Failure -> showToast(dataItem.errorMessage)
            else -> {}
          }
        },
      )
    }
  }

  private fun setupView() {
    (arguments?.getSerializable(EXPLORE_TYPE) as? ExploreConfig)?.let {
      viewModel.setExploreType(it)
    }

    (arguments?.getParcelable(EXPLORE_ITEM_CELL) as? ExploreDataItem)
      ?.let { setExploreDataItem(it) }
      ?: run {
        val collectionId = arguments?.getString(EXPLORE_COLLECTION_ID) ?: ""
        viewModel.enqueueForCollection(collectionId)
      }
    // The toolbar title starts hidden and appears only after scrolling past the first rows.
    Visibility(false, tv_title)
  }

  private fun setExploreDataItem(exploreDataItem: ExploreDataItem?) {
    // setExploreData returns the column count; for a null item the grid falls back to 2 columns
    // and the view model is not told.
    setupRecyclerView(exploreDataItem?.let { viewModel.setExploreData(exploreDataItem) } ?: 2)
  }

  private fun setupRecyclerView(spanCount: Int) {
    // Each call installs a fresh layout manager and an empty adapter; the cells arrive later via
    // mCellListLive.
    rv.layoutManager = GridLayoutManager(context, spanCount)
    mListAdapter = ExploreGridMultiAdapter(listOf(), this)
    rv.adapter = mListAdapter
    rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        (recyclerView.layoutManager as GridLayoutManager).let {
          val position = it.findFirstCompletelyVisibleItemPosition()
          // For example, if position 2 is the first fully visible row, the title is shown only
          // when the list has a DetailTitleCell; -1 (no fully visible row), 0 and 1 keep it
          // hidden.
          if (position > 1) {
            val title = mListAdapter?.items?.filterIsInstance<DetailTitleCell>()?.getOrNull(0)
            if (null != title) {
              Visibility(true, tv_title)
            } else {
              Visibility(false, tv_title)
            }
          } else {
            Visibility(false, tv_title)
          }
        }
      }
    })
  }

  private fun setupListener() {
    iv_back.setSafeOnClickListener { activity?.onBackPressed() }
  }

  /**
   * Dispatches on the cell's type string compared with the ExploreEntryType values; types that
   * match none do nothing.
   */
  override fun onItemClick(cell: ExploreItemCell) {
    when (cell.type) {
      ExploreEntryType.SCHEDULES.value -> {
        val intent =
          Intent(requireContext(), ProgramScheduleDetailsActivity::class.java).apply {
            putExtra(EXPLORE_ITEM_CELL, cell)
          }
        // Launched for a result so that returning with RESULT_OK refreshes the cells.
        startActivityForResult(intent, 235)
      }
      ExploreEntryType.MEAL_PLANS.value -> {
        val intent =
          Intent(requireContext(), MealPlanDetailsActivity::class.java).apply {
            // Unlike schedules, only the exploreId is passed under this key, and no result is
            // awaited.
            putExtra(EXPLORE_ITEM_CELL, cell.exploreId)
          }
        startActivity(intent)
      }
      ExploreEntryType.WORKOUTS.value -> {
        // Locked content needs both a locked user and a locked cell; without a current user the
        // check is false and the workout opens.
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true && cell.isLocked) {
          if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
            openPlanPurchase()
          } else {
            DialogPopup
              .setTitle(getString(R.string.pendingActivation))
              .setMessage(getString(R.string.exploreContentSelectMessage))
              .isCancellable(true)
              .setNegativeButtonText(getString(R.string.okay)) { HomeExploreListLockedWorkoutOkayAction() }
              .show(childFragmentManager)
          }
        } else {
          startActivity(
            Intent(requireContext(), WorkoutDetailActivity::class.java).apply {
              putExtra("workoutId", cell.exploreId)
              putExtra("selectedDate", DateHelper.getCurrentDate("yyyyMMdd"))
              putExtra(
                "workout_type",
                if (cell.type == "workouts") HomeDataUtils.WorkoutTypes.WORKOUT.value else if (cell.type == "cardios") HomeDataUtils.WorkoutTypes.CARDIO.value else cell.type,
              )
              putExtra("workoutSource", "explore")
            },
          )
        }
      }
      // Compared against the lowercased enum value, using the device's default locale.
      ExploreEntryType.MEAL_SCHEDULE.value.lowercase(Locale.getDefault()) -> {
        val intent =
          Intent(requireContext(), MealScheduleDetailsActivity::class.java).apply {
            putExtra(EXPLORE_ITEM_CELL, cell)
          }
        startActivityForResult(intent, 235)
      }
      ExploreEntryType.FOOD_RECIPES.value -> {
        // Food recipes check isLockable, while workouts and resources check isLocked.
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true && cell.isLockable) {
          if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
            openPlanPurchase()
          } else {
            DialogPopup
              .setTitle(getString(R.string.pendingActivation))
              .setMessage(getString(R.string.exploreContentSelectMessage))
              .isCancellable(true)
              .setNegativeButtonText(getString(R.string.okay)) { HomeExploreListLockedFoodOkayAction() }
              .show(childFragmentManager)
          }
        } else {
          // If the view model has no food for this id, the tap does nothing.
          val foodItem: Food? = viewModel.getSelectedFood(cell.exploreId)
          foodItem?.let {
            val intent = Intent(activity, FoodDetailActivity::class.java)
            // The extras are written into this fragment's own arguments bundle and then copied;
            // with no arguments the intent carries no extras.
            arguments?.let {
              it.putParcelable("key_food_item", foodItem)
              it.putString("key_selected_date", DateHelper.getCurrentDate("yyyyMMdd"))
              it.putString("source", LaunchSource.EXPLORE.value)
              intent.putExtras(it)
            }
            startActivityForResult(intent, RC_FOOD_DETAILS)
          }
        }
      }
      ExploreEntryType.RESOURCES.value -> {
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true && cell.isLocked) {
          if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
            openPlanPurchase()
          } else {
            DialogPopup
              .setTitle(getString(R.string.pendingActivation))
              .setMessage(getString(R.string.exploreContentSelectMessage))
              .isCancellable(true)
              .setNegativeButtonText(getString(R.string.okay)) { HomeExploreListLockedResourceOkayAction() }
              .show(childFragmentManager)
          }
        } else {
          // Unknown resource subtypes are ignored.
          when (cell.subType) {
            ExploreEntrySubType.RESOURCE_VIDEO.value -> {
              handleResourceVideoClicked(cell)
            }

            ExploreEntrySubType.RESOURCE_DOCUMENT.value -> {
              handleResourceDocumentClicked(cell)
            }

            ExploreEntrySubType.RESOURCE_LINK.value -> {
              // The exploreId is handed over as the deep-link target, and the host activity must
              // be a BaseActivity for the cast.
              DeepLinkNavigator.navigateToDeepLinkDestination(cell.exploreId, activity as BaseActivity<*>)
            }

            else -> {}
          }
        }
      }
    }
  }

  /**
   * Nothing happens when the URL is null or empty. FILE media prefers its own mimeType, LINK media
   * always derives one from the URL, both fall back to "text/html", and any other media type opens
   * in the browser.
   */
  private fun handleResourceDocumentClicked(cell: ExploreItemCell) {
    if (cell.media?.url.isNullOrEmpty().not()) {
      if (cell.media?.type == MediaEnums.FILE.value) {
        val mime = cell.media?.mimeType ?: FileUtils.getMimeType(Uri.parse(cell.media?.url))
        activity?.openDocumentChooser(cell.media?.url ?: "", mime ?: "text/html")
      } else if (cell.media?.type == MediaEnums.LINK.value) {
        val mime = FileUtils.getMimeType(Uri.parse(cell.media?.url))
        activity?.openDocumentChooser(cell.media?.url ?: "", mime ?: "text/html")
      } else {
        activity?.startBrowserWithUrl(cell.media?.url ?: "")
      }
    }
  }

  /**
   * Vimeo links are resolved by the view model and come back through mVimeoUrlParsedLive; plain
   * videos resolve through a callback, where a null URL is skipped; unknown types open the raw URL
   * in the browser.
   */
  private fun handleResourceVideoClicked(cell: ExploreItemCell) {
    cell.media?.let {
      when (it.type) {
        MediaEnums.VIMEO.value -> {
          it.url?.let { link -> viewModel.getVimeoVideo(link) }
        }

        MediaEnums.YOUTUBE.value -> {
          // do nothing.
        }

        MediaEnums.VIDEO.value -> {
          it.resolveUrl { videoUrl ->
            videoUrl?.let { url ->
              openVideoPlayer(url)
            }
          }
        }

        else -> {
          it.url?.let { url -> activity?.startBrowserWithUrl(url) }
        }
      }
    }
  }

  private fun openVideoPlayer(url: String) {
    val intent = Intent(activity, VideoPlayerActivity::class.java)
    intent.putExtra("video_url", url)
    startActivity(intent)
  }

  /**
   * The analytics event is logged before the purchase screen is launched, and the planFromExplore
   * flag marks where it was opened from.
   */
  private fun openPlanPurchase() {
    AnalyticsUtils.logEvent(
      "screen_launched_explore_plans",
      hashMapOf("source" to "app"),
    )
    val purchaseIntent = Intent(requireActivity(), PlanPurchaseActivity::class.java)
    purchaseIntent.putExtra("planFromExplore", true)
    startActivity(purchaseIntent)
  }

  override fun calorieInfoClick() {
    // nothing
  }

  override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {
    // The parameter is non-null, so the let always runs; the bookmark is toggled by id together
    // with type.
    exploreCell?.let { viewModel.toggleBookmark(exploreCell.exploreId, exploreCell.type) }
  }

  override fun onSeeMoreClicked(exploreItemCell: ExploreCell) {
    // nothing
  }

  override fun onSkipClicked() {
    // do nothing
  }

  override fun openOnBoardingClick() {
    // do nothing
  }

  /**
   * This layout supplies the rv, tv_title, iv_back and loader views used through the synthetic
   * imports.
   */
  override fun getLayoutRes(): Int {
    return R.layout.fragment_home_explore_list
  }
}
