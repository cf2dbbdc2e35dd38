/*
 * Shows one check-in's photos, measurements and questionnaire answers, either editable or
 * read-only, and saves the edits. The check-in and the mode come from the arguments bundle built
 * by the companion factory, and viewInitialization then builds each section and wires listeners
 * and observers in a fixed order. Newly captured photos arrive through onActivityResult into
 * imageHashMap, and removed photos are recorded in imageDeletedHashMap. Measurement edits stay in
 * the text fields until validate copies them into the MeasurementWrap objects kept as row tags; on
 * save these wraps, with both image maps, go to the view model's update.
 */
package com.seltafen.fitness.ui.checkin.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.progress.model.CameraResponse
import com.seltafen.fitness.questionaire.QuestionnaireActivity
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.CheckInPictureAdapter
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.fragments.BodyFatCalculatorFragment
import com.seltafen.fitness.ui.progress.camera.CameraActivity
import com.seltafen.fitness.ui.userprofile.adapter.ProfileQuestionnaireAdapter
import com.seltafen.fitness.views.MeasurementsLayout
import com.seltafen.fitness.vms.EditCheckInViewModel
import com.seltafen.fitness.vms.PhotoDataWrapCell
import com.seltafen.repository.components.CheckInImageType
import com.seltafen.repository.components.CheckInWrap
import com.seltafen.repository.components.MeasurementWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.QuestionCell
import com.seltafen.repository.data.SUBTYPES

import java.util.EnumMap

import org.koin.androidx.viewmodel.ext.android.viewModel

