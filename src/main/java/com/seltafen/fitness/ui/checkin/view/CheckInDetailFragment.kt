/*
 * Shows a user's check-ins as a scrollable list and starts a new check-in by sending the user to
 * the camera, then to the add-check-in screen with the captured photos. Arguments are read in
 * onCreate, the views and observers are built in viewInitialization, and view-model data goes into
 * the adapter through handleCheckInData. Tapping a completed photo opens a pager with a
 * shared-element transition. The tapped positions are kept in HomeActivity's static fields so the
 * return transition and the scroll restore can find the same cell. An event-bus subscription, held
 * from onCreate to onDestroy, passes upload progress to a background coroutine.
 */
package com.seltafen.fitness.ui.checkin.view

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.app.SharedElementCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.checkin.delegate.CheckInDetailCell
import com.seltafen.fitness.modules.checkin.models.CheckInDetailModel
import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.modules.checkin.models.ProgressFragmentBundle
import com.seltafen.fitness.modules.checkin.view.AbstractCheckInDetailsFragment
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.modules.progress.model.CameraResponse
import com.seltafen.fitness.support.common.FileUploadData
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.UploadState
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.CheckInDetailsAdapter
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.onboarding.RC_ON_BOARDING
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.seltafen.fitness.ui.progress.camera.CameraActivity
import com.seltafen.fitness.ui.views.ASImageView
import com.seltafen.repository.components.CheckInWrap
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.util.AnalyticsUtils
import java.util.EnumMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

/**
 * The adapter is given this fragment as its listener, so cell taps, edits and check-in requests
 * come back through the DetailCellListener overrides below.
 */
