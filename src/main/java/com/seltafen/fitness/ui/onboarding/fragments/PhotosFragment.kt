/*
 * Shows the onboarding photo step: a horizontal list of front, side and back photo cells whose
 * required flags come from the step data that getData returns for this fragment's index. The cells
 * are built once from the view model's stored image paths; camera results, retakes and deletions
 * then update imageHashMap, the matching PhotoDataModel and the adapter row together. After each
 * change the hosting activity hears through OnDataSelected whether every required photo is
 * present. The activity must implement OnDataSelected, OnBoardingCheckinListener and
 * OnDataUpdated, because the casts here fail otherwise.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.cell.PhotoCell
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnBoardingCheckinListener
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataUpdated
import com.seltafen.fitness.modules.profile.onboarding.model.layoutModels.PhotoDataModel
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractPhotosFragment
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.modules.progress.model.CameraResponse
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.view.CAMERA_REQUEST_CODE
import com.seltafen.fitness.ui.onboarding.adapter.PhotosAdapter
import com.seltafen.fitness.ui.progress.camera.CameraActivity
import com.seltafen.repository.components.CheckInImageType
import com.seltafen.repository.data.User
import java.util.EnumMap
import java.util.Locale

class PhotosFragment : AbstractPhotosFragment(), PhotosAdapter.ItemButtonClick {
    /**
     * Holds the result of the first full capture; once it carries an imageIdentifier, later camera
     * results are merged per photo instead of replacing all three.
     */
    private var cameraResponseMain : CameraResponse? = null
    /**
     * Non-null after a capture; it switches cell clicks from a full capture to a single-photo
     * retake.
     */
    private var imageIdentifier: String? = null
    private var currentFragmentIndex: Int? = 0
    val rvAdapter: PhotosAdapter by lazy { PhotosAdapter(this) }
    /**
     * Cells are built only while this list is empty, so setData runs its body once per fragment
     * instance.
     */
    val list: MutableList<Cell> = ArrayList()
    lateinit var photoData: OnBoardingViewModel.PhotoResourceData
    /**
     * Indexed by CheckInImageType ordinals; onActivityResult writes fixed indices 0, 1 and 2 here,
     * so those ordinals must be FRONT 0, SIDE 1 and BACK 2.
     */
    var photoDataModel = arrayListOf<PhotoDataModel>()

    /**
     * Local photo path for each type; a null or missing entry counts as no photo in
     * isAllPhotoAvailable and allGood.
     */
    private val imageHashMap: EnumMap<ProgressImageType, String?> = EnumMap(ProgressImageType::class.java)
    private var value: ArrayList<String>? = ArrayList()

    companion object {
        fun newInstance(currentFragmentIndex: Int, isSkipping: Boolean = false): PhotosFragment {
            val args = Bundle()
            val fragment = PhotosFragment()
            args.putInt("currentFragmentIndex", currentFragmentIndex)
            args.putBoolean("is_skipping", isSkipping)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The index defaults to 0 when the argument is absent, and photoData is only set here, so
        // viewInitialization depends on onCreate having run first.
        currentFragmentIndex = arguments?.getInt("currentFragmentIndex", 0)
        currentFragmentIndex?.let {
            photoData = getData(it)
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_photos


    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        requireView().findViewById<AppCompatTextView>(R.id.tvHeader).text = photoData.title
        requireView().findViewById<RecyclerView>(R.id.rvPhoto).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvPhoto).adapter = rvAdapter
        // setData fills imageHashMap from the view model, so the check on the next line must come
        // after it.
        setData()
        (activity as OnDataSelected).onDataSelected(isAllPhotoAvailable())
        finalizeKeyboardState()
    }

    private fun finalizeKeyboardState() {
        // Read once and then removed, so the keyboard is kept only on the first view setup after a
        // skip; on any later setup the flag reads false and the keyboard is hidden.
        val isSkipping = arguments?.getBoolean("is_skipping", false) ?: false
        arguments?.remove("is_skipping")

        if (!isSkipping) {
            KeyboardUtil.alwaysHideKeyboard(
                activity
            )
        }
    }

    /**
     * Returns false as soon as any type whose flag is exactly true has no path; a null flag counts
     * as optional. Example: front true, side null, back false and only a front path present gives
     * true.
     */
    private fun isAllPhotoAvailable(): Boolean {
        if (photoData.back == true && imageHashMap[ProgressImageType.BACK] == null) {
            return false
        }
        if (photoData.front == true && imageHashMap[ProgressImageType.FRONT] == null) {
            return false
        }

        return if (photoData.side == true && imageHashMap[ProgressImageType.SIDE] == null) false else true

    }

    private fun setData() {
        if (list.isEmpty()) {
            // add(index, element) needs each index to be no larger than the current size, so these
            // inserts work only while the ordinals run 0, 1, 2 in this order on an empty list.
            photoDataModel.add(CheckInImageType.FRONT.ordinal, PhotoDataModel(text = R.string.add_front, isMandatory = photoData.front == true))
            photoDataModel.add(CheckInImageType.SIDE.ordinal, PhotoDataModel(text = R.string.add_side, isMandatory = photoData.side == true))
            photoDataModel.add(CheckInImageType.BACK.ordinal, PhotoDataModel(text = R.string.add_back, isMandatory = photoData.back == true))

            val size = photoDataModel.size

            for (i in 0 until size){
                val model = photoDataModel[i]
                val cell = PhotoCell(model)

                // Each branch copies the stored path into the local map and also returns it as the
                // cell URL, so both start in step; the else branch gives an empty URL.
                cell.photoDataModel.url =   when (i) {
                    CheckInImageType.FRONT.ordinal -> {
                        imageHashMap[ProgressImageType.FRONT] = viewModel.imageHashMap[ProgressImageType.FRONT]
                        viewModel.imageHashMap[ProgressImageType.FRONT]
                    }
                    CheckInImageType.SIDE.ordinal -> {
                        imageHashMap[ProgressImageType.SIDE] = viewModel.imageHashMap[ProgressImageType.SIDE]
                        viewModel.imageHashMap[ProgressImageType.SIDE]
                    }
                    CheckInImageType.BACK.ordinal -> {
                        imageHashMap[ProgressImageType.BACK] = viewModel.imageHashMap[ProgressImageType.BACK]
                        viewModel.imageHashMap[ProgressImageType.BACK]
                    }
                    else -> {
                        ""
                    }
                }
                list.add(i, cell)
            }

            rvAdapter.setData(list)
        }
    }

    override fun onItemClick(position: Int) {
        // After a capture, a click retakes the one photo at that position and passes the
        // identifier and current paths along; before any capture it opens the camera for a full
        // session with the user's gender.
        imageIdentifier?.let {
            onSinglePhotoClick(position, it, imageHashMap)
        } ?: kotlin.run {
            KeyboardUtil.hideKeyboard(requireActivity())
            val intent = Intent(activity, CameraActivity::class.java)
            val user = viewModel.userData.data() as User?
            val gender = user?.profile?.gender
            intent.putExtra("gender", gender)
            startActivityForResult(intent, CAMERA_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the result code and the request code must match, so a cancelled camera leaves the
        // paths unchanged but still re-reports availability below.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            val cameraResponse = data?.getBundleExtra("data")?.getParcelable("cameraResponse") as CameraResponse?
            // A retake only updates the images that came back; a first capture replaces all of them
            if (cameraResponseMain?.imageIdentifier != null) {
                cameraResponse?.frontFilePath?.let {
                    imageHashMap[ProgressImageType.FRONT] = it
                    cameraResponse!!.frontFilePath = (it)
                    photoDataModel[0].url = (imageHashMap[ProgressImageType.FRONT])
                    rvAdapter.notifyItemChanged(0)
                }

                cameraResponse?.sideFilePath?.let {
                    imageHashMap[ProgressImageType.SIDE] = it
                    cameraResponse!!.sideFilePath = (it)
                    photoDataModel[1].url = (imageHashMap[ProgressImageType.SIDE])
                    rvAdapter.notifyItemChanged(1)
                }

                cameraResponse?.backFilePath?.let {
                    imageHashMap[ProgressImageType.BACK] = it
                    cameraResponse!!.backFilePath = (it)
                    photoDataModel[2].url = (imageHashMap[ProgressImageType.BACK])
                    rvAdapter.notifyItemChanged(2)
                }
            } else {
                // Missing paths become null here, so a first capture that returns only a front
                // photo leaves side and back counted as absent.
                imageHashMap[ProgressImageType.FRONT] = cameraResponse?.frontFilePath
                imageHashMap[ProgressImageType.BACK] = cameraResponse?.backFilePath
                imageHashMap[ProgressImageType.SIDE] = cameraResponse?.sideFilePath
                cameraResponseMain = cameraResponse
                setImageData(imageHashMap)
            }
            // Taken from the latest response, so a result with no response or no identifier sets
            // this back to null and the next click starts a full capture again.
            imageIdentifier = cameraResponse?.imageIdentifier
            // The cast only relabels the map's type; entries can still be null when handed to the
            // activity.
            @Suppress("UNCHECKED_CAST")
            (activity as OnBoardingCheckinListener).onPhotoClicked(imageHashMap as EnumMap<ProgressImageType, String>)
        }
        (activity as OnDataSelected).onDataSelected(isAllPhotoAvailable())
    }

    /**
     * Sends the tapped index, the session identifier and the whole path map, so the camera screen
     * knows which photo to retake alongside the existing ones.
     */
    private fun onSinglePhotoClick(index: Int, identifier: String, imageHashMap: EnumMap<ProgressImageType, String?>) {
        val intent = Intent(requireActivity(), CameraActivity::class.java)
        intent.putExtra("index", index)
        intent.putExtra("identifier", identifier)
        intent.putExtra("checkInImages", imageHashMap)
        intent.putExtra("gender", viewModel.getGender())
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    /**
     * Updates all three models and then hands the same cell list to the adapter again to refresh
     * every row.
     */
    private fun setImageData(imageHashMap: EnumMap<ProgressImageType, String?>) {
        photoDataModel[CheckInImageType.FRONT.ordinal].url = (imageHashMap[ProgressImageType.FRONT])
        photoDataModel[CheckInImageType.SIDE.ordinal].url = (imageHashMap[ProgressImageType.SIDE])
        photoDataModel[CheckInImageType.BACK.ordinal].url = (imageHashMap[ProgressImageType.BACK])
        rvAdapter.setData(list)
    }

    /**
     * Positions line up with CheckInImageType ordinals; the map entry becomes null, which marks
     * the photo missing, while the cell URL becomes an empty string.
     */
    override fun onPhotoDelete(position: Int) {
        if (position == CheckInImageType.FRONT.ordinal) {
            imageHashMap[ProgressImageType.FRONT] = null
        } else if (position == CheckInImageType.SIDE.ordinal)  {
            imageHashMap[ProgressImageType.SIDE] = null
        } else if (position == CheckInImageType.BACK.ordinal) {
            imageHashMap[ProgressImageType.BACK] = null
        }
        photoDataModel[position].url =""
        rvAdapter.notifyItemChanged(position)
        (activity as OnDataSelected).onDataSelected(isAllPhotoAvailable())
    }

    /**
     * Moves on only when no required photo is missing; it stores the localized done text in value
     * and then tells the activity through OnDataUpdated, and otherwise shows a toast naming the
     * missing photos.
     */
    fun saveDataToFirestore() {
        val missedPhoto = allGood()
        return if (missedPhoto.isEmpty()) {
            value?.clear()
            value?.add(getString(com.seltafen.fitness.ui.R.string.done))
            startNext()
        } else {
            showError(missedPhoto)
        }
    }

    private fun showError(missedPhoto: java.util.ArrayList<ProgressImageType>) {
        // The type names are joined with the default separator, so missing front and back photos
        // appear as FRONT, BACK in the message.
        showToast(getString(R.string.image_mandatory_msg, missedPhoto.joinToString {
            it.name.toUpperCase(Locale.getDefault())
        }))
    }

    private fun startNext() {
        (activity as OnDataUpdated).setOnDataUpdated()
    }

    /**
     * Lists the missing required types in the order front, side, back. Example: front and back
     * required with only a front path gives [BACK]; with all required paths present the list is
     * empty.
     */
    private fun allGood(): java.util.ArrayList<ProgressImageType> {
        val isFrontAvailable = isMandateDone(imageHashMap[ProgressImageType.FRONT], photoData.front)
        val isSideAvailable = isMandateDone(imageHashMap[ProgressImageType.SIDE], photoData.side)
        val isBackAvailable = isMandateDone(imageHashMap[ProgressImageType.BACK], photoData.back)
        val missedPhoto = java.util.ArrayList<ProgressImageType>()

        if (!isAllPhotoAvailable()) {
            if (!isFrontAvailable) missedPhoto.add(ProgressImageType.FRONT)
            if (!isSideAvailable) missedPhoto.add(ProgressImageType.SIDE)
            if (!isBackAvailable) missedPhoto.add(ProgressImageType.BACK)
        }
        return missedPhoto
    }

    /**
     * Returns false only when the flag is exactly true and the path is null; a null or false flag
     * always passes.
     */
    private fun isMandateDone(image: String?, isMandatory: Boolean?): Boolean {
        return if (isMandatory == true && image == null)
            false
        else
            true
    }
}
