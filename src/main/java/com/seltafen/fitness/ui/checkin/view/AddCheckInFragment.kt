/*
 * Builds the add-check-in screen: a horizontal row of progress photos, a measurement form and,
 * when enabled, a list of check-in questions. The camera response passed in the arguments fills an
 * enum map of front, side and back image paths, and the view model turns that map into photo
 * cells. The camera activity is started from the photos row, and its result merges new paths into
 * the map and rebuilds the row. Saving compresses the images under a fresh random id, submits the
 * check-in and then watches validation. getBundleArguments must run before the first list is
 * generated, and setAdapter must run before any call on the photos adapter.
 */
package com.seltafen.fitness.ui.checkin.view

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.checkin.delegate.CheckInPhotoCell
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.checkin.view.AbstractAddCheckInFragment
import com.seltafen.fitness.modules.progress.model.CameraResponse
import com.seltafen.fitness.questionaire.QuestionnaireActivity
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.ProgressImageType.BACK
import com.seltafen.fitness.support.common.ProgressImageType.FRONT
import com.seltafen.fitness.support.common.ProgressImageType.SIDE
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.CheckInPhotosAdapter
import com.seltafen.fitness.ui.checkin.adapter.delegates.CheckInImageSource
import com.seltafen.fitness.ui.checkin.useCases.UploadCheckInImagesUseCase
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericDelegates.FormCellListener
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.fragments.BodyFatCalculatorFragment
import com.seltafen.fitness.ui.progress.adapter.DetailCellListener
import com.seltafen.fitness.ui.progress.adapter.ProgressFormAdapter
import com.seltafen.fitness.ui.progress.camera.CameraActivity
import com.seltafen.fitness.ui.userprofile.adapter.ProfileQuestionnaireAdapter
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.QuestionCell
import com.seltafen.repository.data.SUBTYPES
import com.seltafen.repository.hubspot.HubSpotManager
import org.koin.android.ext.android.inject
import java.util.EnumMap
import java.util.UUID

