/*
 * Runs a camera screen that captures front, side and back progress photos, one per page of a
 * ViewPager2 whose positions come from CameraPicture. Intent extras read after the first layout
 * switch the screen into check-in mode, which loads stored files and locks paging, or social-share
 * mode, which takes a single photo and can return a skip result. Image bytes come either from the
 * camera callback or from the cropper result in onActivityResult. Both paths go through
 * onImageCaptured, which marks clickedEntries and calls updateUI, and updateUI picks capture or
 * retake controls through uiLogic. The camera frame is sized by setCameraView, either on the first
 * global layout after onStart or after permissions are granted. Anything that reads sizing needs
 * that call to have run first.
 */
package com.seltafen.fitness.ui.progress.camera

import android.content.Intent
import android.graphics.PorterDuff
import android.hardware.Camera
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.model.CamMeasurement
import com.seltafen.fitness.modules.progress.model.CameraPicture
import com.seltafen.fitness.modules.progress.view.camera.AbstractCameraActivity
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.extension.getColorFromRes
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.cropper.CropImage
import com.seltafen.fitness.ui.cropper.CropImageView
import com.seltafen.fitness.ui.helper.CountDownTimerHelper
import com.seltafen.fitness.ui.progress.adapter.CameraViewpagerFragmentAdapter
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.android.synthetic.main.activity_camera.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.EnumMap
import kotlin.io.readBytes

class CameraActivity : AbstractCameraActivity(), View.OnClickListener {

    /**
     * Request code sent with the permission request, and matched again in
     * onRequestPermissionsResult.
     */
    private val RC_CAMERA_EXTERNAL_READ_WRITE_STORAGE = 801
    /**
     * The same array is used to request permissions and to check the grant, both in onStart and in
     * onRequestPermissionsResult.
     */
    private val permissions =
        arrayOf(cameraPermission, readExternalStoragePermission, writeExternalStorage)
    /**
     * Assigned only in setCameraView. setPreview, onSaveClick and onSkipClick read it, so reading
     * it before the first setCameraView call throws UninitializedPropertyAccessException.
     */
    private lateinit var sizing: CamMeasurement

    /**
     * Set only in updateBundleData. When true, onPageSelected loads stored files instead of only
     * refreshing the UI.
     */
    private var fromCheckIn = false
    /**
     * Set only in updateBundleData. Gates the share analytics, the skip-as-result path and the
     * back-position grid-line calls.
     */
    private var fromSocialShare = false

    /**
     * Assigned only in the check-in branch, after fromCheckIn is set. It is read only when
     * fromCheckIn is true, so it is initialised whenever it is read.
     */
    private lateinit var imagesMap: Map<ProgressImageType, String>
    /**
     * True in both check-in and social-share modes. captureModeView hides the Skip button when it
     * is set.
     */
    private var singleImageMode = false

    /**
     * Created lazily on its first use in setView during onCreate, using the activity's fragment
     * manager and lifecycle.
     */
    private val viewpagerFragmentAdapter: CameraViewpagerFragmentAdapter by lazy {
        CameraViewpagerFragmentAdapter(supportFragmentManager, lifecycle)
    }

    /**
     * Lazily built by an initializer that receives this activity. It is bound to the lifecycle in
     * setView before any timer can start.
     */
    private val countDownTimer: CountDownTimerHelper by lazy(PhotoCountDownTimerInitializer(this))

    /**
     * Passes only the image bytes on to onImageCaptured and ignores the camera argument. The base
     * class reaches it through mPicture.
     */
    private val mPictureCallback = Camera.PictureCallback { data, camera -> onImageCaptured(data) }

    override fun getLayoutRes(): Int = R.layout.activity_camera

    override fun statusBarColor(): Int = R.color.black
    override fun navigationBarColor(): Int = R.color.black
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps pages up to three positions away from the current one alive instead of recreating
        // them on each swipe.
        vpCamera.offscreenPageLimit = 3
        setView()

        // Posted so that it runs after setView has attached the adapter. The mode flags are set
        // before currentItem changes, so the resulting onPageSelected already sees the right mode.
        vpCamera.post {
            updateBundleData()
        }

