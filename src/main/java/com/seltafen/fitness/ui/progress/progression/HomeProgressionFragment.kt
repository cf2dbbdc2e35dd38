/*
 * Drives the home progress screen, which holds a check-in card, a horizontal strip of comparison
 * photos, measurement tiles and exercise tiles, plus an onboarding prompt that can replace the
 * whole scroll view. viewInitialization builds the three horizontal lists and keeps their adapters
 * in fields. The overridden on…Value callbacks later push data into those adapters and toggle the
 * related cards, so data only shows once setupView has run. Taps open other screens in
 * R.id.fl_content, mostly by replacing this fragment on the back stack. A camera result adds a
 * check-in screen on top of this one instead.
 */
package com.seltafen.fitness.ui.progress.progression

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.modules.checkin.utils.CheckInState
import com.seltafen.fitness.modules.progress.adapter.HomeProgressComparisonImageAdapter
import com.seltafen.fitness.modules.progress.adapter.MeasurementProgressionAdapter
import com.seltafen.fitness.modules.progress.cell.HomeProgressionEmptyImageCell
import com.seltafen.fitness.modules.progress.cell.HomeProgressionImageCell
import com.seltafen.fitness.modules.progress.cell.HomeProgressionSingleImageCell
import com.seltafen.fitness.modules.progress.cell.ProgressionEmptyCell
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.modules.progress.model.CameraResponse
import com.seltafen.fitness.modules.progress.view.AbstractHomeProgressionFragment
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.view.AddCheckInFragment
import com.seltafen.fitness.ui.checkin.view.AddMeasurementFragment
import com.seltafen.fitness.ui.checkin.view.CAMERA_REQUEST_CODE
import com.seltafen.fitness.ui.checkin.view.CheckInDetailFragment
import com.seltafen.fitness.ui.checkin.view.CheckInShareFragment
import com.seltafen.fitness.ui.checkin.view.ComparisonFragment
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.onboarding.RC_ON_BOARDING
import com.seltafen.fitness.ui.progress.adapter.ExerciseProgressionAdapter
import com.seltafen.fitness.ui.sequencelayout.toPx
import com.seltafen.fitness.ui.userprofile.trackmeasurements.MeasurementTargetFragment
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PlanState
import java.util.EnumMap

/**
 * Receives screen data through the overridden callbacks and reads shared state through viewModel.
 * Acts as the FragmentNavigation target handed to the check-in header click listener.
 */
class HomeProgressionFragment : AbstractHomeProgressionFragment(), FragmentNavigation {
    /**
     * Set once in setupExProgressionRecyclerView. Until then it is null, and the ?. calls in
     * onExerciseProgressionValue drop any incoming list without error.
     */
    var mExerciseAdapter: ExerciseProgressionAdapter? = null
    /**
     * Set in setupMeasurementRecyclerView. It stays null before that, so a measurement list that
     * arrives early is dropped.
     */
    var mMeasurementAdapter: MeasurementProgressionAdapter? = null
    /**
     * Set in setupComparisonRecyclerView. verifyAndShareComparisonImage reads its items to decide
     * what can be shared, so a null adapter turns every share tap into a no-op.
     */
    var mComparisonImageAdapter: HomeProgressComparisonImageAdapter? = null

    /**
     * super runs first, then the bottom navigation is updated, then views are configured.
     * setupView has to run before setupListener because it creates the adapters that the listeners
     * and callbacks depend on.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        (activity as? HomeActivity)?.changeBottomNavigationAppearance(R.id.launcher_progress)
        (activity as HomeActivity).showBottomNavigation()
        setupView()
        setupListener()
    }

    override fun getLayoutRes() = R.layout.fragment_home_progress

    override fun statusBarColor(): Int = R.color.title_view_background

    /**
     * Reacts only to a successful result for CAMERA_REQUEST_CODE; every other request code or a
     * cancelled result is ignored. If the "data" bundle or its "cameraResponse" parcelable is
     * missing, cameraResponse is null and AddCheckInFragment is still opened with null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            val result = data?.getBundleExtra("data")
            val cameraResponse = result?.getParcelable<CameraResponse>("cameraResponse")
            val images = EnumMap<ProgressImageType, String?>(ProgressImageType::class.java)
            images[ProgressImageType.FRONT] = cameraResponse?.frontFilePath
            images[ProgressImageType.SIDE] = cameraResponse?.sideFilePath
            images[ProgressImageType.BACK] = cameraResponse?.backFilePath
            // The fragment is added rather than replaced, so this screen stays underneath.
            startFragment(
                activity = (activity as BaseActivity<*>),
                contentId = R.id.fl_content,
                newFragment = AddCheckInFragment.newInstance(targetTag, cameraResponse),
                isAddFragment = true,
            )
        }
    }

    /**
     * Passed through unchanged to AddCheckInFragment.newInstance when a camera result arrives.
     * Nothing in this class assigns it other than this initializer.
     */
    internal var targetTag: String = ""