class AddCheckInFragment : AbstractAddCheckInFragment(), View.OnClickListener, FormCellListener,
    DetailCellListener, ProfileQuestionnaireAdapter.CellClickListener {

    /**
     * Time of the last accepted save tap, taken from SystemClock.elapsedRealtime(), used to drop
     * repeated taps.
     */
    private var mLastClickTime: Long = 0
    private var cameraResponse: CameraResponse? = null
    private lateinit var checkInPhotosAdapter: CheckInPhotosAdapter
    internal var questionsAdapter: ProfileQuestionnaireAdapter? = null
    private val preference: SharedPreferences by inject()
    internal val uploadCheckInImagesUseCase: UploadCheckInImagesUseCase by inject()
    private val addMeasurementsAdapter = ProgressFormAdapter(this)
    /**
     * Photo cells shown in rv_images. The same instance is cleared and refilled on create and
     * after each camera result, so the adapter is given the current list.
     */
    private val list = mutableListOf<CheckInPhotoCell>()
    /**
     * Image path for each view (front, side, back). Null values are allowed, and the map is passed
     * whole to the camera activity as an extra.
     */
    private var imageHashMap = EnumMap<ProgressImageType, String?>(ProgressImageType::class.java)
    private var imageIdentifier = ""
    private var targetTag = ""

    override fun getLayoutRes(): Int {
        return R.layout.fragment_add_check_in
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).hideBottomNavigation()
        getBundleArguments()
        list.clear()
        // Uses the map and identifier that getBundleArguments has just filled in, so these two
        // steps must stay in this order.
        list.addAll(viewModel.generateList(imageHashMap, imageIdentifier))
        initHeaderView()
        setListeners()
        setAdapter()

        uploadCheckInImagesUseCase.getResultLiveData().observe(
            viewLifecycleOwner,
            CheckInUploadResultNoOpObserver
        )

        viewModel.validateCheckInLiveData().observe(
            viewLifecycleOwner,
            CheckInValidationNoOpObserver
        )

        viewModel.getMeasurementLiveData().observe(viewLifecycleOwner) { data ->
            addMeasurementsAdapter.setData(data)
        }

        viewModel.getAddCheckInLiveData().observe(viewLifecycleOwner) { response ->
            if (response.isSuccessful) {
                showToast("Data updated successfully")
            } else {
                showToast(response.error()?.localizedMessage ?: "Error updating data")
            }
        }

        if (viewModel.isCheckInQuestionnaireEnabled()) {
            Visibility(true, requireView().findViewById(R.id.questionsTitle))
            viewModel.checkInQuestions()
                .observe(viewLifecycleOwner) {
                    // An empty emission is ignored, so the adapter keeps the questions it already
                    // shows.
                    if (it.isNotEmpty()) {
                        questionsAdapter?.setItems(it)
                        questionsAdapter?.notifyDataSetChanged()
                    }
                }
        }
        // Called after setAdapter because checkInPhotosAdapter is lateinit and is only assigned
        // there.
        checkInPhotosAdapter.setData(list)
    }

    /**
     * Reads the keys written by newInstance. Each path that is missing from the camera response
     * leaves a null entry in the map, and a missing tag becomes an empty string.
     */
    private fun getBundleArguments() {
        arguments?.let { bundle ->
            cameraResponse = bundle.getParcelable("cameraResponse")
            imageIdentifier = cameraResponse?.imageIdentifier.orEmpty()
            targetTag = bundle.getString("tag", "")
            imageHashMap[FRONT] = cameraResponse?.frontFilePath
            imageHashMap[BACK] = cameraResponse?.backFilePath
            imageHashMap[SIDE] = cameraResponse?.sideFilePath
        }
    }

    override fun onImageLoadCompleted() {}
    private fun setAdapter() {
        checkInPhotosAdapter =
            CheckInPhotosAdapter(
                CheckInImageSource.ADD_CHECK_IN, this, getImageWidth(), 8
            )
        requireView().findViewById<RecyclerView>(R.id.rv_measurements).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_measurements).adapter =
            addMeasurementsAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_measurements).isNestedScrollingEnabled =
            false

        requireView().findViewById<RecyclerView>(R.id.rv_images).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_images).adapter = checkInPhotosAdapter
        questionsAdapter = ProfileQuestionnaireAdapter(emptyList(), this)
        requireView().findViewById<RecyclerView>(R.id.rvQuestionnaire).layoutManager =
            LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.rvQuestionnaire).adapter = questionsAdapter
    }

    // Width of one photo so that about two photos plus margins fit on screen
    private fun getImageWidth(): Int {
        val activity: Activity? = activity
        // Fallback width in pixels, used when the fragment is not attached to an activity.
        var imageWidth = 200.0
        if (activity != null) {
            val displayMetrics = DisplayMetrics()

            activity.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

            val screenWidth = displayMetrics.widthPixels
            // Screen width minus two outer spacings and 1.15 gaps, divided by 2.15 rather than 2,
            // so a further photo shows partly at the edge. Example: with 1080 px and
            // dipToPixels(16f) = 48, (1080 − 96 − 55.2) / 2.15 = 432.
            imageWidth =
                (screenWidth - (activity.dipToPixels(RECYCLER_VIEW_SPACING) * 2) - (activity.dipToPixels(SPACING_BETWEEN_2_VIEWS) * 1.15)) / SPAN_COUNT
        }
        return imageWidth.toInt()
    }

    override fun onItemClick(selectedText: String, cell: Cell, position: Int) {

    }

    override fun onLastItemLoaded(cell: Cell) {

    }

    override fun onTextChange(changedText: String, cell: Cell) {
    }

    private fun setListeners() {
        val layoutHeader: View = requireView().findViewById(R.id.layout_header)
        val backButton: AppCompatImageView = layoutHeader.findViewById(R.id.iv_back)
        backButton.setOnClickListener(this)
        val saveButton: AppCompatButton = requireView().findViewById(R.id.btn_save)
        saveButton.setOnClickListener(this)
        val layoutPhotos: View = requireView().findViewById(R.id.layout_photos)
        val endButton: AppCompatImageView = layoutPhotos.findViewById(R.id.iv_end)
        endButton.setOnClickListener(this)
    }

    private fun initHeaderView() {
        val layoutPhotos: View = requireView().findViewById(R.id.layout_photos)
        val photosTitle: AppCompatTextView = layoutPhotos.findViewById(R.id.tv_title)
        photosTitle.text = getString(com.seltafen.fitness.ui.R.string.photosTitle)
        val layoutHeader: View = requireView().findViewById(R.id.layout_header)
        val backButton: AppCompatImageView = layoutHeader.findViewById(R.id.iv_back)
        backButton.visibility = View.VISIBLE
        val headerTitle: AppCompatTextView = layoutHeader.findViewById(R.id.tv_title)
        headerTitle.visibility = View.VISIBLE
        headerTitle.text =
            context?.keyToString("add_checkin_title", R.string.title_add_check_in)
                ?: getString(R.string.title_add_check_in)

        val endButton: AppCompatImageView = layoutPhotos.findViewById(R.id.iv_end)
        endButton.visibility = View.GONE

    }

    override fun getFragment(): BaseFragment<*> {
        return this
    }

    /**
     * Moves focus two layout positions ahead instead of one. At itemCount − 2 there is no further
     * field, so the keyboard is hidden instead.
     */
    override fun onKeyboardNextClicked(position: Int, cell: UserInputCell) {
        if (position == addMeasurementsAdapter.itemCount - 2) {
            KeyboardUtil.hideKeyboard(activity)
        } else {
            val view =
                requireView().findViewById<RecyclerView>(R.id.rv_measurements).findViewHolderForLayoutPosition(
                    position + 2
                )?.itemView
            // If the target row is not laid out yet, findViewHolderForLayoutPosition returns null
            // and no field gets focus.
            view?.findViewById<EditText>(com.phytgurl.app.R.id.etValueText)?.requestFocus()
        }
    }

    /**
     * Opens the body-fat calculator sheet with the user's gender and the stored measurements. The
     * sheet's result comes back through onCalculated.
     */
    override fun onImageClicked(cell: Cell) {
        KeyboardUtil.hideKeyboard(activity)
        val user = UserRepository.getCurrentUser()
        val gender = user?.user?.profile?.gender
        val bottomSheet = BodyFatCalculatorFragment.newInstance(gender, getBodyFatPrefilledData())
        bottomSheet.show(parentFragmentManager, BodyFatCalculatorFragment.TAG)
    }

    /**
     * The map starts with only HEIGHT, whose value may be null, so the containsKey checks always
     * pass. Each stored measurement is added only when its preference string parses as a number.
     * Example: "82.5" gives 82.5, while "" or "abc" adds no entry.
     */
    private fun getBodyFatPrefilledData(): HashMap<SUBTYPES, Double?> {
        val user = UserRepository.getCurrentUser()
        val data = hashMapOf(SUBTYPES.HEIGHT to user?.user?.profile?.height)

        if (!data.containsKey(SUBTYPES.HIPS) && preference.getString(
                "hip_value",
                ""
            )?.toDoubleOrNull() != null
        ) {
            data[SUBTYPES.HIPS] = preference.getString("hip_value", "")?.toDoubleOrNull() ?: 0.0
        }

        if (!data.containsKey(SUBTYPES.WAIST) && preference.getString(
                "waist_value",
                ""
            )?.toDoubleOrNull() != null
        ) {
            data[SUBTYPES.WAIST] = preference.getString("waist_value", "")?.toDoubleOrNull() ?: 0.0
        }

        if (!data.containsKey(SUBTYPES.NECK) && preference.getString(
                "neck_value",
                ""
            )?.toDoubleOrNull() != null
        ) {
            data[SUBTYPES.NECK] = preference.getString("neck_value", "")?.toDoubleOrNull() ?: 0.0
        }

        return data
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.phytgurl.app.R.id.iv_back -> {
                closeActivity()
            }
            com.phytgurl.app.R.id.iv_end -> {
                val intent = Intent(requireActivity(), CameraActivity::class.java)
                intent.putExtra("checkInImages", imageHashMap)
                intent.putExtra("gender", viewModel.getGender())
                intent.putExtra("identifier", imageIdentifier)
                startActivityForResult(intent, CAMERA_REQUEST_CODE)
            }

            com.phytgurl.app.R.id.btn_save -> {
                KeyboardUtil.hideKeyboard(activity)
                // Ignore repeated taps within 3 seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                HubSpotManager.logHubSpotEvent("client_checked_in")
                // Runs before the camera-response check, so the photos reach the gallery even when
                // the screen closes without submitting.
                showImagesInGallery()

                // One id names both the compressed image map and the uploaded file, "$docId.jpg",
                // so both refer to the same check-in.
                var docId = UUID.randomUUID().toString()
                cameraResponse?.let {
                    val imageMap = CheckInUtils.getCompressedImageMap(docId, imageHashMap)
                    viewModel.addCheckIn(
                        targetTag,
                        imageMap,
                        "$docId.jpg"
                    )
                    // Observed after addCheckIn so that CheckInValidatedObserver gets the same
                    // image map and id that were submitted.
                    viewModel.isValidated()
                        .observe(
                            viewLifecycleOwner,
                            CheckInValidatedObserver(imageMap, this, docId)
                        )
                } ?: run {

                    // With no camera response, no check-in is submitted and the screen closes.
                    closeActivity()
                }

            }
        }
    }

    /**
     * Collects the paths in the order front, side, back and skips null or empty ones, so the `!!`
     * operands are non-null after each check.
     */
    private fun showImagesInGallery() {
        val imageStrings: ArrayList<String> = java.util.ArrayList()
        if (!TextUtils.isEmpty(imageHashMap[FRONT])) {
            imageStrings.add(imageHashMap[FRONT]!!)
        }
        if (!TextUtils.isEmpty(imageHashMap[SIDE])) {
            imageStrings.add(imageHashMap[SIDE]!!)
        }
        if (!TextUtils.isEmpty(imageHashMap[BACK])) {
            imageStrings.add(imageHashMap[BACK]!!)
        }
        viewModel.showImagesInGallery(imageStrings.toTypedArray())
    }

    /**
     * Same launch as the end button, except that it also passes the tapped photo position as
     * "index".
     */
    override fun onCellClicked(position: Int, parentPosition: Int, view: View) {
        val intent = Intent(requireActivity(), CameraActivity::class.java)
        intent.putExtra("index", position)
        intent.putExtra("identifier", imageIdentifier)
        intent.putExtra("checkInImages", imageHashMap)
        intent.putExtra("gender", viewModel.getGender())
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Two request codes are handled here. Camera results update the photos, and questionnaire
        // results update a single answer.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            val cameraData = data?.getBundleExtra("data")?.getParcelable<CameraResponse>(
                "cameraResponse"
            )
            // Falls back to an empty identifier when the result has no camera data. If
            // cameraResponse itself is null, this line and the mirrored path updates below do
            // nothing.
            cameraResponse?.imageIdentifier = cameraData?.imageIdentifier ?: ""
            // Only paths returned as non-null overwrite the map, so views not retaken keep their
            // earlier images.
            cameraData?.frontFilePath?.let {
                imageHashMap[FRONT] = it
                cameraResponse?.frontFilePath = it
            }
            cameraData?.sideFilePath?.let {
                imageHashMap[SIDE] = it
                cameraResponse?.sideFilePath = it
            }
            cameraData?.backFilePath?.let {
                imageHashMap[BACK] = it
                cameraResponse?.backFilePath = it
            }
            list.clear()
            // Rebuilds from the updated map, so the row reflects both old and newly taken photos.
            list.addAll(viewModel.generateList(imageHashMap, cameraResponse?.imageIdentifier ?: ""))
            checkInPhotosAdapter.setItems(list)
            checkInPhotosAdapter.notifyDataSetChanged()
        } else if (resultCode == Activity.RESULT_OK && requestCode == RC_QUESTION && data != null) {
            val updatedQuestionCell =
                data.getParcelableExtra<QuestionCell>("key_question_answer")
            // The updated answer goes to the view model. The adapter refreshes only if
            // checkInQuestions emits again.
            updatedQuestionCell?.let { viewModel.updateQuestion(it) }
        }
    }

    internal fun closeActivity() {
        activity?.onBackPressed()
    }

    /**
     * Ignores an empty result. Any other value is written into the Body_Fat form field.
     */
    fun onCalculated(value: String, data: HashMap<SUBTYPES, Double>) {
        val bodyFatIndex = if (value.isNotEmpty()) value.localeDouble() else null
        bodyFatIndex?.let {
            setBodyFatPercentage(value)
        }
    }

    /**
     * Updates only the first UserInputCell whose firestoreKey equals "Body_Fat", ignoring case,
     * and refreshes just that row. Expects the adapter items to have been set by the measurement
     * LiveData.
     */
    private fun setBodyFatPercentage(value: String) {
        addMeasurementsAdapter.items!!.forEach {
            if (it is UserInputCell && it.firestoreKey.equals("Body_Fat", ignoreCase = true)) {
                it.value = NumberFormatter.formatNumber(value.localeDouble())
                addMeasurementsAdapter.notifyItemChanged(addMeasurementsAdapter.items!!.indexOf(it))
                return
            }
        }
    }

    override fun onProfileQuestionnaireClick(questionType: String, questionIndex: Int) {
        // A null cell for the index launches nothing. The questionnaire returns the edited cell
        // under "key_question_answer" with RC_QUESTION.
        viewModel.getQuestionCell(questionIndex)?.let {
            val questionnaire = Intent(requireContext(), QuestionnaireActivity::class.java)
            questionnaire.putExtra("key_question_cell", it as Parcelable)
            startActivityForResult(questionnaire, RC_QUESTION)
        }
    }

    companion object {

        /**
         * The "cameraResponse" and "tag" keys must match those read in getBundleArguments. A null
         * cameraResponse makes save close the screen without submitting.
         */
        fun newInstance(tag: String, cameraResponse: CameraResponse?): AddCheckInFragment {
            val fragment = AddCheckInFragment()
            val args = Bundle()
            args.putParcelable("cameraResponse", cameraResponse)
            args.putString("tag", tag)
            fragment.arguments = args
            return fragment
        }
    }
}

/**
 * Request code used to tell questionnaire results apart from camera results in onActivityResult.
 */
const val RC_QUESTION = 0x144

/**
 * Spacing between two photos in dp; getImageWidth subtracts 1.15 times its pixel value.
 */
const val SPACING_BETWEEN_2_VIEWS = 16f

/**
 * Outer spacing of the photo list in dp, subtracted once for each side.
 */
const val RECYCLER_VIEW_SPACING = 16f

/**
 * Number of photo widths that fit in the remaining width. It is a fraction, so the row shows
 * slightly more than two photos.
 */
const val SPAN_COUNT = 2.15