        // The grant result arrives in onRequestPermissionsResult, which builds the camera view if
        // everything was granted.
        requestPermission(
            this,
            permissions,
            RC_CAMERA_EXTERNAL_READ_WRITE_STORAGE
        )

        KeyboardUtil.alwaysHideKeyboard(this)
    }

    /**
     * Applies the launch extras. If both check-in and share extras are present, both branches run,
     * and the share branch's layout changes come last.
     */
    private fun updateBundleData() {
        if (intent.hasExtra("identifier")) {
            // Falls back to an empty string when the extra exists but holds null.
            uuid = intent.getStringExtra("identifier") ?: ""
        }

        if (intent.hasExtra("checkInImages")) {
            singleImageMode = true
            fromCheckIn = true
            @Suppress("UNCHECKED_CAST")
            imagesMap = (intent.getSerializableExtra("checkInImages") as? Map<ProgressImageType, String>
                ?: EnumMap(ProgressImageType::class.java))
            val defaultIndex =
                intent.getIntExtra("index", CameraPicture.FRONT_PIC.value)
            vpCamera.currentItem = defaultIndex
            // With swiping disabled, the page chosen by the index extra is the only one the user
            // works with.
            vpCamera.isUserInputEnabled = false

            btnDoneCentre.visibility = View.GONE

            // Leaves only the current page's label visible, coloured marigold.
            highlightBottomText(defaultIndex)

            if (intent.hasExtra("checkInEditData")) {
                btnSkip.visibility = View.GONE
            }

            updateUI()
        }

        if (intent.hasExtra("social_share")) {
            singleImageMode = true
            fromSocialShare = true
            gridVisible = false
            ivGridToggle.visibility = View.GONE
            // With the grid toggle hidden, this pins the switch-camera icon to the end edge of the
            // layout: endToEnd is set to the parent and the bias is 1.
            ivSwitchCamera.updateLayoutParams<ConstraintLayout.LayoutParams> {
                endToEnd = constraintLayout.id
                horizontalBias = 1f
            }
            // fromSocialShare is already true, so this really reaches the view model and hides the
            // back-position grid lines.
            controlVisibilityOfBackPositionPreview(false)
            // INVISIBLE keeps the selectors' space in the layout, unlike GONE.
            selectors.visibility = View.INVISIBLE
            val defaultIndex = intent.getIntExtra("index", CameraPicture.FRONT_PIC.value)
            vpCamera.currentItem = defaultIndex
            vpCamera.isUserInputEnabled = false

            btnDoneCentre.visibility = View.GONE
            // Swaps exit for back. Both buttons call onBackPressed in onClick.
            exitButton.visibility = View.INVISIBLE
            backButton.visibility = View.VISIBLE

            updateUI()
        }

        if (intent.hasExtra("gender")) viewpagerFragmentAdapter.setGender(
            intent.getStringExtra("gender"))
    }

    /**
     * Hides the other two labels and colours the chosen one marigold. Any other position changes
     * nothing. No code in this class makes these labels visible again.
     */
    private fun highlightBottomText(position: Int) {
        when (position) {
            CameraPicture.FRONT_PIC.value -> {
                tvBack.visibility = View.GONE
                tvSide.visibility = View.GONE
                tvFront.setTextColor(getColorFromRes(R.color.marigold))
            }
            CameraPicture.SIDE_PIC.value -> {
                tvBack.visibility = View.GONE
                tvFront.visibility = View.GONE
                tvSide.setTextColor(getColorFromRes(R.color.marigold))
            }
            CameraPicture.BACK_PIC.value -> {
                tvFront.visibility = View.GONE
                tvSide.visibility = View.GONE
                tvBack.setTextColor(getColorFromRes(R.color.marigold))
            }
        }
    }

    /**
     * The adapter must be set before listeners and updateUI run, because updateUI reads
     * vpCamera.currentItem.
     */
    private fun setView() {
        vpCamera.adapter = viewpagerFragmentAdapter
        countDownTimer.bindToLifecycle(this)
        setListeners()
        updateUI()
    }

    /**
     * state, lastSelected and isContinue are locals captured by the callback object. They keep
     * their values across callbacks for the life of the pager.
     */
    private fun setListeners() {
        var state = 0
        var lastSelected = 0
        // true while a page change was started by the user dragging the pager
        var isContinue = false
        vpCamera.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Outside check-in, the previous page is passed in so that updateUI can mark it
                // skipped after a forward drag. For example, dragging from front (0) to side (1)
                // with front not captured sets skippedEntries[0] to true. lastSelected is updated
                // only after that check.
                if (!fromCheckIn) {
                    updateUI(isContinue, lastSelected, true)
                    lastSelected = position
                } else {
                    // In check-in mode, the stored file for the selected position is loaded into
                    // the view model. The page is then marked captured and put into retake mode
                    // with controls enabled. A position with no stored path does nothing.
                    when (position) {
                        CameraPicture.FRONT_PIC.value -> {
                            imagesMap[ProgressImageType.FRONT]?.let {
                                viewModel.updateImageCollection(File(it).readBytes(), position)
                                clickedEntries[position] = true
                                enableDisableCTA(true)
                                highlightBottomText(position)
                                uiLogic(true, false)
                            }
                        }
                        CameraPicture.SIDE_PIC.value -> {
                            imagesMap[ProgressImageType.SIDE]?.let {
                                viewModel.updateImageCollection(File(it).readBytes(), position)
                                clickedEntries[position] = true
                                enableDisableCTA(true)
                                highlightBottomText(position)
                                uiLogic(true, false)
                            }
                        }
                        CameraPicture.BACK_PIC.value -> {
                            imagesMap[ProgressImageType.BACK]?.let {
                                clickedEntries[position] = true
                                enableDisableCTA(true)
                                highlightBottomText(position)
                                uiLogic(true, false)
                                viewModel.updateImageCollection(File(it).readBytes(), position)
                            }
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state1: Int) {
                super.onPageScrollStateChanged(state1)
                if (state1 == ViewPager2.SCROLL_STATE_DRAGGING) {
                    // Any drag start restarts the preview, so the page being dragged to has a live
                    // feed.
                    startPreview()
                }

                // isContinue becomes true only on a DRAGGING to SETTLING change, which is a user
                // release. It is cleared on SETTLING to IDLE. Programmatic smooth scrolls go from
                // IDLE to SETTLING, so they never set it.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING && state1 == ViewPager2.SCROLL_STATE_SETTLING) {
                    isContinue = true
                } else if (state == ViewPager2.SCROLL_STATE_SETTLING && state1 == ViewPager2.SCROLL_STATE_IDLE) {
                    isContinue = false
                }
                state = state1
            }
        })


        // Every control listed here is routed into onClick.
        exitButton.setSafeOnClickListener(::onClick)
        backButton.setSafeOnClickListener(::onClick)
        ivTimer.setSafeOnClickListener(::onClick)
        ivFlash.setSafeOnClickListener(::onClick)
        ivSwitchCamera.setSafeOnClickListener(::onClick)
        ivGridToggle.setSafeOnClickListener(::onClick)
        btnCapture.setSafeOnClickListener(::onClick)
        btnDoneCentre.setSafeOnClickListener(::onClick)
        ivNext.setSafeOnClickListener(::onClick)
        btnDone.setSafeOnClickListener(::onClick)
        btnGallery.setSafeOnClickListener(::onClick)
        btnRetake.setSafeOnClickListener(::onClick)
        btnSkip.setSafeOnClickListener(::onClick)
    }

    /**
     * Matches on view identity, so each branch fires only for that exact synthetic view instance.
     */
    override fun onClick(v: View?) {
        when (v) {
            tvFront -> vpCamera.setCurrentItem(CameraPicture.FRONT_PIC.value, true)
            tvSide -> vpCamera.setCurrentItem(CameraPicture.SIDE_PIC.value, true)
            tvBack -> vpCamera.setCurrentItem(CameraPicture.BACK_PIC.value, true)
            ivNext -> onNextClick()
            btnDoneCentre -> onSaveClick()
            btnRetake -> onRetakeClick()
            exitButton -> onBackPressed()
            btnCapture -> onCaptureClick()
            ivSwitchCamera -> onSwitchCameraClick()
            ivTimer -> onTimerClick()
            ivFlash -> onFlashClick()
            ivGridToggle -> onGridToggleClick()
            btnSkip -> onSkipClick()
            btnGallery -> onGalleryImageClicked()
            backButton -> onBackPressed()
        }
    }

    /**
     * Opens the cropper with a fixed 2:3 aspect ratio and rotation and flipping disabled. The
     * result comes back in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun onGalleryImageClicked() {
        CropImage
            .activity()
            .setGuidelines(CropImageView.Guidelines.OFF)
            .setAllowCounterRotation(false)
            .setAllowFlipping(false)
            .setAllowRotation(false)
            .setAspectRatio(2, 3)
            .setFixAspectRatio(true)
            .setRequestedSize(3000, 4000)
            .start(this)
    }

    /**
     * Flips the shared gridVisible flag, swaps the icon and passes the new state with
     * clickedEntries to the adapter.
     */
    private fun onGridToggleClick() {
        gridVisible = !gridVisible
        ivGridToggle.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                if (gridVisible) R.drawable.ic_grid_on else R.drawable.ic_grid_off
            )
        )

        viewpagerFragmentAdapter.toggleGrid(gridVisible, clickedEntries)
    }

    /**
     * Only updates the icon, based on what isFlashTurnedOn returns.
     */
    private fun onFlashClick() {
        ivFlash.setImageResource(
            if (isFlashTurnedOn()) R.drawable.ic_flash_button_on else R.drawable.ic_flash_button_off
        )
    }

    private fun onSaveClick() {
        progressBar.visibility = View.VISIBLE
        // The progress bar is shown on the calling thread before saving starts on the IO
        // dispatcher with the current sizing.
        launch(Dispatchers.IO) { savePhotosToFiles(measurement = sizing) }
    }

    /**
     * Front goes to side. Any other page goes to back, so calling this on back (2) leaves the
     * pager on back.
     */
    private fun onNextClick() {
        vpCamera.setCurrentItem(
            if (vpCamera.currentItem == CameraPicture.FRONT_PIC.value) CameraPicture.SIDE_PIC.value
            else CameraPicture.BACK_PIC.value,
            true
        )
    }

    /**
     * Clears the stored image and the captured flag for the current page. updateUI then finds the
     * page not captured and shows capture controls. It passes fromPositionChanged as false, so the
     * preview is not restarted a second time.
     */
    private fun onRetakeClick() {
        startPreview()
        vpCamera.apply {
            updateImageCollection(null, currentItem)
            viewpagerFragmentAdapter.retake(currentItem)
            controlVisibilityOfBackPositionPreview(false)
            clickedEntries[currentItem] = false
            updateUI()
        }

    }

    /**
     * Has an effect only in social-share mode.
     */
    private fun controlVisibilityOfBackPositionPreview(visible: Boolean) {
        if (fromSocialShare) {
            viewModel.visibilityBodyGridLineInBackPositionCameraPreview(visible)
        }
    }

    /**
     * Cycles the countdown through 0, 3 and 10 seconds. Any value other than 0 or 3 resets it to
     * 0. The icon is tinted marigold while a countdown is set and white when it is off.
     */
    private fun onTimerClick() {
        when (currentTime) {
            0 -> {
                currentTime = 3
                ivTimer.apply {
                    setColorFilter(
                        this@CameraActivity.getColorFromRes(R.color.marigold),
                        PorterDuff.Mode.SRC_IN
                    )
                    setImageResource(R.drawable.ic_capture_3s)
                }
            }
            3 -> {
                currentTime = 10
                ivTimer.apply {
                    setColorFilter(
                        this@CameraActivity.getColorFromRes(R.color.marigold),
                        PorterDuff.Mode.SRC_IN
                    )
                    setImageResource(R.drawable.ic_capture_10s)
                }
            }
            else -> {
                currentTime = 0
                ivTimer.apply {
                    setColorFilter(
                        this@CameraActivity.getColorFromRes(R.color.white),
                        PorterDuff.Mode.SRC_IN
                    )
                    setImageResource(R.drawable.ic_capture_timer_button_off)

                }
            }
        }
    }


    private fun onCaptureClick() {
        // Controls are disabled before capture so a second tap cannot start another capture or
        // timer. onImageCaptured re-enables them; if capture throws, they are re-enabled here.
        try {
            enableDisableCTA(false)
            // With no countdown set, the picture is taken right away. Otherwise the countdown
            // helper receives the number of seconds.
            if (currentTime == 0) {
                // Logs the event only in social-share mode.
                logSocialSharePhotoCaptureAnalyticEvent()
                takePicture()
            } else startTimer()
        } catch (e: Exception) {
            enableDisableCTA(true)
            showShortToast(getString(R.string.toast_update_failure))
        }
    }

    private fun startTimer() {
        tvTimerText.visibility = View.VISIBLE
        countDownTimer.startTimer(currentTime)
    }

    /**
     * Runs on the main dispatcher. The frame stays invisible and the loader visible through both
     * delays, about 1.03 s in total. The grid is hidden during the switch and is turned back on
     * only if it was on before.
     */
    private fun onSwitchCameraClick() {
        launch(Dispatchers.Main) {
            cameraFrame.visibility = View.INVISIBLE
            if (gridVisible)
                viewpagerFragmentAdapter.toggleGrid(false, clickedEntries)

            changeVisibility(View.VISIBLE, loadingView)
            // The old preview is removed before switching, so setPreview can add the preview again
            // without a duplicate child.
            cameraFrame.removeAllViews()
            switchCamera()
            delay(30)

            changeVisibility(View.VISIBLE, progressBar)
            setPreview(checkCameraHardware())
            delay(1000)

            cameraFrame.visibility = View.VISIBLE

            changeVisibility(View.GONE, loadingView, progressBar)
            if (gridVisible)
                viewpagerFragmentAdapter.toggleGrid(true, clickedEntries)

        }
    }

    /**
     * Does nothing when the hardware check fails or mPreview is null. Otherwise it gives the
     * preview the feed size from sizing and shifts it horizontally by feedX.
     */
    private fun setPreview(checkCameraHardware: Boolean) {
        if (checkCameraHardware) {
            val width = sizing.feedWidth
            val height = sizing.feedHeight
            val layoutParams = FrameLayout.LayoutParams(
                width,
                height
            )
            mPreview?.let {
                with(it) {
                    x = sizing.feedX
                    // The local val named layoutParams shadows the receiver's property inside
                    // with, so it.layoutParams is needed to target the preview view.
                    it.layoutParams = layoutParams
                    cameraFrame.addView(this)
                }
            }
        }
    }

    override val mPicture: Camera.PictureCallback
        get() = mPictureCallback

    /**
     * The position is read before anything else, so the bytes are stored for the page that was
     * current at capture time. Re-enabling the controls here completes the disable done in
     * onCaptureClick.
     */
    private fun onImageCaptured(data: ByteArray?, fromCrop: Boolean = false) {
        val pos: Int = vpCamera.currentItem
        stopPreview()
        setPreviewDisplay()
        updateImageCollection(data, pos, fromCrop)
        clickedEntries[pos] = true
        enableDisableCTA(true)
        updateUI()

    }

    /**
     * Colours each label marigold if it is the current page, white if it has been captured, and
     * 30% white otherwise. For example, on the side page with only front captured, the labels are
     * front white, side marigold and back faded. The default arguments mean callers other than
     * onPageSelected never mark a page skipped.
     */
    private fun updateUI(
        isContinue: Boolean = false,
        lastSelected: Int = 0,
        fromPositionChanged: Boolean = false
    ) {
        val current = vpCamera.currentItem
        val isFrontClicked = clickedEntries[CameraPicture.FRONT_PIC.value]
        val isSideClicked = clickedEntries[CameraPicture.SIDE_PIC.value]
        val isBackClicked = clickedEntries[CameraPicture.BACK_PIC.value]

        tvFront.setTextColor(
            when {
                current == CameraPicture.FRONT_PIC.value -> getColorFromRes(R.color.marigold)
                isFrontClicked -> getColorFromRes(R.color.white)
                else -> getColorFromRes(com.seltafen.fitness.ui.R.color.white_30alpha)
            }
        )

        tvSide.setTextColor(
            when {
                current == CameraPicture.SIDE_PIC.value -> getColorFromRes(R.color.marigold)
                isSideClicked -> getColorFromRes(R.color.white)
                else -> getColorFromRes(com.seltafen.fitness.ui.R.color.white_30alpha)
            }
        )

        tvBack.setTextColor(
            when {
                current == CameraPicture.BACK_PIC.value -> getColorFromRes(R.color.marigold)
                isBackClicked -> getColorFromRes(R.color.white)
                else -> getColorFromRes(com.seltafen.fitness.ui.R.color.white_30alpha)
            }
        )

        uiLogic(clickedEntries[current], fromPositionChanged)
        // Only forward moves mark the page that was left, and only when it has no capture.
        if (isContinue && lastSelected < current) {
            skippedEntries[lastSelected] = !clickedEntries[lastSelected]
        }

    }

    /**
     * Outside social share, the current page is marked skipped and the pager advances. On the back
     * page, where onNextClick stays put, saving starts. In social share, the event is logged and
     * the activity finishes with a skip result instead.
     */
    private fun onSkipClick() {
        if (!fromSocialShare) {
            val currentPosition = vpCamera.currentItem
            skippedEntries[currentPosition] = true
            onNextClick()
            if (currentPosition == CameraPicture.BACK_PIC.value) {
                progressBar.visibility = View.VISIBLE
                launch(Dispatchers.IO) { savePhotosToFiles(measurement = sizing) }
            }
        } else {
            AnalyticsUtils.logEvent(
                "share_progress_photo_skipped",
                hashMapOf<String, String?>(
                    Pair("plan_day", AnalyticsUtils.getPlanDayDiff().toString()),
                    Pair("source", "wo_summary"),
                    Pair("workout_id", AnalyticsUtils.getWorkoutId())
                )
            )
            // The caller receives RESULT_OK with the boolean extra "skip" set to true.
            val i = Intent()
            i.putExtra("skip", true)
            setResult(RESULT_OK, i)
            finish()
        }
    }

    /**
     * A captured page shows retake controls. Otherwise capture controls are shown, and the preview
     * restarts only when the call comes from a page change.
     */
    private fun uiLogic(isClicked: Boolean, fromPositionChanged: Boolean) {
        if (isClicked) {
            retakeModeView()
        } else {
            if (fromPositionChanged)
                startPreview()
            captureModeView()
        }
    }

    private fun captureModeView() {
        changeVisibility(
            View.VISIBLE,
            btnGallery,
            btnCapture,
            ivTimer,
            ivFlash,
            ivSwitchCamera,
            ivGridToggle
        )
        changeVisibility(View.GONE, btnRetake, btnDoneCentre, ivNext, tvTimerText)
        // Skip is shown only in multi-image mode, but social share forces it visible again just
        // below.
        btnSkip.visibility = if (!singleImageMode) View.VISIBLE else View.GONE
        if (fromSocialShare) {
            btnSkip.visibility = View.VISIBLE
            ivGridToggle.visibility = View.GONE
            ivSwitchCamera.updateLayoutParams<ConstraintLayout.LayoutParams> {
                endToEnd = constraintLayout.id
                horizontalBias = 1f
            }
        }
    }

    /**
     * ivNext and btnDoneCentre are always opposite. Done appears on the back page once anything is
     * captured, or in check-in or share mode. Next appears otherwise. For example, capturing on
     * the front page in normal mode shows Next.
     */
    private fun retakeModeView() {
        changeVisibility(View.INVISIBLE, btnCapture)
        changeVisibility(View.VISIBLE, btnRetake)
        changeVisibility(View.GONE, btnGallery)
        changeVisibility(View.GONE, ivTimer, ivFlash, ivSwitchCamera, btnSkip, ivGridToggle)
        ivNext.visibility =
            if (isAtLeastOneClicked() || fromCheckIn || fromSocialShare) View.GONE else View.VISIBLE
        btnDoneCentre.visibility =
            if (isAtLeastOneClicked() || fromCheckIn || fromSocialShare) View.VISIBLE else View.GONE
    }

    /**
     * Changes clickability only, not visibility. btnGallery, ivGridToggle, exitButton and
     * backButton are not affected.
     */
    override fun enableDisableCTA(enable: Boolean) {
        btnCapture.isClickable = enable
        btnRetake.isClickable = enable
        ivTimer.isClickable = enable
        ivFlash.isClickable = enable
        ivSwitchCamera.isClickable = enable
        ivNext.isClickable = enable
        btnDoneCentre.isClickable = enable
        btnSkip.isClickable = enable
    }

    /**
     * True only on the back page, and only when at least one entry has been captured.
     */
    private fun isAtLeastOneClicked(): Boolean =
        vpCamera.currentItem == CameraPicture.BACK_PIC.value && clickedEntries.any { value -> value }

    override fun onStart() {
        super.onStart()
        // The listener removes itself on its first call, so the frame is built once per onStart,
        // after cameraFrame has been laid out. The frame stays invisible until removeLoader runs.
        // That happens here only if permissions are already granted, and otherwise in
        // onRequestPermissionsResult.
        cameraFrame.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                cameraFrame.viewTreeObserver.removeOnGlobalLayoutListener(this)
                with(cameraFrame) {
                    visibility = View.INVISIBLE
                    setCameraView()
                    if (areAllPermissionsGranted(
                            this@CameraActivity,
                            permissions
                        )
                    ) removeLoader()
                }
            }
        })
    }

    /**
     * Reveals the camera frame, hides the loader and always passes true to the adapter's grid
     * toggle, whatever gridVisible holds.
     */
    private fun removeLoader() {
        launch {
            cameraFrame.visibility = View.VISIBLE
            loadingView.visibility = View.GONE
            viewpagerFragmentAdapter.toggleGrid(true, clickedEntries)
        }
    }

    private fun setCameraView() {
        // sizing must be computed first, because setPreview below reads it.
        sizing = computeAndSetFrame()
        cameraFrame.removeAllViews()
        setPreview(checkCameraHardware())
        // The cast requires vpCamera's parent to supply FrameLayout.LayoutParams. The pager gets
        // the same width, height and horizontal offset as the preview, plus sizing.topMargin.
        val layoutParams = vpCamera.layoutParams as FrameLayout.LayoutParams
        with(layoutParams) {
            width = sizing.feedWidth
            height = sizing.feedHeight
            leftMargin = sizing.feedX.toInt()
            topMargin = sizing.topMargin
        }
        vpCamera.requestLayout()
    }

    internal fun logSocialSharePhotoCaptureAnalyticEvent() {
        if (fromSocialShare)
            AnalyticsUtils.logEvent(
                "share_progress_photo_captured",
                hashMapOf<String, String?>(
                    Pair("plan_day", AnalyticsUtils.getPlanDayDiff().toString()),
                    Pair("source", "wo_summary"),
                    Pair("workout_id", AnalyticsUtils.getWorkoutId())
                )
            )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // The parameter named permissions shadows the field, so this.permissions is used to
            // check the full requested set. On success, this does the same setup as the onStart
            // layout path.
            RC_CAMERA_EXTERNAL_READ_WRITE_STORAGE -> if (areAllPermissionsGranted(
                    this,
                    this.permissions
                )
            ) {
                setCameraView()
                removeLoader()
            } else showLongToast(getString(R.string.please_grant_permissions))
        }
    }

    override fun onStop() {
        super.onStop()
        // onStart's layout listener rebuilds the preview through setCameraView when the screen
        // returns.
        cameraFrame.removeView(mPreview)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // crop image request
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                when (resultCode) {
                    RESULT_OK -> {
                        // The cropped file is read into an array sized from its length. It is then
                        // handled like a camera capture with fromCrop set to true.
                        val file = File(result?.uri?.path)
                        val size = file.length().toInt()

                        val bytes = ByteArray(size)
                        val buf = BufferedInputStream(FileInputStream(file))
                        buf.read(bytes, 0, bytes.size)
                        buf.close()
                        onImageCaptured(bytes, fromCrop = true)
                        // In social-share mode, the back-position grid lines are shown again after
                        // a gallery image is used.
                        controlVisibilityOfBackPositionPreview(true)
                    }
                    // crop error result
                    CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                        // Neither the crop error nor any other result code changes the screen.
                        @Suppress("UNUSED_VARIABLE")
                        val error = result?.error
                    }
                }
            }
        }
    }
}