    /**
     * Sets the header title from keyToString, using the "progressTitle" key with a string resource
     * as its fallback. It then styles the cards, builds all three lists and calls Visibility with
     * false for the toolbar.
     */
    private fun setupView() {
        requireView().findViewById<AppCompatTextView>(R.id.tvHeaderText).text =
            activity?.keyToString("progressTitle", com.seltafen.fitness.ui.R.string.user_progress_title)
        // outlineAmbientShadowColor and outlineSpotShadowColor exist only from API 28 (P). On
        // older devices the cards keep the elevation and shadow defined in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requireView().findViewById<CardView>(R.id.cv_exercise).cardElevation =
                resources.getDimension(R.dimen.margin_6)
            requireView().findViewById<CardView>(R.id.cv_exercise).outlineAmbientShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_exercise).outlineSpotShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_measurement_add).cardElevation =
                resources.getDimension(R.dimen.margin_6)
            requireView().findViewById<CardView>(R.id.cv_measurement_add).outlineAmbientShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_measurement_add).outlineSpotShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_measurement_target).cardElevation =
                resources.getDimension(R.dimen.margin_6)
            requireView().findViewById<CardView>(R.id.cv_measurement_target).outlineAmbientShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_measurement_target).outlineSpotShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_share_progress).cardElevation =
                resources.getDimension(R.dimen.margin_6)
            requireView().findViewById<CardView>(R.id.cv_share_progress).outlineAmbientShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_share_progress).outlineSpotShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_image_comparison).cardElevation =
                resources.getDimension(R.dimen.margin_6)
            requireView().findViewById<CardView>(R.id.cv_image_comparison).outlineAmbientShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_image_comparison).outlineSpotShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_check_in).cardElevation =
                resources.getDimension(R.dimen.margin_6)
            requireView().findViewById<CardView>(R.id.cv_check_in).outlineAmbientShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
            requireView().findViewById<CardView>(R.id.cv_check_in).outlineSpotShadowColor =
                ContextCompat.getColor(requireActivity(), R.color.black_shadow)
        }
        // These three calls assign mComparisonImageAdapter, mMeasurementAdapter and
        // mExerciseAdapter, which every later data callback uses.
        setupComparisonRecyclerView()
        setupMeasurementRecyclerView()
        setupExProgressionRecyclerView()
        Visibility(false, requireView().findViewById<Toolbar>(R.id.toolbar))
    }

    /**
     * Builds a horizontal comparison strip. Tapping an item runs the same check as the share card,
     * via verifyAndShareComparisonImage with that item's adapter position.
     */
    private fun setupComparisonRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_progress).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = HomeProgressComparisonImageAdapter(object :
                HomeProgressComparisonImageAdapter.ComparisonInteractionListener {
                override fun onClicked(position: Int) {
                    verifyAndShareComparisonImage(position)
                }
            }).apply {
                mComparisonImageAdapter = this
            }
        }
    }

    /**
     * isPaymentActivated is true only when the current user's plan state is Activated or InGrace.
     * A null user makes it false. The same flag controls the add-measurement card and is passed to
     * the adapter.
     */
    private fun setupMeasurementRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_measurements).apply {
            val isPaymentActivated = UserRepository.getCurrentUser()?.planState() == PlanState.Activated ||
                UserRepository.getCurrentUser()?.planState() == PlanState.InGrace

            // Switch Action Layout according to plan state
            Visibility(isPaymentActivated, requireView().findViewById<CardView>(R.id.cv_measurement_add))

            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Tile taps open the detail view. An add tap passes the tile's firestoreKey as
            // activityType, while the add card in setupListener passes null.
            adapter = MeasurementProgressionAdapter(
                object : MeasurementProgressionAdapter.MeasurementInteractionListener {
                    override fun onTileClicked(measurement: ProgressionMeasurementCell) {
                        openMeasurementDetail(measurement)
                    }

                    override fun onAddClicked(measurement: ProgressionMeasurementCell) {
                        openAddMeasurement(measurement.measurement.firestoreKey)
                    }
                },
                isPaymentActivated,
                true
            ).apply {
                mMeasurementAdapter = this
            }
        }
    }

    /**
     * Horizontal exercise list. Its bookmark and tile callbacks send work to AggregateRepository
     * and openExerciseDetail.
     */
    private fun setupExProgressionRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_exercise).apply {
            requireView().findViewById<RecyclerView>(R.id.rv_exercise)
                .requestDisallowInterceptTouchEvent(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = ExerciseProgressionAdapter(
                object :
                    ExerciseProgressionAdapter.ExerciseInteractionListener {
                    // Writes the negation of the cell's current bookmark flag. The cell is not
                    // changed here, so the tile stays as it is until a new list reaches
                    // onExerciseProgressionValue.
                    override fun onBookmarkClicked(exercise: ProgressionExerciseCell) {
                        AggregateRepository.updateExerciseBookmark(
                            exercise.exercise.exId,
                            exercise.exercise.type,
                            !exercise.exercise.isBookmarked
                        )
                    }

                    override fun onTileClicked(exercise: ProgressionExerciseCell, selectedType: String?) {
                        openExerciseDetail(exercise, selectedType)
                    }
                },
                true
            ).apply {
                mExerciseAdapter = this
            }
        }
    }

    /**
     * Every tap goes through setSafeOnClickListener. The measurement action text opens
     * openMeasurementList, which is marked deprecated but is still wired here.
     */
    private fun setupListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_check_in_action).setSafeOnClickListener {
            openCheckinList()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_measurement_action).setSafeOnClickListener {
            openMeasurementList()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_exercise_action).setSafeOnClickListener {
            openExerciseList()
        }
        requireView().findViewById<CardView>(R.id.cv_measurement_target).setSafeOnClickListener {
            openMeasurementTarget()
        }
        requireView().findViewById<CardView>(R.id.cv_measurement_add).setSafeOnClickListener {
            openAddMeasurement()
        }
        requireView().findViewById<CardView>(R.id.cv_share_progress).setSafeOnClickListener {
            openImageShare()
        }
        requireView().findViewById<CardView>(R.id.cv_image_comparison).setSafeOnClickListener {
            openComparisonFragment()
        }
    }

    /**
     * Picks one comparison item to share from what is on screen. The first fully visible position
     * is preferred, then the last fully visible one. If no item is fully visible, the two partly
     * visible views are compared by visible width. Nothing happens when the layout manager is not
     * a LinearLayoutManager.
     */
    private fun openImageShare() {
        val rvProgress = requireView().findViewById<RecyclerView>(R.id.rv_progress)
        (rvProgress.layoutManager as? LinearLayoutManager)?.let {
            // findFirstCompletelyVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when no
            // item fits fully inside the list, for example when the strip is scrolled halfway
            // between two wide images.
            var firstCompleteVisibleItemPos = it.findFirstCompletelyVisibleItemPosition()
            var lastCompletelyVisibleItemPos = -1

            if (firstCompleteVisibleItemPos == -1) {
                // Use the last completely visible index item
                lastCompletelyVisibleItemPos = it.findLastCompletelyVisibleItemPosition()
                if (lastCompletelyVisibleItemPos == -1) {
                    // Fall back to the first and last visible item position
                    firstCompleteVisibleItemPos = it.findFirstVisibleItemPosition()
                    val lastVisibleItemPos = it.findLastVisibleItemPosition()
                    // The rects start empty, with width 0. If getChildAt returns null, the
                    // matching rect stays at width 0, so the other candidate wins the width
                    // comparison below.
                    val frameOne = Rect()
                    val frameTwo = Rect()
                    it.getChildAt(firstCompleteVisibleItemPos)?.getGlobalVisibleRect(frameOne)
                    it.getChildAt(lastVisibleItemPos)?.getGlobalVisibleRect(frameTwo)
                    // Whichever consume more screen width will be the most appropriate item
                    if (frameOne.width() >= frameTwo.width()) {
                        verifyAndShareComparisonImage(firstCompleteVisibleItemPos)
                    } else {
                        verifyAndShareComparisonImage(lastVisibleItemPos)
                    }
                } else {
                    // Here, we should have the position - verify image on that one
                    verifyAndShareComparisonImage(lastCompletelyVisibleItemPos)
                }
            } else {
                // Here, we should have the position - verify image on that one
                verifyAndShareComparisonImage(firstCompleteVisibleItemPos)
            }
        }
    }

    /**
     * getOrNull means that a -1 or out-of-range position does nothing. An image cell is shared
     * only when both the first and last check-in photos have photoData; otherwise a "missing
     * image" toast appears. An empty image cell always shows that toast. Any other cell type, such
     * as a single-image cell, is ignored.
     */
    private fun verifyAndShareComparisonImage(position: Int) {
        mComparisonImageAdapter?.items?.getOrNull(position)?.let {
            if (it is HomeProgressionImageCell) {
                if (it.imageModel.firstCheckInPhoto.photoData != null && it.imageModel.lastCheckInPhoto.photoData != null) {
                    openComparisonShareFragment(position)
                } else {
                    showToast(getString(com.seltafen.fitness.ui.R.string.progression_image_compare_image_missing))
                }
            }
            if (it is HomeProgressionEmptyImageCell) {
                showToast(getString(com.seltafen.fitness.ui.R.string.progression_image_compare_image_missing))
            }
        }
    }

    /**
     * If viewModel.getComparisonDataForShare() returns null, nothing opens. position tells
     * CheckInShareFragment which item of dataMap to start on. This call leaves isAddFragment
     * unset, unlike the camera path, which passes true.
     */
    private fun openComparisonShareFragment(position: Int) {
        viewModel.getComparisonDataForShare()?.let { dataMap ->
            this.startFragment(
                activity = activity as BaseActivity<*>,
                contentId = R.id.fl_content,
                newFragment = CheckInShareFragment.newInstance(position, dataMap),
            )
        }
    }

    /**
     * addToBackStack with replaceFragment swaps this screen out, and pressing back restores it.
     * The activity?.let guard skips navigation when the fragment is detached.
     */
    private fun openExerciseDetail(exercise: ProgressionExerciseCell, selectedType: String?) {
        activity?.let {
            addFragments(
                activity as BaseActivity<*>,
                ExerciseProgressionDetailFragment.newInstance(exercise, selectedType),
                R.id.fl_content,
                addToBackStack = true,
                replaceFragment = true
            )
        }
    }

    /**
     * Passes the full viewModel.mMeasurementCellList and the tapped measurement's name, not just
     * the tapped cell, to MeasurementProgressionDetailFragment.
     */
    private fun openMeasurementDetail(measurement: ProgressionMeasurementCell) {
        activity?.let {
            addFragments(
                activity as BaseActivity<*>,
                MeasurementProgressionDetailFragment.newInstance(
                    viewModel.mMeasurementCellList,
                    measurement.measurement.name
                ),
                R.id.fl_content,
                addToBackStack = true,
                replaceFragment = true
            )
        }
    }

    /**
     * Opened from the image comparison card. It receives the measurement cell list held by
     * viewModel.
     */
    private fun openComparisonFragment() {
        activity?.let {
            addFragments(
                activity as BaseActivity<*>,
                ComparisonFragment.newInstance(viewModel.mMeasurementCellList),
                R.id.fl_content,
                addToBackStack = true,
                replaceFragment = true
            )
        }
    }

    /**
     * activityType defaults to null when the add card is tapped and carries a firestoreKey when
     * opened from a measurement tile. Unlike the detail openers, this has no activity?.let guard,
     * so it relies on the cast to BaseActivity succeeding.
     */
    private fun openAddMeasurement(activityType: String? = null) {
        val fragment: BaseFragment<*> = AddMeasurementFragment.newInstance(activityType)
        addFragments(
            activity as BaseActivity<*>,
            fragment,
            R.id.fl_content,
            addToBackStack = true,
            replaceFragment = true
        )
    }

    private fun openMeasurementTarget() {
        val fragment: BaseFragment<*> = MeasurementTargetFragment.getInstance()
        addFragments(
            activity as BaseActivity<*>,
            fragment,
            R.id.fl_content,
            addToBackStack = true,
            replaceFragment = true
        )
    }

    private fun openCheckinList() {
        val fragment: BaseFragment<*> = CheckInDetailFragment.newInstance()
        addFragments(
            activity as BaseActivity<*>,
            fragment,
            R.id.fl_content,
            addToBackStack = true,
            replaceFragment = true
        )
    }

    /**
     * Still reachable through the tv_measurement_action listener in setupListener, despite the
     * deprecation annotation.
     */
    @Deprecated("Not In Use")
    private fun openMeasurementList() {
        val fragment: BaseFragment<*> = MeasurementProgressionListFragment.newInstance(viewModel.mMeasurementCellList)
        addFragments(
            activity as BaseActivity<*>,
            fragment,
            R.id.fl_content,
            addToBackStack = true,
            replaceFragment = true
        )
    }

    private fun openExerciseList() {
        val fragment: BaseFragment<*> = ExerciseProgressionPagerFragment.newInstance()
        addFragments(
            activity as BaseActivity<*>,
            fragment,
            R.id.fl_content,
            addToBackStack = true,
            replaceFragment = true
        )
    }

    /**
     * A null model hides the check-in card entirely. Otherwise the card is shown, the title is
     * shown only when it is non-empty, and a click listener holding this model is attached.
     */
    override fun onCheckinHeaderValue(checkInHeaderModel: CheckInHeaderModel?) {
        checkInHeaderModel?.let { headerData ->
            requireView().findViewById<CardView>(R.id.cv_check_in).apply {
                visibility = View.VISIBLE
                if (headerData.checkInCard.title.isNotEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_check_in).apply {
                        visibility = View.VISIBLE
                        text = headerData.checkInCard.title
                    }
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_check_in).apply {
                        visibility = View.GONE
                    }
                }
                // Only NEXT_ENTRY_DUE or CURRENT_OVERDUE with a non-empty subtitle changes the due
                // and overdue labels; each case shows one label and hides the other. Any other
                // state, or an empty subtitle, leaves both labels as they were before.
                if (headerData.checkInCard.status == CheckInState.NEXT_ENTRY_DUE &&
                    headerData.checkInCard.subTitle.isNotEmpty()
                ) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_due_in).apply {
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.tv_overdue).apply {
                        visibility = View.GONE
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.tv_due_in).apply {
                        text = headerData.checkInCard.subTitle
                    }
                } else if (headerData.checkInCard.status == CheckInState.CURRENT_OVERDUE &&
                    headerData.checkInCard.subTitle.isNotEmpty()
                ) {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_overdue).apply {
                        visibility = View.VISIBLE
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.tv_due_in).apply {
                        visibility = View.GONE
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.tv_overdue).apply {
                        text = headerData.checkInCard.subTitle
                    }
                }
                setOnClickListener(
                    CheckInHeaderClickListener(
                        checkInHeaderModel, this@HomeProgressionFragment
                    )
                )
            }

            // When neither the due nor the overdue label is visible, the header gets 10
            // px-converted margins on top and bottom. The cast requires the header's parent to be
            // a FrameLayout. Assigning layoutParams back makes the view lay out again with the new
            // margins.
            if (requireView().findViewById<AppCompatTextView>(R.id.tv_due_in).visibility == View.GONE &&
                requireView().findViewById<AppCompatTextView>(R.id.tv_overdue).visibility == View.GONE
            ) {
                (requireView().findViewById<ConstraintLayout>(R.id.cl_check_in_header).layoutParams as FrameLayout.LayoutParams).apply {
                    this.setMargins(0, 10.toPx(), 0, 10.toPx())
                }.also {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_check_in_header).layoutParams =
                        it
                }
            }
        } ?: kotlin.run {
            requireView().findViewById<CardView>(R.id.cv_check_in).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * A null list, or an adapter that does not exist yet, results in an empty list being set. The
     * visibility of the strip, share card and compare card depends on whether the list is
     * non-empty, and the first cell's type can then override that.
     */
    override fun onComparisonImageValue(imageCellList: List<Cell>?) {
        val adapter = mComparisonImageAdapter
        if (imageCellList != null && adapter != null) {
            adapter.setData(imageCellList)
        } else {
            adapter?.setData(emptyList())
        }
        Visibility(
            !(imageCellList.isNullOrEmpty()),
            requireView().findViewById<RecyclerView>(R.id.rv_progress),
            requireView().findViewById<CardView>(R.id.cv_share_progress),
            requireView().findViewById<CardView>(R.id.cv_image_comparison)
        )
        // These checks run after the broad toggle above, so they win. A single-image first cell
        // hides the share and compare cards. An empty-image first cell shows them only when its
        // showActions flag is set.
        imageCellList?.getOrNull(0)?.let { cell ->
            if (cell is HomeProgressionSingleImageCell) {
                Visibility(
                    false,
                    requireView().findViewById<CardView>(R.id.cv_share_progress),
                    requireView().findViewById<CardView>(R.id.cv_image_comparison)
                )
            }
            if (cell is HomeProgressionEmptyImageCell) {
                Visibility(
                    cell.showActions,
                    requireView().findViewById<CardView>(R.id.cv_share_progress),
                    requireView().findViewById<CardView>(R.id.cv_image_comparison)
                )
            }
        }
    }

    /**
     * The action link appears only when at least one measurement exists. An empty input becomes a
     * one-item list holding ProgressionEmptyCell, so the adapter never receives an empty list.
     */
    override fun onMeasurementProgressionValue(measurementCellList: List<ProgressionMeasurementCell>) {
        Visibility(
            measurementCellList.isNotEmpty(),
            requireView().findViewById<AppCompatTextView>(R.id.tv_measurement_action)
        )
        val adapter = mMeasurementAdapter
        // toMutableList<Cell>() copies into a list typed by the Cell supertype, so the placeholder
        // can be added without changing the caller's list.
        adapter?.setData(measurementCellList.toMutableList<Cell>().apply {
            if (this.isEmpty()) {
                this.add(
                    ProgressionEmptyCell(getString(com.seltafen.fitness.ui.R.string.noMeasurementData))
                )
            }
        })
    }

    /**
     * true shows the target card and labels the add card with addNew. false hides the target card,
     * uses the longer add_measurement_entry label, and sets the add card's left, top and right
     * margins to 15 dp with 0 at the bottom.
     */
    override fun onMeasurementTargetValue(target: Boolean) {
        if (target) {
            requireView().findViewById<CardView>(R.id.cv_measurement_target).apply {
                Visibility(true, this)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_measurement_add).apply {
                text = getString(com.seltafen.fitness.ui.R.string.addNew)
            }
        } else {
            requireView().findViewById<CardView>(R.id.cv_measurement_target).apply {
                Visibility(false, this)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_measurement_add).apply {
                text = getString(com.seltafen.fitness.ui.R.string.add_measurement_entry)
            }
            (requireView().findViewById<CardView>(R.id.cv_measurement_add).layoutParams as ConstraintLayout.LayoutParams).apply {
                this.setMargins(
                    requireContext().dipToPixels(15f),
                    requireContext().dipToPixels(15f),
                    requireContext().dipToPixels(15f),
                    0
                )
            }
        }
    }

    /**
     * Limits the exercise tiles to viewModel.getExerciseCardLimit(), filling with bookmarked
     * exercises first. Without bookmarks, the first cardLimit items are kept in their original
     * order.
     */
    override fun onExerciseProgressionValue(exerciseCellList: List<ProgressionExerciseCell>) {
        val exerciseCellCount = exerciseCellList.size
        val cardLimit = viewModel.getExerciseCardLimit()

        val filteredExerciseCells: MutableList<ProgressionExerciseCell> =
            when (exerciseCellList.any { it.exercise.isBookmarked }) {
                true -> {
                    exerciseCellList.filter { it.exercise.isBookmarked }.toMutableList().apply {
                        if (this.size < cardLimit) {
                            val remainingCard = cardLimit - this.size
                            val unBookmarkedCells = exerciseCellList.filter { !it.exercise.isBookmarked }
                                .toMutableList()
                            this.addAll(
                                if (unBookmarkedCells.size > remainingCard) {
                                    unBookmarkedCells.subList(0, remainingCard)
                                } else {
                                    unBookmarkedCells
                                }
                            )
                        }
                    }
                }

                else -> when (exerciseCellCount > cardLimit) {
                    // With no bookmarks and ten cells against a limit of 4, subList(0, 4) keeps
                    // the first four.
                    true -> exerciseCellList.subList(0, cardLimit)
                    else -> exerciseCellList
                }.toMutableList()
            }

        // The "see all" exercise text shows only when at least one tile remains. An empty result
        // becomes a single ProgressionEmptyCell for the adapter.
        Visibility(
            filteredExerciseCells.isNotEmpty(),
            requireView().findViewById<AppCompatTextView>(R.id.tv_exercise_action)
        )
        val adapter = mExerciseAdapter
        adapter?.setData(filteredExerciseCells.toMutableList<Cell>().apply {
            if (this.isEmpty()) {
                this.add(ProgressionEmptyCell(getString(com.seltafen.fitness.ui.R.string.noProgressionData)))
            }
        })
    }

    /**
     * The onboarding error layout replaces the scroll view only when onboarding is not complete
     * and the plan is not Activated. A null user meets both conditions. InGrace with incomplete
     * onboarding also shows the error. The isError argument does not affect the outcome.
     */
    override fun onPlanValue(isError: Boolean) {
        if (UserRepository.getCurrentUser()?.isOnboardingComplete() != true &&
            UserRepository.getCurrentUser()?.planState() != PlanState.Activated
        ) {
            Visibility(true, requireView().findViewById<View>(R.id.layout_error_onboarding))
            Visibility(false, requireView().findViewById<NestedScrollView>(R.id.scrollview))
            setLayoutErrorStringConfig()
        } else {
            Visibility(false, requireView().findViewById<View>(R.id.layout_error_onboarding))
            Visibility(true, requireView().findViewById<NestedScrollView>(R.id.scrollview))
        }
        val view = requireView().findViewById<View>(R.id.layout_error_onboarding)
        val button = view.findViewById<AppCompatButton>(R.id.complete_onboarding)
        // The button listener is attached on every call, whichever layout is visible. Each new
        // setSafeOnClickListener call sets the listener again for the same button.
        button.setSafeOnClickListener {
            openOnBoarding()
        }
    }

    /**
     * Fills the onboarding prompt's title, subtitle and button through keyToString, with each key
     * backed by a string resource. The title and button share the completeProfile fallback.
     */
    private fun setLayoutErrorStringConfig() {
        requireView().findViewById<View>(R.id.layout_error_onboarding)?.apply {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                activity?.keyToString(
                    "completeOnboardingTitle",
                    com.seltafen.fitness.ui.R.string.completeProfile
                )
            requireView().findViewById<AppCompatTextView>(R.id.tv_subtitle).text =
                activity?.keyToString(
                    "completeOnboardingSubtitle",
                    com.seltafen.fitness.ui.R.string.progression_onboarding_placeholder_subtitle
                )
            requireView().findViewById<AppCompatButton>(R.id.complete_onboarding).text =
                activity?.keyToString(
                    "completeOnboarding",
                    com.seltafen.fitness.ui.R.string.completeProfile
                )
        }
    }

    /**
     * The check-in action link is made visible on every call; count does not change the outcome.
     */
    override fun onCheckInCountValue(count: Int) {
        Visibility(true, requireView().findViewById<AppCompatTextView>(R.id.tv_check_in_action))
    }

    /**
     * The result is delivered to the host activity's onActivityResult under RC_ON_BOARDING, not to
     * this fragment's override above. That is because the call goes through activity rather than
     * the fragment. A detached fragment (activity null) starts nothing.
     */
    private fun openOnBoarding() {
        val intent = Intent(activity, OnBoardingActivity::class.java)
        activity?.startActivityForResult(intent, RC_ON_BOARDING)
    }
}
