/*
 * Shows one explore tab. The tab's ExploreConfig arrives in the arguments, the tab's view model
 * loads the sections, and the adapter renders them as cells. Cells, load state, parsed video links
 * and loader visibility flow from the view model to the fragment as events, while favorites and
 * user changes flow back in to trigger reloads. Cell clicks are routed by entry type to detail,
 * list, food, video, document or link screens, and locked items are diverted to purchase or a
 * pending-activation dialog. setupView runs before the observers, so the explore type is set
 * before any load that they trigger.
 */
package com.seltafen.fitness.explore

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.ExploreCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.viewmodel.HomeExploreViewModel
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.nutrition.activities.RC_FOOD_DETAILS
import com.seltafen.fitness.support.common.EventObserver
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
import com.seltafen.fitness.ui.home.WorkoutListActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.seltafen.fitness.utils.openDocumentChooser
import com.seltafen.fitness.utils.startBrowserWithUrl
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.ExploreEntrySubType
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.android.synthetic.main.fragment_home_explore.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.Serializable
import java.util.Locale

/**
 * One explore tab (workouts, nutrition or resources): the sections of the tab's explore page, with
 * the target calories header on the nutrition tab. Each tab has its own view model; the home
 * activity's view model is told when the no-internet panel shows, so the purchase bar can hide.
 */