class CheckInDetailFragment : AbstractCheckInDetailsFragment(),
	View.OnClickListener,
	FragmentNavigation, DetailCellListener {

	private lateinit var layoutManager: LinearLayoutManager
	/**
	 * Only true when the creating arguments asked for it, and cleared once the camera has been
	 * launched.
	 */
	private var shouldOpenCamera: Boolean = false
	internal var checkInAdapter = CheckInDetailsAdapter(this)
	/**
	 * Passed to AddCheckInFragment after the camera returns; set from arguments or from the
	 * check-in card that was tapped.
	 */
	private var targetTag: String = ""

	internal var cellList: List<Cell> = mutableListOf()
	/**
	 * Lazy without synchronization, so it should only be read from the main thread, as setupView
	 * does.
	 */
	private val homeViewModel: HomeActivityViewModel by lazy(
		LazyThreadSafetyMode.NONE,
		CheckInDetailHomeActivityViewModelProvider(this, null, null)
	)

	companion object {
		fun newInstance(shouldOpenCamera: Boolean = false, targetTag: String = ""): CheckInDetailFragment {
			val fragment =
				CheckInDetailFragment()
			// These keys must match the ones read in getBundleArguments and cleared in
			// checkNavigationToCameraScreen.
			fragment.arguments = Bundle().apply {
				putBoolean("openCamera", shouldOpenCamera)
				putString("targetTag", targetTag)
			}
			return fragment
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		getBundleArguments()
		// Must stay paired with the unsubscribe in onDestroy, or the bus keeps delivering upload
		// events to a dead fragment.
		FitnessEventBus.subscribe(this)
	}

	override fun viewInitialization(view: View) {
		super.viewInitialization(view)
		(activity as HomeActivity).hideBottomNavigation()
		setupView()
		setupListeners()
		setupViewModelObserver()
		checkNavigationToCameraScreen()
	}

	private fun setupListeners() {
		requireView().findViewById<AppCompatButton>(R.id.complete_onboarding)
			.setOnClickListener { openOnBoarding() }
		requireView().findViewById<AppCompatImageView>(R.id.iv_back)
			.setSafeOnClickListener { activity?.onBackPressed() }
	}

	private fun setupView() {
		setTabHeadingAsPerFireBase()
		val user = UserRepository.getCurrentUser()
		// The skipped-onboarding view replaces the list when the plan isn't activated and the user
		// skipped onboarding, or when the plan state is ShouldPurchase, whatever the onboarding
		// flag says.
		val skippedOnboarding =
			(user?.planState() != PlanState.Activated &&
					UserRepository.getCurrentUser()?.user?.onboarding_skipped == true) ||
					user?.planState() == PlanState.ShouldPurchase
		Visibility(skippedOnboarding, requireView().findViewById<Group>(R.id.skippedOnboardingGroup))
		Visibility(!skippedOnboarding, requireView().findViewById<RecyclerView>(R.id.rv_check_in))

		// The button is offered only when onboarding isn't complete and the plan isn't activated;
		// a null user counts as not complete and not activated, so it shows.
		val showCompleteOnBoardingButton =
			(UserRepository.getCurrentUser()?.isOnboardingComplete() != true &&
					UserRepository.getCurrentUser()?.planState() != PlanState.Activated)
		Visibility(
			showCompleteOnBoardingButton,
			requireView().findViewById<AppCompatButton>(R.id.complete_onboarding)
		)
		requireView().findViewById<AppCompatButton>(R.id.complete_onboarding)
			.text = activity?.keyToString(
			"completeOnboarding",
			com.seltafen.fitness.ui.R.string.completeProfile
		)

		val transition =
			TransitionInflater.from(requireContext())
				.inflateTransition(R.transition.progress_listing_exit_transition)
		// A 200 ms exit transition; onCellClicked later casts it to TransitionSet to exclude the
		// tapped cell, so the inflated resource must stay a set.
		transition.duration = 200
		exitTransition = transition
		setExitSharedElementCallback(mCallback)

		setupListeners()
		setAdapter()
		scrollToPosition()
		AnalyticsUtils.logEvent(
			"screen_view",
			hashMapOf(
				"screen_name" to "checkIn"
			)
		)
		// Resets the home screen's remembered check-in tab to the first one whenever this screen
		// is built.
		homeViewModel.selectedCheckinTabIndex = 0
	}

	private fun setTabHeadingAsPerFireBase() {
		val heading =
			context?.keyToString("checkInTab", com.seltafen.fitness.ui.R.string.checkinTitle)
		requireView().findViewById<AppCompatTextView>(R.id.tv_header_title).let {
			it.text = heading ?: getString(com.seltafen.fitness.ui.R.string.checkinTitle)
		}
	}

	private fun setupViewModelObserver() {
		// Each successful user refresh reloads the first page of check-ins, whose result arrives
		// through the observer below.
		UserRepository.getCurrent().observe(viewLifecycleOwner, {
			if (it.isSuccessful()) viewModel.getCheckInLimitData()
		})
		viewModel.getCheckInLiveData().observe(viewLifecycleOwner, {
			handleCheckInData(it)
		})

		viewModel.planLiveData.observe(viewLifecycleOwner, CheckInDetailPlanNoOpObserver)
	}

	/**
	 * Keeps cellList and the adapter contents updated together under the fragment's lock.
	 */
	@Synchronized
	private fun handleCheckInData(it: List<Cell>) {
		cellList = it
		checkInAdapter.setData(it)
	}

	private fun checkNavigationToCameraScreen() {
		if (shouldOpenCamera) {
			// The flag is cleared in both the field and the arguments, because arguments outlive
			// recreation and would reopen the camera after every rotation.
			shouldOpenCamera = false
			arguments?.putBoolean("openCamera", false)
			openCameraActivity()
		}
	}

	/**
	 * targetTag is read on every creation, since it is used to tag the check-in started from the
	 * camera result, which may arrive after recreation.
	 */
	private fun getBundleArguments() {
		arguments?.run {
			shouldOpenCamera = getBoolean("openCamera")
			targetTag = getString("targetTag", "")
		}
	}

	private fun setAdapter() {
		layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
		requireView().findViewById<RecyclerView>(R.id.rv_check_in).layoutManager = layoutManager
		requireView().findViewById<RecyclerView>(R.id.rv_check_in).adapter = checkInAdapter
		requireView().findViewById<RecyclerView>(R.id.rv_check_in)
			.addOnScrollListener(object : RecyclerView.OnScrollListener() {
				override fun onScrollStateChanged(
					recyclerView: RecyclerView,
					newState: Int
				) {
					super.onScrollStateChanged(recyclerView, newState)
					// Paging happens only once scrolling has stopped and the list can't move
					// further down, which means the last item is on screen.
					if (!requireView().findViewById<RecyclerView>(R.id.rv_check_in)
							.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
					) {
						val data = checkInAdapter.getItems()
						val lastItem = data!!.lastOrNull()
						if (lastItem is CheckInDetailCell) {
							// load the next page starting from the date of the last loaded check in
							val weekNumber =
								DateHelper.formatDate(
									"dd MMM yyyy", "yyyyMMdd",
									lastItem.checkInDetail.date
								)
							// If the date can't be reformatted, no further page is requested.
							weekNumber?.run {
								viewModel.getCheckInLimitData(this)
							}
						}
					}
				}
			})
	}

	override fun getLayoutRes(): Int {
		return R.layout.fragment_checkin_details
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			com.phytgurl.app.R.id.iv_back -> activity?.run { onBackPressed() }
		}
	}

	private fun openOnBoarding() {
		startActivityForResult(
			Intent(
				activity,
				OnBoardingActivity::class.java
			), RC_ON_BOARDING
		)
	}

	override fun onLastItemLoaded(cell: Cell) {
	}

	override fun onCellEditClicked(checkInModel: CheckInDetailModel) {
		checkInModel.checkIn?.let {
			startFragment(
				activity as BaseActivity<*>,
				R.id.fl_content,
				EditCheckInFragment.instance(
					CheckInWrap.make(checkIn = it, forEdit = true),
					checkInModel.canEdit
				)
			)
		}
	}

	override fun onCellClicked(
		position: Int,
		parentPosition: Int,
		view: View
	) {
		// parentPosition picks the check-in row and position picks the photo inside it; a position
		// outside the photo list gives null, and the tap is ignored.
		val checkInListAdapter =
			viewModel.getCheckInModel(parentPosition)
		val photos =
			viewModel.getPhotos(parentPosition)
		val checkInAdapter = photos.getOrNull(position)
		if (checkInAdapter?.photoData?.completed == true) {
			// Stored before navigating so mCallback and scrollToPosition can find this cell again
			// when the user comes back.
			HomeActivity.currentParentPosition = parentPosition
			HomeActivity.currentChildPosition = position
			val progressFragmentBundle =
				ProgressFragmentBundle(
					checkInListAdapter?.week,
					checkInListAdapter?.date,
					viewModel.getPhotos(parentPosition)
				)
			val fragment =
				CheckInPagerFragment.newInstance(
					progressFragmentBundle
				)

			requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE
			(exitTransition as TransitionSet).excludeTarget(view, true)
			(activity as HomeActivity).hideBottomNavigation()

			val transaction = parentFragmentManager.beginTransaction()
			// Shared elements need API 21, and the element is named by the image view's own
			// transitionName so the pager can match it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				transaction.addSharedElement(
					view.findViewById<ASImageView>(R.id.iv_progress),
					view.findViewById<ASImageView>(R.id.iv_progress).transitionName
				)
			}
			// Reordering is allowed so the shared-element transition can run across the replace;
			// the back-stack entry lets Back return here and trigger mCallback.
			transaction.setReorderingAllowed(true)
				.replace(R.id.fl_content, fragment, CheckInPagerFragment::class.java.name)
				.addToBackStack(null)
				.commit()
		}
	}

	private val mCallback =
		object : SharedElementCallback() {
			// On return, remaps the transition name to whichever image view now holds the stored
			// photo: the outer holder at the parent position, then the inner image list at the
			// child position. If either holder isn't laid out, the default mapping is left as it
			// is.
			override fun onMapSharedElements(
				names: List<String?>,
				sharedElements: MutableMap<String?, View?>
			) {
				val mSelectedPosition = HomeActivity.currentParentPosition
				val currentFragment: RecyclerView.ViewHolder? =
					requireView().findViewById<RecyclerView>(R.id.rv_check_in)
						.findViewHolderForLayoutPosition(mSelectedPosition)
				val selectedImageView =
					currentFragment?.itemView?.findViewById<RecyclerView>(com.phytgurl.app.R.id.rv_images)
						?.findViewHolderForAdapterPosition(HomeActivity.currentChildPosition)?.itemView?.findViewById<ImageView>(
							com.phytgurl.app.R.id.iv_progress
						)
				selectedImageView?.let {
					sharedElements[names[0]] = it
				}
			}
		}

	/**
	 * Releases an enter transition postponed elsewhere, once the cell image has loaded, so the
	 * shared element doesn't animate to an empty view.
	 */
	override fun onImageLoadCompleted() {
		startPostponedEnterTransition()
	}

	override fun getFragment(): BaseFragment<*> {
		return this
	}

	override fun onCheckIn(checkInModel: CheckInHeaderModel) {
		// The card's tag replaces any tag from the arguments, so the later AddCheckInFragment is
		// tied to the card that was tapped.
		targetTag = checkInModel.checkInCard.targetTag
		openCameraActivity()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Cancelled camera results and other request codes are ignored, so no check-in screen
		// opens.
		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				CAMERA_REQUEST_CODE -> {
					val imageInput = data?.getBundleExtra("data")?.run {
						getParcelable<CameraResponse>("cameraResponse")
					}
					val checkInImagesMap: MutableMap<ProgressImageType, String?> =
						EnumMap<ProgressImageType, String?>(ProgressImageType::class.java)
					checkInImagesMap[ProgressImageType.FRONT] = imageInput?.frontFilePath
					checkInImagesMap[ProgressImageType.SIDE] = imageInput?.sideFilePath
					checkInImagesMap[ProgressImageType.BACK] = imageInput?.backFilePath
					// The add screen replaces this one without a back-stack entry, and it animates
					// only on API 26 and below.
					startFragment(
						activity as BaseActivity<*>,
						R.id.fl_content,
						AddCheckInFragment.newInstance(targetTag, imageInput), addToBackStack = false,
						withAnimation = Build.VERSION.SDK_INT <= Build.VERSION_CODES.O
					)
				}
			}
		}
	}

	/**
	 * Runs on whatever thread the bus posts from; the work is moved to Dispatchers.Default at
	 * once.
	 */
	@Subscribe
	fun observeUploadState(uploadData: FileUploadData) {
		handleLoading(uploadData)
	}

	private fun handleLoading(uploadData: FileUploadData) {
		// Launched in the fragment's own coroutine scope, with the block receiving both the
		// fragment and the upload event.
		launch(Dispatchers.Default, block = CheckInPhotoLoadingUpdateBlock(this, uploadData))
	}


	private fun scrollToPosition() {
		requireView().findViewById<RecyclerView>(R.id.rv_check_in).addOnLayoutChangeListener(
			object : View.OnLayoutChangeListener {
				override fun onLayoutChange(
					v: View,
					left: Int,
					top: Int,
					right: Int,
					bottom: Int,
					oldLeft: Int,
					oldTop: Int,
					oldRight: Int,
					oldBottom: Int
				) {
					// The listener removes itself on its first call, so the restore happens only
					// once per view creation and not on every later layout.
					requireView().findViewById<RecyclerView>(R.id.rv_check_in)
						.removeOnLayoutChangeListener(this)
					val layoutManager =
						requireView().findViewById<RecyclerView>(R.id.rv_check_in).layoutManager
					val firstVisibleItemView =
						layoutManager?.findViewByPosition(HomeActivity.currentParentPosition)
					// Scrolls to the stored parent row when that row has no view yet, or when the
					// layout manager's partial-visibility check, asked with completelyVisible
					// false, reports it.
					if (layoutManager != null && (firstVisibleItemView == null
								|| layoutManager.isViewPartiallyVisible(
							firstVisibleItemView, false, true
						))
					) {
						layoutManager.scrollToPosition(HomeActivity.currentParentPosition)
					}
				}
			})
	}

	private fun openCameraActivity() {
		// The view model's gender value is passed as an extra; the result comes back in
		// onActivityResult under CAMERA_REQUEST_CODE.
		startActivityForResult(
			Intent(
				activity,
				CameraActivity::class.java
			).putExtra("gender", viewModel.getGender()), CAMERA_REQUEST_CODE
		)
	}

	/**
	 * Reports whether an upload is still in progress: INITIALIZED and UPLOADING give true,
	 * UPLOADED and FAILED give false. The when has no else, so a new UploadState constant won't
	 * compile until it is handled here.
	 */
	internal fun changeState(uploadState: UploadState): Boolean {
		return when (uploadState) {
			UploadState.INITIALIZED, UploadState.UPLOADING -> true
			UploadState.UPLOADED, UploadState.FAILED -> false
		}
	}

	override fun onStart() {
		super.onStart()
	}

	override fun onDestroy() {
		super.onDestroy()
		FitnessEventBus.unSubscribe(this)
	}

	override fun onDestroyView() {
		// Cleared before super because the transition set holds a reference to the excluded cell
		// view and would otherwise keep the destroyed view hierarchy alive.
		exitTransition = null
		super.onDestroyView()
	}
}

/**
 * The request code that openCameraActivity sends and onActivityResult matches; any other result
 * code falls through the when unhandled.
 */
const val CAMERA_REQUEST_CODE = 0x64