class EditCheckInFragment :
    BaseFragment<EditCheckInViewModel>(),
    CheckInPictureAdapter.CheckInPictureCellListener,
    View.OnClickListener,
    ProfileQuestionnaireAdapter.CellClickListener {

    /**
     * Set in viewInitialization from the "checkInData" argument; every setup method reads it, so
     * it must be assigned before any of them runs.
     */
    lateinit var checkIn: CheckInWrap
    private lateinit var picAdapter: CheckInPictureAdapter
    internal var questionsAdapter: ProfileQuestionnaireAdapter? = null
    override val viewModel: EditCheckInViewModel by viewModel()
    /**
     * Photos captured in this session, keyed by image type, each as Pair(local file path, image
     * identifier from the camera response). An EnumMap keeps its keys in enum order, and a missing
     * key means no new photo of that type.
     */
    internal var imageHashMap: EnumMap<ProgressImageType, Pair<String, String>> = EnumMap<ProgressImageType, Pair<String, String>>(ProgressImageType::class.java)
    /**
     * Existing photos the user removed, keyed by image type, each as Pair(file name, identifier).
     * A later capture of the same type removes the entry again in onActivityResult.
     */
    internal var imageDeletedHashMap: EnumMap<CheckInImageType, Pair<String, String>> = EnumMap<CheckInImageType, Pair<String, String>>(CheckInImageType::class.java)
    /**
     * Defaults to true but is overwritten from the arguments. When false, the screen is read-only:
     * the save button is hidden and only completed photos are listed.
     */
    var isEditMode = true

    companion object {

        const val CHECKIN_EDIT_MODE = "edit_mode"
        /**
         * Packs the wrap as a Parcelable under "checkInData" and the mode under CHECKIN_EDIT_MODE;
         * viewInitialization reads back exactly these two keys.
         */
        fun instance(wrap: CheckInWrap, isEditMode: Boolean = true): EditCheckInFragment {
            val fragment = EditCheckInFragment()
            val args = Bundle()
            args.putParcelable("checkInData", wrap)
            args.putBoolean(CHECKIN_EDIT_MODE, isEditMode)
            fragment.arguments = args
            return fragment
        }
    }

    // Width of one photo cell so that a little more than two cells fit between the side margins
    fun photoWidth(context: Context, totalWidth: Int): Int {
        // Computes (total − 2 side margins − 1.15 gaps) / SPAN_COUNT in pixels, truncated toward
        // zero by toInt.
        return ((totalWidth - context.dipToPixels(RECYCLER_VIEW_SPACING) * 2 - context.dipToPixels(SPACING_BETWEEN_2_VIEWS) * 1.15) / SPAN_COUNT).toInt()
    }

    fun Activity.screenWidth(): Int {
        // If windowManager is null the metrics are never filled, so the width stays 0.
        val displayMetrics = DisplayMetrics()
        windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        return displayMetrics.widthPixels
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Caches the signed-in user on the view model whenever a successful load carries data;
        // onClick later reads the gender from that cached user. Failed or empty results leave the
        // previous value in place.
        UserRepository.getCurrent().observe(
            this,
            Observer<Resource<UserWrap>> { resource ->
                if (resource.isSuccessful()) {
                    val userResource = resource.data()
                    if (userResource != null)
                        viewModel.userWrap = userResource
                }
            }
        )
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Both arguments are read before the setup calls, since each of those calls branches on
        // checkIn or isEditMode.
        checkIn = arguments?.get("checkInData") as CheckInWrap
        isEditMode = arguments?.get(CHECKIN_EDIT_MODE) as Boolean
        setupView()
        setupPhotoRecycler()
        setupQuestionnaireRecycler()
        setupMeasurementView()
        setupListeners(view)
        setupViewModelObserver()
    }

    private fun setupView() {
        // ========= Header layout ==========
        requireView().findViewById<View>(R.id.header_layout).findViewById<AppCompatTextView>(R.id.tv_title).visibility =
            View.VISIBLE
        // The title key differs by mode. The `?:` fallback to the bundled string applies when
        // there is no context or keyToString yields null.
        requireView().findViewById<View>(R.id.header_layout).findViewById<AppCompatTextView>(R.id.tv_title).text =
            if (isEditMode) context?.keyToString("edit_checkin_title", R.string.title_edit_check_in) ?: getString(
                    R.string.title_edit_check_in
                )
            else {
                context?.keyToString("checkInTitle", com.seltafen.fitness.ui.R.string.checkinTitle) ?: getString(
                    com.seltafen.fitness.ui.R.string.checkinTitle
                )
            }
        requireView().findViewById<View>(R.id.edit_layout_photos).findViewById<AppCompatTextView>(R.id.tv_title).text =
            getString(com.seltafen.fitness.ui.R.string.photosTitle)
        requireView().findViewById<View>(R.id.edit_layout_measurements).findViewById<AppCompatTextView>(R.id.tv_title).text =
            getString(R.string.measurementsTitle)
        requireView().findViewById<View>(R.id.header_layout).findViewById<AppCompatImageView>(R.id.iv_back).visibility =
            View.VISIBLE
        // The back arrow is shown with a close icon; its click handler is set in setupListeners.
        requireView().findViewById<View>(R.id.header_layout).findViewById<AppCompatImageView>(R.id.iv_back)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), com.seltafen.fitness.ui.R.drawable.ic_close))
        // The save button is visible only in edit mode.
        Visibility(isEditMode, requireView().findViewById<AppCompatButton>(R.id.btn_save))
    }

    private fun setupPhotoRecycler() {
        // The view model must receive the photos first, because the filter below reads
        // viewModel.photos.
        viewModel.setPhotos(checkIn.photos, checkIn.identifier)
        // In read-only mode only photos whose completed flag is exactly true count, so null counts
        // as not completed. If nothing is left, the whole photos section is hidden instead of
        // showing an empty list.
        if (viewModel.photos.filter { if (isEditMode) true else it.wrap.photoData.completed == true }.isNotEmpty()) {
            picAdapter = CheckInPictureAdapter(this, isEditMode)
            requireView().findViewById<RecyclerView>(R.id.photosRv).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.photosRv).adapter = picAdapter
            picAdapter.setData(
                viewModel.photos.filter { if (isEditMode) true else it.wrap.photoData.completed == true },
                photoWidth(requireContext(), activity?.screenWidth()!!)
            )
        } else {
            Visibility(false, requireView().findViewById(R.id.edit_layout_photos))
        }
    }

    private fun setupMeasurementView() {
        // The derived wraps replace checkIn.measurements. toMutableList copies only the list, so
        // the wraps tagged on the rows below are the same objects the save handler later reads.
        val measurementsWrap =
            CheckInUtils.getMeasurementsWrap(this@EditCheckInFragment.checkIn.checkIn.measurements)
        this@EditCheckInFragment.checkIn.measurements = measurementsWrap.toMutableList()
        measurementsWrap.forEach { it ->
            val cellView =
                requireView().findViewById<MeasurementsLayout>(R.id.measurementLayout)
                    .addItem(it, if (it.value != 0.0) it.value.format(1) else "", this, isEditMode)
            // The wrap is kept on the row so that validate and setBodyFatPercentage can map each
            // row back to its measurement.
            cellView.tag = it
        }
    }

    private fun setupQuestionnaireRecycler() {
        // Starts empty, and the list is replaced only when the questions LiveData emits a
        // non-empty list. With the questionnaire disabled the list stays empty and the title stays
        // as laid out.
        questionsAdapter = ProfileQuestionnaireAdapter(emptyList(), this, isEditMode)
        requireView().findViewById<RecyclerView>(R.id.rvQuestionnaire).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvQuestionnaire).adapter = questionsAdapter
        if (viewModel.isCheckInQuestionnaireEnabled()) {
            Visibility(true, requireView().findViewById<AppCompatTextView>(R.id.questionsTitle))
            viewModel.checkInQuestions(checkIn).observe(viewLifecycleOwner, { list ->
                if (list.isNotEmpty()) questionsAdapter?.updateDataSet(list)
            })
        }
    }

    private fun setupListeners(view: View) {

        requireView().findViewById<View>(R.id.header_layout).findViewById<AppCompatImageView>(R.id.iv_back)
            .setOnClickListener {
                // Only asks the view model to discard this session's images. Leaving the screen
                // happens when backOnImageDelete emits true (see setupViewModelObserver).
                viewModel.deleteCheckInImageOnExit(imageHashMap)
            }
        view.findViewById<View>(com.phytgurl.app.R.id.btn_save)
            .setOnClickListener {

                // validate also writes each field's text into its MeasurementWrap, so the values
                // copied below are the edited ones.
                if (validate()) {
                    KeyboardUtil.hideKeyboard(activity)
                    // The map returns the same wraps unchanged. Its side effect copies each value
                    // into the check-in's own measurement map by key, and nothing is copied when
                    // that map is null.
                    val measurements = checkIn.measurements
                        .map { it ->
                            val value = it.value
                            it.also {
                                checkIn.checkIn.measurements?.put(it.key, value)
                            }
                        }
                    showImagesInGallery()
                    checkIn.measurements = measurements.toMutableList()
                    // Sends the check-in along with both the captured and the deleted image maps,
                    // then closes the screen at once without waiting for a result.
                    viewModel.update(checkIn, imageHashMap, imageDeletedHashMap)
                    activity?.onBackPressed()
                }
            }
    }

    private fun setupViewModelObserver() {
        viewModel.backOnImageDelete.observe(
            viewLifecycleOwner,
            EventObserver {
                // A false event is ignored, so the screen stays open.
                if (it) {
                    activity?.onBackPressed()
                }
            }
        )
    }

    /**
     * Collects new image paths in front, side, back order and skips types with no entry or an
     * empty path. For example, with only front and back captured, the array has two entries.
     */
    private fun showImagesInGallery() {
        val checkInImageList = mutableListOf<String>()
        if (!TextUtils.isEmpty(imageHashMap[ProgressImageType.FRONT]?.first))
            checkInImageList.add(imageHashMap[ProgressImageType.FRONT]?.first ?: "")
        if (!TextUtils.isEmpty(imageHashMap[ProgressImageType.SIDE]?.first))
            checkInImageList.add(imageHashMap[ProgressImageType.SIDE]?.first ?: "")
        if (!TextUtils.isEmpty(imageHashMap[ProgressImageType.BACK]?.first))
            checkInImageList.add(imageHashMap[ProgressImageType.BACK]?.first ?: "")

        viewModel.showImagesInGallery(checkInImageList.toTypedArray())
    }

    private fun validate(): Boolean {
        // Parses each row's text into its tagged wrap. An empty field sets 0.0; any other text is
        // parsed with the device locale and converted by serverUnit using the unit of that
        // measurement key, or "" when the wrap has no tag.
        for (i in 0 until requireView().findViewById<MeasurementsLayout>(R.id.measurementLayout).childCount) {
            val view = requireView().findViewById<MeasurementsLayout>(R.id.measurementLayout).getChildAt(i)
            val wrap = view.tag as MeasurementWrap

            var value = 0.0
            val valueSTr = view.findViewById<TextView>(com.phytgurl.app.R.id.etValueText)
                .text.toString()
            if (valueSTr.isNotEmpty()) value =
                valueSTr.localeDouble().serverUnit(wrap.tag?.unitTypeOf(wrap.key) ?: "")
            wrap.value = value
        }
        // A user-level override takes precedence over the trainer's config. When both are missing,
        // the photo and required-measurement checks are skipped.
        val checkInConfig =
            UserRepository.getCurrentUser()?.user?.overrides?.checkin_config ?: TrainerRepository.getTrainer()?.trainer?.checkInConfig
        checkInConfig?.also { checkInconfig ->
            if (checkInconfig.photos?.front == false && imageHashMap[ProgressImageType.FRONT] == null) {
                if (viewModel.isCompleted(CheckInImageType.FRONT) && imageDeletedHashMap[CheckInImageType.FRONT] == null) {
                    // do nothing
                } else {
                    Toast.makeText(requireContext(), getString(R.string.toast_front_image_is_mandatory), Toast.LENGTH_SHORT)
                            .show()

                    return false
                }
            }
            if (checkInconfig.photos?.side == false && imageHashMap[ProgressImageType.SIDE] == null) {
                if (viewModel.isCompleted(CheckInImageType.SIDE) && imageDeletedHashMap[CheckInImageType.SIDE] == null) {
                    // do nothing
                } else {
                    Toast.makeText(requireContext(), getString(R.string.toast_side_image_is_mandatory), Toast.LENGTH_SHORT).show()
                    return false
                }
            }
            if (checkInconfig.photos?.back == false && imageHashMap[ProgressImageType.BACK] == null) {
                if (viewModel.isCompleted(CheckInImageType.BACK) && imageDeletedHashMap[CheckInImageType.BACK] == null) {
                    // do nothing
                } else {
                    Toast.makeText(requireContext(), getString(R.string.toast_back_image_is_mandatory), Toast.LENGTH_SHORT).show()
                    return false
                }
            }

            // A measurement whose template marks it as not optional must be greater than 0.0, and
            // a template that is missing or has optional null skips the check. The first failing
            // field ends validation, and its label starts the toast.
            checkIn.measurements.forEach {
                if (it.measurementTemplate?.optional == false && it.value <= 0.0) {
                    Toast.makeText(
                        requireContext(),
                        "${it.tag?.valueOf(it.key)} ${getString(R.string.field_mandatory)}",
                        Toast.LENGTH_LONG
                    ).show()
                    return false
                }
            }
        }

        if (!viewModel.areMandatoryQuestionsAnswered()) {
            Toast.makeText(requireContext(), getString(R.string.question_mandatory), Toast.LENGTH_LONG).show()
            return false
        }
        // Rejects a save that would carry nothing: no positive measurement, no new photo, and
        // every existing photo marked deleted. For example, 3 photos with all 3 in
        // imageDeletedHashMap and all values 0.0 fails.
        if (checkIn.measurements.find { it.value > 0.0 } == null && imageHashMap.isEmpty() && checkIn.photos.size == imageDeletedHashMap.size) {
            Toast.makeText(requireContext(), getString(R.string.toast_enter_atleast_one_value), Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    override fun onImageClicked(cell: Cell) {
    }

    override fun onItemClick(fileName: String, cell: Cell, position: Int) {
        // An empty file name means the slot has no photo, so the camera opens. Otherwise the
        // existing image is shown full size.
        if (TextUtils.isEmpty(fileName)) {
            startActivityForResult(
                Intent(
                    requireActivity(),
                    CameraActivity::class.java
                ).apply {
                    putExtra("index", position)
                    putExtra(
                        "identifier",
                        checkIn.identifier.replace(".", ".${System.currentTimeMillis()}.")
                    )
                    // Passes the paths already captured for each type, with null where none exists
                    // yet.
                    val map = EnumMap<ProgressImageType, String?>(ProgressImageType::class.java)
                    map[ProgressImageType.SIDE] = imageHashMap[ProgressImageType.SIDE]?.first
                    map[ProgressImageType.FRONT] = imageHashMap[ProgressImageType.FRONT]?.first
                    map[ProgressImageType.BACK] = imageHashMap[ProgressImageType.BACK]?.first
                    putExtra("checkInImages", map)
                    putExtra("gender", viewModel.getGender())
                    putExtra("checkInEditData", 1)
                },
                CAMERA_REQUEST_CODE
            )
        } else {
            startFragment(
                activity as BaseActivity<*>,
                R.id.fl_content,
                EditCheckInSingleImageFragment.newInstance(fileName),
                true
            )
        }
    }

    override fun onImageDeleteClicked(cell: Cell, position: Int) {
        // Only photo cells can be deleted. The pair is recorded for the update call, and the local
        // file is removed right away.
        if (cell is PhotoDataWrapCell) {
            imageDeletedHashMap[cell.wrap.type] = Pair(cell.wrap.fileName(), cell.wrap.identifier)
            viewModel.deleteLocalFile(cell.wrap.fileName())
        }
    }

    override fun onKeyboardNextClicked(position: Int, cell: UserInputCell) = Unit

    override fun getLayoutRes(): Int = R.layout.fragment_edit_checkin

    override fun onTextChange(changedText: String, cell: Cell) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each side with a returned file path clears that type's deletion mark and stores the new
        // path. All sides share the response's single identifier, or "" when it is null.
        if (Activity.RESULT_OK == resultCode && requestCode == CAMERA_REQUEST_CODE) {
            val checkInPictureResponse = data?.getBundleExtra("data")?.getParcelable<CameraResponse>("cameraResponse")
            checkInPictureResponse?.let {
                it.frontFilePath?.let {
                    imageDeletedHashMap.remove(CheckInImageType.FRONT)
                    imageHashMap[ProgressImageType.FRONT] = Pair(it, checkInPictureResponse.imageIdentifier ?: "")
                }
            }
            checkInPictureResponse?.let {
                it.sideFilePath?.let {
                    imageDeletedHashMap.remove(CheckInImageType.SIDE)
                    imageHashMap[ProgressImageType.SIDE] = Pair(it, checkInPictureResponse.imageIdentifier ?: "")
                }
            }
            checkInPictureResponse?.let {
                it.backFilePath?.let {
                    imageDeletedHashMap.remove(CheckInImageType.BACK)
                    imageHashMap[ProgressImageType.BACK] = Pair(it, checkInPictureResponse.imageIdentifier ?: "")
                }
            }
            val list = mutableListOf<Cell>()
            // The adapter list is rebuilt from the view model using both maps, so captured and
            // deleted photos show straight away.
            list.addAll(viewModel.generateList(imageHashMap, checkInPictureResponse?.imageIdentifier ?: "", imageDeletedHashMap))
            picAdapter.setItems(
                list
            )
            picAdapter.notifyDataSetChanged()
        } else if (Activity.RESULT_OK == resultCode && requestCode == RC_QUESTION) {
            // The answered question comes back from QuestionnaireActivity and replaces the stored
            // answer, which areMandatoryQuestionsAnswered checks on save.
            data?.getParcelableExtra<QuestionCell>("key_question_answer")?.also {
                viewModel.updateQuestion(it)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    override fun onClick(v: View?) {
        // The clicked view is ignored. Gender comes from the user cached in onCreate, or "" when
        // the profile has none, and the prefilled values come from this check-in.
        var gender = this@EditCheckInFragment.viewModel.userWrap.user.profile?.gender ?: ""
        this@EditCheckInFragment.viewModel.getPrefilledDataForBodyFat(checkIn).let {
            BodyFatCalculatorFragment.newInstance(
                gender,
                it
            ).show(parentFragmentManager, BodyFatCalculatorFragment.TAG)
        }
    }

    fun onCalculated(value: String, data: HashMap<SUBTYPES, Double>) {
        // The field is updated only when the text is non-empty and parses as a locale double. The
        // per-part values go to the view model in every case.
        value.length.takeIf { it > 0 }?.let { value.localeDouble() }?.let {
            setBodyFatPercentage(value)
        }
        this@EditCheckInFragment.viewModel.setBodyFatMeasurementValues(data)
    }

    private fun setBodyFatPercentage(value: String) {
        for (i in 0 until requireView().findViewById<MeasurementsLayout>(R.id.measurementLayout).childCount) {
            val view = requireView().findViewById<MeasurementsLayout>(R.id.measurementLayout).getChildAt(i)
            val wrap = view.tag as MeasurementWrap
            // Matches the body-fat row by key, ignoring case. Only the text field is set; the wrap
            // gets the value when validate reads the field on save.
            if (wrap.key.equals(SUBTYPES.BODY_FAT.value, true)) {
                value.localeDouble()?.let {
                    (view as ViewGroup).findViewById<EditText>(com.phytgurl.app.R.id.etValueText)
                        .setText(NumberFormatter.formatNumber(it))
                }
            }
        }
    }

    override fun onProfileQuestionnaireClick(questionType: String, questionIndex: Int) {
        // An index with no cell does nothing. Otherwise the cell opens QuestionnaireActivity, and
        // its answer returns through onActivityResult under RC_QUESTION.
        this@EditCheckInFragment.viewModel.getQuestionCell(questionIndex)?.also {
            val intent = Intent(requireContext(), QuestionnaireActivity::class.java)
            startActivityForResult(intent.putExtra("key_question_cell", it as Parcelable), RC_QUESTION)
        }
    }
}
