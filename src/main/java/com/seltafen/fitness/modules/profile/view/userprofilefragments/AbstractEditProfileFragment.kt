/*
 * Abstract base for profile-editing screens: once the view is prepared it asks the view model for
 * edit-profile details and routes list, error and update results to subclass hooks. It also runs
 * the profile picture flow. chooseImage checks the storage write permission, then opens an image
 * picker. The picked image is compressed into a local file with a random UUID name, recorded in
 * the view model and previewed. When an UploadProfilePic event arrives on the event bus, the
 * subclass's uploadFile is called with a storage reference and that same local file.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import com.seltafen.fitness.modules.profile.utils.UserProfileUtils
import com.seltafen.fitness.modules.profile.viewmodel.EditProfileViewModel
import com.seltafen.fitness.support.common.FileUploadData
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.UploadProfilePic
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.PermissionCheckerForFragment
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.repository.util.AnalyticsUtils
import com.google.firebase.storage.StorageReference
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractEditProfileFragment : BaseScopeFragment<EditProfileViewModel>(),
    PermissionCheckerForFragment {

    /**
     * The two request codes must differ: one identifies the picker result in onActivityResult, the
     * other the permission answer in onRequestPermissionsResult.
     */
    private val GALLERY_REQUEST_CODE = 110
    private val GALLERY_PERMISSION_REQUEST_CODE = 111

    private val writePermission: String by lazy { Manifest.permission.WRITE_EXTERNAL_STORAGE }

    override val viewModel: EditProfileViewModel by viewModel()

    /**
     * The details fetch starts before the observers attach. The observers use viewLifecycleOwner,
     * so they are dropped when the view is destroyed.
     */
    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)

        viewModel.getEditProfileDetails()

        observeDataChange()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bus subscription runs from onCreate to onDestroy, so bus events are delivered for
        // the fragment's whole lifetime, not just while its view exists.
        FitnessEventBus.subscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        FitnessEventBus.unSubscribe(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isUploadProfilePic(uploadProfilePic: UploadProfilePic) {
        // A null fileName is ignored. The local path is built from the same name that
        // compressAndSendFile used as its output path, so the upload reads the compressed file.
        uploadProfilePic.fileName?.let {
            showLoader()
            val ref = ImageReferenceUtils.getUploadStorageRef(UploadFileSource.PROFILE, it)
            val srcFilePath = Uri.fromFile(File(UserProfileUtils.getLocalFilePath(it)))
            // The upload timestamp is the current date formatted with TIME_FORMAT.
            uploadFile(ref, srcFilePath, DateHelper.getCurrentDate(TIME_FORMAT))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getImageUploadProgress(fileUploadData: FileUploadData) {
        // Progress events are only forwarded to the view model; this fragment draws nothing for
        // them.
        viewModel.updateImageProgress(fileUploadData)
    }

    abstract fun showLoader()

    private fun observeDataChange() {
        viewModel.profileListLiveData.observe(viewLifecycleOwner, { state ->
            when (state) {
                is DataState.Success -> {
                    onGetProfileListResponse(state.data)
                }
                is DataState.Failure -> {
                    onError(state.errorMessage)
                }
            }
        })

        // Every emission shows the same fixed message, whatever value it carries.
        viewModel.getErrorLiveData().observe(viewLifecycleOwner, { success ->
            onError(getString(R.string.toast_enter_atleast_one_value))
        })

        viewModel.getUpdateLiveData().observe(viewLifecycleOwner, { result ->
            onApiResponse(result)
        })
    }

    abstract fun onApiResponse(success: Boolean)

    abstract fun onError(errorMessage: String)
    abstract fun onGetProfileListResponse(list: List<Cell>)

    //region File Upload and Download

    private fun openGallery() {
        val getIntent = Intent(Intent.ACTION_PICK)
        getIntent.type = "image/*"
        startActivityForResult(Intent.createChooser(getIntent, getString(R.string.select_media)), GALLERY_REQUEST_CODE)
    }

    fun chooseImage() {
        checkPermissionAndExecute(
            this,
            writePermission,
            GALLERY_PERMISSION_REQUEST_CODE
        ) {
            openGallery()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This checks the permission's current state rather than grantResults. If the permission
        // is still not granted, nothing happens and the picker stays closed.
        if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
            if (ActivityCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                openGallery()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code, a null intent or a null data Uri all end here
        // with no action.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                if (data == null) {
                    return
                }

                data.data?.let {
                    compressAndSendFile(it)
                }
            }
        }
    }

    private fun compressAndSendFile(messageUri: Uri) {
        // Runs in the fragment's coroutine scope. If FileUtils.getPath cannot resolve the Uri to a
        // path, the pick is silently dropped.
        launch {
            val filePath = FileUtils.getPath(messageUri)
            if (filePath != null) {
                // The name is a fresh UUID plus the extension derived from the MIME type, for
                // example "<uuid>.jpg" for a JPEG. Because of this, repeated picks never overwrite
                // each other's local files.
                val fileName = UUID.randomUUID().toString()
                val mime = FileUtils.getMimeType(messageUri)
                val ext = FileUtils.getExtensionType(mime)

                val data = ImageCompressionUtil.compressImage(
                    File(filePath),
                    FileUtils.getBitmapCompressFormat(mime),
                    compressedFileMaxSize,
                    compressedImageQuality,
                    UserProfileUtils.getLocalFilePath("${fileName}${ext}")
                )
                // The view model receives the generated name together with an encoding of the
                // original picked Uri, not of the compressed file.
                viewModel.setProfilePic(
                    EditProfileViewModel.ProfilePic(
                        "${fileName}${ext}",
                        ImageCompressionUtil.encode(messageUri)
                    )
                )
                // The preview uses the file name of the compressed result returned by
                // compressImage.
                showPreview(data.file.name)
                AnalyticsUtils.logEvent("me_profile_dp_updated")
            }
        }
    }

    abstract fun uploadFile(storageRef: StorageReference, file: Uri, date: String)
    abstract fun showPreview(fileName: String)

}

/**
 * This is the date pattern for the timestamp passed to uploadFile.
 */
const val TIME_FORMAT: String = "ddMMYYYY hh:mm:ss"

/**
 * Image Compression Percentage and Compressed Image Dimension
 */
const val compressedFileMaxSize = 1920.0f

/**
 * compressImage receives this quality value together with compressedFileMaxSize.
 */
const val compressedImageQuality = 80
