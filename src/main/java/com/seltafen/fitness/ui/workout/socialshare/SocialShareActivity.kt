package com.seltafen.fitness.ui.workout.socialshare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.model.CameraResponse
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.fitness.ui.progress.camera.CameraActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class SocialShareActivity : BaseActivity<BaseViewModel>() {

    private var shareImagePath: String? = null
    override val viewModel: SocialShareViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera opens on the first onCreate only; after recreation the restored fragment is kept.
        // Its result is what drives the rest of this screen.
        if (savedInstanceState == null) {
            startCameraActivity()
        } else {
            shareImagePath = savedInstanceState.getString(KEY_SHARE_IMAGE_PATH)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SHARE_IMAGE_PATH, shareImagePath)
    }

    private fun startCameraActivity() {
        val intent = Intent(this@SocialShareActivity, CameraActivity::class.java)
        intent.putExtra("social_share", 1)
        intent.putExtra("index", 2)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    private fun startSocialShareFragment(imagePath: String?) {
        this.shareImagePath = imagePath
        // Everything but the image path is copied from the "share_info" extra. If that extra is
        // absent, no fragment is added and the screen stays empty.
        val bundle = intent?.getParcelableExtra<SocialShareInfo>("share_info")
        bundle?.apply {
            val info = SocialShareInfo(this.exerciseName, this.trainerName, this.exerciseDuration, this.exerciseCalories, this.exerciseHeartRate, imagePath)
            val fragment = SocialShareFragment.getInstance(info)
            this@SocialShareActivity.supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled capture or any other request code closes the screen, because there is
        // nothing to share without a photo.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            val cameraResponse = data?.getBundleExtra("data")?.getParcelable<CameraResponse>("cameraResponse")
            startSocialShareFragment(cameraResponse?.backFilePath)
        } else {
            finish()
        }

    }

    /**
     * The captured image is deleted only when the activity finishes, not when it is destroyed to be
     * recreated. The path is set only after a
     * successful capture, so a cancelled one deletes nothing.
     */
    override fun onDestroy() {
        if (isFinishing) {
            shareImagePath?.let {
                viewModel.deleteFile(it)
            }
        }
        super.onDestroy()
    }

    companion object {
        /**
         * This code ties the camera result to this request in onActivityResult.
         */
        val CAMERA_REQUEST_CODE = 4004

        private const val KEY_SHARE_IMAGE_PATH = "share_image_path"
    }

    override fun getLayoutRes(): Int = R.layout.activity_social_share
}