class HomeExploreFragment :
  BaseFragment<HomeExploreViewModel>(),
  ExploreAdapter.ExploreCellClickListener,
  FragmentNavigation {

  /**
   * Scoped to this fragment's own store, so it is dropped together with the fragment.
   */
  override val viewModel: HomeExploreViewModel by viewModel()
  /**
   * Same instance as the host activity's, which is how the no-internet flag reaches the activity.
   */
  val activityViewModel: HomeActivityViewModel by sharedViewModel()
  /**
   * Created in setupView, which runs before the observers that feed it items.
   */
  var mAdapter: ExploreAdapter? = null

  companion object {
    /**
     * Argument key under which newInstance stores the tab's ExploreConfig and setupView reads it
     * back.
     */
    const val EXPLORE_TYPE = "explore_type"

    /**
     * The config is stored as Serializable in the arguments, so it is still there when the
     * fragment is re-created.
     */
    fun newInstance(type: ExploreConfig) = HomeExploreFragment().apply {
      arguments = Bundle().apply { putSerializable(EXPLORE_TYPE, type) }
    }
  }

  override fun getLayoutRes(): Int = R.layout.fragment_home_explore

  /**
   * Called by the base fragment once the view exists; the base setup comes first, then the views,
   * then the observers.
   */
  override fun viewInitialization(view: View) {
    super.viewInitialization(view)
    setupView()
    setupViewModelObserver()
  }

  /**
   * A missing argument, or one of another type, leaves the explore type unset; setup continues
   * anyway.
   */
  private fun setupView() {
    (arguments?.getSerializable(EXPLORE_TYPE) as? ExploreConfig)?.let { viewModel.setExploreType(it) }
    viewModel.setInitialUserState()
    rv.layoutManager = LinearLayoutManager(context)
    // The fragment is the adapter's click listener, so cell clicks arrive in onItemClick and the
    // other listener overrides below.
    mAdapter = ExploreAdapter(this)
    rv.adapter = mAdapter
  }

  private fun setupViewModelObserver() {
    // Each loader event shows or hides the loader view.
    viewModel.loader.observe(viewLifecycleOwner, EventObserver { Visibility(it, loader) })
    viewModel.mExploreCellListLive.observe(viewLifecycleOwner, EventObserver {
      // Cells only come from a loaded response, so a shown no-internet panel is taken down.
      Visibility(false, includeNoInternet)
      // The activity is told the panel is gone before the new cells are shown.
      activityViewModel.exploreShowingNoInternet(false)
      // Replaces the adapter's items with the new cell list.
      mAdapter?.updateItems(it)
    })
    viewModel.mExploreResponseLive.observe(viewLifecycleOwner, EventObserver {
      // Only failures raise the activity's flag here; it is lowered again when cells next arrive.
      if (it is DataState.Failure) activityViewModel.exploreShowingNoInternet(true)
      // A new handler is made for each emission; on failure it shows the panel and wires Reload,
      // and other states leave the view alone.
      HomeExploreNoInternetPanelHandler(this).invoke(it)
    })
    // The mediator only pulls the BMR source while observed; the macros it stores feed the header.
    viewModel.bmrLiveData.observe(viewLifecycleOwner, HomeExploreBmrNoOpObserver)
    // A Vimeo link resolved by getVimeoVideo opens in the in-app player.
    viewModel.mVimeoUrlParsedLive.observe(viewLifecycleOwner, EventObserver { url -> openVideoPlayer(url) })
    // The first favorites emission loads the page (requireSoftRefresh); later ones only when changed.
    AppInfoRepository.observeFavoritesInfo().observe(viewLifecycleOwner) { viewModel.onFavoritesObserved(it) }
    // Any change to the current user asks the view model to refresh; the emitted user itself is
    // not passed.
    UserRepository.getCurrent().observe(viewLifecycleOwner) { viewModel.onUserUpdated() }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // 235: a program or meal schedule was added from its detail screen; the cells are rebuilt so
    // the active and scheduled tags follow.
    if (requestCode == 235 && resultCode == Activity.RESULT_OK) {
      // With no explore type set, nothing is reloaded.
      viewModel.mExploreType?.key?.let { viewModel.enqueueDataFor(it) }
    }
  }

  /**
   * Routes by cell.type; a type that no branch matches is ignored.
   */
  override fun onItemClick(cell: ExploreItemCell) {
    when (cell.type) {
      ExploreEntryType.SCHEDULES.value -> {
        // Schedules get the whole cell and are launched for result with 235, so that
        // onActivityResult can rebuild the cells.
        startActivityForResult(
          Intent(requireContext(), ProgramScheduleDetailsActivity::class.java).putExtra("explore_item_cell", cell), 235
        )
      }
      ExploreEntryType.MEAL_PLANS.value -> {
        // Only the id is sent here, under the same key that the other branches use for a whole
        // cell.
        startActivity(Intent(requireContext(), MealPlanDetailsActivity::class.java).putExtra("explore_item_cell", cell.exploreId))
      }
      // This branch compares against the lower-cased value, while the others compare the raw
      // value.
      ExploreEntryType.MEAL_SCHEDULE.value.lowercase(Locale.getDefault()) -> {
        startActivityForResult(
          Intent(requireContext(), MealScheduleDetailsActivity::class.java).putExtra("explore_item_cell", cell), 235
        )
      }
      ExploreEntryType.WORKOUTS.value -> {
        // Blocked only when the user's explore access is locked and the cell itself is locked; if
        // either is false, the workout opens.
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true && cell.isLocked) {
          showLockedContent(HomeExploreLockedWorkoutOkayAction)
        } else if (viewModel.hasAlternates(cell.exploreId)) {
          // A workout with alternatives opens the list of the workout and its alternatives.
          val selectedDate = DateHelper.getCurrentDate("yyyyMMdd")
          // The same yyyyMMdd date is sent as both selectedDate and dayId.
          startActivity(
            Intent(requireActivity(), WorkoutListActivity::class.java)
              .putExtra("key_workout_cells", viewModel.getWorkoutCells(cell.exploreId) as Serializable)
              .putExtra("selectedDate", selectedDate)
              .putExtra("dayId", selectedDate)
              .putExtra("workoutSource", "explore")
          )
          // Slides the list in from the right; this is skipped when the fragment has no activity.
          activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        } else {
          // A type of workouts maps to WORKOUT and cardios maps to CARDIO; any other type is sent
          // as the raw cell type.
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
      }
      ExploreEntryType.FOOD_RECIPES.value -> {
        // Food checks isLockable rather than isLocked, so any lockable recipe is blocked while
        // explore is locked.
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true && cell.isLockable) {
          showLockedContent(HomeExploreLockedFoodOkayAction)
        } else {
          // If no food matches the id, the click does nothing.
          viewModel.getSelectedFood(cell.exploreId)?.let { food ->
            val intent = Intent(activity, FoodDetailActivity::class.java)
              .putExtra("key_food_item", food)
              .putExtra("key_selected_date", DateHelper.getCurrentDate("yyyyMMdd"))
              .putExtra("source", LaunchSource.EXPLORE.value)
            // Uses RC_FOOD_DETAILS rather than 235, so onActivityResult here does not reload the
            // cells for it.
            startActivityForResult(intent, RC_FOOD_DETAILS)
          }
        }
      }
      ExploreEntryType.RESOURCES.value -> {
        // Resources use the same lock rule as workouts, based on isLocked.
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true && cell.isLocked) {
          showLockedContent(HomeExploreLockedResourceOkayAction)
        } else {
          // Unknown subtypes are ignored.
          when (cell.subType) {
            ExploreEntrySubType.RESOURCE_VIDEO.value -> handleResourceVideoClicked(cell)
            ExploreEntrySubType.RESOURCE_DOCUMENT.value -> handleResourceDocumentClicked(cell)
            // The exploreId is used as the deep link itself; the cast fails if the host activity
            // is not a BaseActivity.
            ExploreEntrySubType.RESOURCE_LINK.value ->
              DeepLinkNavigator.navigateToDeepLinkDestination(cell.exploreId, activity as BaseActivity<*>)
            else -> {}
          }
        }
      }
    }
  }

  /**
   * Locked content: users who may buy see the plan purchase screen, others a pending-activation
   * notice.
   */
  private fun showLockedContent(onOkay: () -> Unit) {
    // A null user counts as false and gets the dialog.
    if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
      openPlanPurchase()
    } else {
      // Okay runs the caller's action; cancelling only closes the dialog.
      DialogPopup
        .setTitle(getString(R.string.pendingActivation))
        .setMessage(getString(R.string.exploreContentSelectMessage))
        .isCancellable(true)
        .setNegativeButtonText(getString(R.string.okay), negativeClickListener = onOkay)
        .show(childFragmentManager)
    }
  }

  private fun handleResourceDocumentClicked(cell: ExploreItemCell) {
    val url = cell.media?.url
    // A missing or empty URL does nothing.
    if (url.isNullOrEmpty()) return
    // Any media type other than FILE or LINK opens the URL in a browser.
    when (cell.media?.type) {
      // FILE prefers the media's own MIME type, then one derived from the URL, then text/html.
      MediaEnums.FILE.value -> activity?.openDocumentChooser(url, cell.media?.mimeType ?: FileUtils.getMimeType(Uri.parse(url)) ?: "text/html")
      // LINK skips the media's MIME type and goes straight to the one derived from the URL, with
      // text/html as the fallback.
      MediaEnums.LINK.value -> activity?.openDocumentChooser(url, FileUtils.getMimeType(Uri.parse(url)) ?: "text/html")
      else -> activity?.startBrowserWithUrl(url)
    }
  }

  private fun handleResourceVideoClicked(cell: ExploreItemCell) {
    // A cell without media does nothing.
    cell.media?.let {
      // Unrecognised types that have a URL go to the browser.
      when (it.type) {
        // Vimeo links resolve asynchronously; the player opens when mVimeoUrlParsedLive emits.
        MediaEnums.VIMEO.value -> it.url?.let { link -> viewModel.getVimeoVideo(link) }
        // YouTube media is ignored here.
        MediaEnums.YOUTUBE.value -> {}
        // resolveUrl calls back with a URL that may be null; a null opens nothing.
        MediaEnums.VIDEO.value -> it.resolveUrl { videoUrl -> videoUrl?.let { url -> openVideoPlayer(url) } }
        else -> it.url?.let { url -> activity?.startBrowserWithUrl(url) }
      }
    }
  }

  private fun openVideoPlayer(url: String) {
    startActivity(Intent(activity, VideoPlayerActivity::class.java).putExtra("video_url", url))
  }

  private fun openPlanPurchase() {
    // Logged before launch, with the source fixed to app.
    AnalyticsUtils.logEvent("screen_launched_explore_plans", hashMapOf("source" to "app"))
    startActivity(Intent(requireActivity(), PlanPurchaseActivity::class.java).putExtra("planFromExplore", true))
  }

  override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {
    // The view model toggles by id and type; nothing on the cell changes locally here.
    viewModel.toggleBookmark(exploreCell.exploreId, exploreCell.type)
  }

  /**
   * "See more" of a grid section opens the whole section as a list.
   */
  override fun onSeeMoreClicked(exploreItemCell: ExploreCell) {
    // A section with no related data item does nothing.
    viewModel.getRelatedDataItem(exploreItemCell)?.let { dataItem ->
      startActivity(
        Intent(requireContext(), ExploreListActivity::class.java)
          .putExtra("explore_type", viewModel.mExploreType)
          .putExtra("explore_item_cell", dataItem)
      )
    }
  }

  /**
   * Skip has no effect on this screen.
   */
  override fun onSkipClicked() {
    // do nothing
  }

  override fun openOnBoardingClick() {
    // Logged before onboarding launches.
    AnalyticsUtils.logEvent("onboarding_started")
    startActivity(Intent(activity, OnBoardingActivity::class.java))
  }

  override fun calorieInfoClick() {
    // Shown as a child dialog tagged with its class name.
    TargetCaloriesViewMoreFragment().show(childFragmentManager, TargetCaloriesViewMoreFragment::class.java.name)
  }

  override fun statusBarColor(): Int = R.color.white
}
