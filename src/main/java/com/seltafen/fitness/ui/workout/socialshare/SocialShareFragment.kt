/*
 * Shows a workout summary card and shares a snapshot of it. The card holds an optional photo, the
 * exercise name, the current time, the trainer's Instagram handle and duration, calorie and
 * heart-rate stats. viewInitialization reads SocialShareInfo from the arguments, fills the card
 * and wires the clicks, and onStart then picks the share buttons based on whether Instagram is
 * installed. A share tap copies the app link to the clipboard, draws the card into a bitmap scaled
 * to fit 1080×1920, saves it once to public storage and caches its Uri. It then sends that Uri to
 * the system chooser or the Instagram story action, and passes the original photo path to the view
 * model's deleteFile.
 */
package com.seltafen.fitness.ui.workout.socialshare

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.view.drawToBitmap
import com.seltafen.fitness.R
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.ClipBoardUtils
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.workout.BaseWorkoutViewModel
import com.seltafen.fitness.utils.isAppInstalled
import com.seltafen.fitness.utils.startSocialShareActivity
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.util.AnalyticsUtils
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Locale

class SocialShareFragment : BaseFragment<BaseWorkoutViewModel>() {

    /**
     * Holds the Uri of the first successful save. Later taps reuse it, so the card is written to
     * storage at most once per fragment instance.
     */
    private var imageUri: Uri? = null
    private var socialShareInfo: SocialShareInfo? = null
    /**
     * Refreshed in onStart and read by the Instagram button to choose between the story intent and
     * the system chooser.
     */
    private var isInstagramAppInstalled = false
    private val MIME_TYPE_JPEG = "image/jpg"
    /**
     * Custom intent action handled by the Instagram app. shareToInstagram checks that it resolves
     * before starting it.
     */
    private val SHARE_ON_INSTAGRAM_STORY_ACTION = "com.instagram.share.ADD_TO_STORY"
    private val INSTAGRAM_PACKAGE_NAME = "com.instagram.android"
    /**
     * Copied to the clipboard on every share tap, before the image is sent.
     */
    private val TRAINER_APP_LINK = "https://trainer.example/app"

    override fun getLayoutRes() = R.layout.fragment_social_share

    override val viewModel by sharedViewModel<SocialShareViewModel>()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // The key must match the one getInstance writes. If it is absent, the card shows the
        // gradient background and its texts keep their layout defaults.
        socialShareInfo = arguments?.getParcelable("share_info")
        setImage(socialShareInfo?.imagePath)
        setSocialShareInfo(socialShareInfo)
        setClickListeners()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start rather than once, so the button setup follows installs or
        // uninstalls made while the fragment was stopped.
        modifyUiIfInstagramNotInstalled()
    }

    /**
     * When Instagram is present, the separate native share button is shown and the main button
     * targets Instagram. Otherwise the native button is hidden and the main button is relabelled,
     * because its click falls back to the chooser.
     */
    private fun modifyUiIfInstagramNotInstalled() {
        isInstagramAppInstalled = requireContext().isAppInstalled(INSTAGRAM_PACKAGE_NAME)
        if (isInstagramAppInstalled) {
            Visibility(true, requireView().findViewById<AppCompatImageButton>(R.id.btn_share))
            requireView().findViewById<AppCompatButton>(R.id.btn_share_instagram).text =
                getString(com.seltafen.fitness.ui.R.string.shareOnInstagram)
        }
        else {
            Visibility(false, requireView().findViewById<AppCompatImageButton>(R.id.btn_share))
            requireView().findViewById<AppCompatButton>(R.id.btn_share_instagram).text =
                getString(com.seltafen.fitness.ui.R.string.shareStory)
        }
    }

    /**
     * With a path, the file is turned into a content Uri. If that Uri is null, nothing is loaded.
     * Without a path, the bottom gradient overlay is hidden and the image view shows the gradient
     * drawable instead.
     */
    private fun setImage(imagePath: String?) {
        if (imagePath != null) {
            val imageUri = FileUtils.getUriFromFilePath(requireContext(), imagePath)
            if (imageUri != null) {
                Glide.with(this).load(imageUri).into(requireView().findViewById<AppCompatImageView>(R.id.iv_share_img))
            }
        } else {
            Visibility(false, requireView().findViewById<View>(R.id.gradient_bottom))
            Glide.with(this).load(R.drawable.gradient_social_share)
                .into(requireView().findViewById<AppCompatImageView>(R.id.iv_share_img))
        }
    }

    private fun setSocialShareInfo(socialShareInfo: SocialShareInfo?) {
        if (socialShareInfo != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_exercise_name).text = socialShareInfo.exerciseName
            // Shows the time at which the view is built, not the time of the workout: 12-hour
            // clock with an AM/PM marker, then the day and a short month name.
            requireView().findViewById<AppCompatTextView>(R.id.tv_date_time).text = DateHelper.getCurrentDate("hh:mm aaa, dd MMM")

            val instagramId = TrainerRepository.getTrainer()?.trainer?.profile?.instagram_id
            // A null, empty or whitespace-only handle hides the view rather than showing blank
            // text.
            if (instagramId.isNullOrBlank()) {
                Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_trainer_instagram_handle))
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_trainer_instagram_handle).text = instagramId
            }

            requireView().findViewById<AppCompatTextView>(R.id.tv_trainer_app_name).text = getString(R.string.app_name)

            // Each stat is filled only when it has a value. A blank duration, or zero calories or
            // heart rate, leaves that title and value with their layout contents.
            if (socialShareInfo.exerciseDuration.isNotBlank()) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_duration_title).text =
                    getString(R.string.duration).uppercase(Locale.getDefault())
                requireView().findViewById<AppCompatTextView>(R.id.tv_duration_value).text =
                    socialShareInfo.exerciseDuration
            }
            if (socialShareInfo.exerciseCalories != 0) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_calorie_title).text =
                    getString(com.seltafen.fitness.ui.R.string.calories).uppercase(Locale.getDefault())
                requireView().findViewById<AppCompatTextView>(R.id.tv_calorie_value).text =
                    socialShareInfo.exerciseCalories.toString()
            }
            if (socialShareInfo.exerciseHeartRate != 0) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_heart_rate_title).text =
                    getString(R.string.txt_max_bpm_caps)
                requireView().findViewById<AppCompatTextView>(R.id.tv_heart_rate_value).text =
                    socialShareInfo.exerciseHeartRate.toString()
            }
        }
    }

    /**
     * Saves only while no Uri is cached. The millisecond timestamp keeps file names distinct, and
     * a null result leaves imageUri null so the next tap tries again.
     */
    private fun saveBitmapToPublicDirectory(bitmap: Bitmap) {
        if (imageUri == null) {
            val stringFilename = "workout_${System.currentTimeMillis()}.jpg"
            imageUri = FileUtils.saveBitmapToExternalPublicStorage(requireContext(), bitmap, stringFilename, MIME_TYPE_JPEG)
        }
    }

    private fun setClickListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_done).setOnClickListener { moveToHome() }
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            AnalyticsUtils.logEvent(
                "share_progress_photo_retake_clicked",
                hashMapOf("plan_day" to AnalyticsUtils.getPlanDayDiff().toString() , "source" to "wo_summary","workout_id" to  AnalyticsUtils.getWorkoutId())
            )
            restartCameraFlow()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.btn_share).setOnClickListener {
            ClipBoardUtils.copyTextToClipboard(requireContext(), TRAINER_APP_LINK, "", true, getString(R.string.txt_link_copy_to_clipboard))
            val bitmapFromViewUri = requireView().findViewById<MaterialCardView>(R.id.cv_share_img).drawToBitmap()
            // The card is scaled to fit inside a 1080×1920 box with its proportions kept; see
            // resizeBitmapAspectRatio.
            val resizedBitmap = resizeBitmapAspectRatio(bitmapFromViewUri, 1080, 1920)
            saveBitmapToPublicDirectory(resizedBitmap)
            imageUri?.let { shareImage(it) }
            // Runs right after the share intent is launched, whatever the user then does. It
            // removes the original photo, not the saved card.
            deleteFile()
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_share_instagram).setOnClickListener {
            ClipBoardUtils.copyTextToClipboard(requireContext(), TRAINER_APP_LINK, "", true, getString(R.string.txt_link_copy_to_clipboard))
            val bitmapFromViewUri = requireView().findViewById<MaterialCardView>(R.id.cv_share_img).drawToBitmap()
            val resizedBitmap = resizeBitmapAspectRatio(bitmapFromViewUri, 1080, 1920)
            saveBitmapToPublicDirectory(resizedBitmap)
            // Without Instagram, this button behaves like the native share button.
            imageUri?.let {
                if (isInstagramAppInstalled) {
                    shareToInstagram(it)
                } else {
                    shareImage(it)
                }
            }
            deleteFile()
        }
    }

    private fun deleteFile() {
        socialShareInfo?.imagePath?.let {
            viewModel.deleteFile(it)
        }
    }

    private fun moveToHome() {
        val intent = Intent(activity, HomeActivity::class.java)
        // CLEAR_TOP brings an existing HomeActivity forward and removes activities above it in the
        // task, and the host activity is then finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        requireActivity().finish()
    }

    private fun restartCameraFlow() {
        // Does nothing without share info. Otherwise it finishes the host and relaunches the flow
        // with the same info.
        val currentSocialShareInfo = socialShareInfo ?: return
        requireActivity().apply {
            finish()
            startSocialShareActivity(currentSocialShareInfo)
        }
    }

    private fun shareImage(imageFileUri: Uri) {
        AnalyticsUtils.logEvent(
            "share_progress_shared",
            hashMapOf("plan_day" to AnalyticsUtils.getPlanDayDiff().toString() , "source" to "wo_summary","workout_id" to  AnalyticsUtils.getWorkoutId() ,"share_type" to "native" , "with_photo" to if (socialShareInfo?.imagePath == null) "false" else "true")
        )
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = MIME_TYPE_JPEG
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri)
        // The read grant lets the receiving app open the content Uri.
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(Intent.createChooser(shareIntent, getString(com.seltafen.fitness.ui.R.string.txt_share_image)))
    }

    private fun shareToInstagram(imageFileUri: Uri) {
        AnalyticsUtils.logEvent(
            "share_progress_shared",
            hashMapOf("plan_day" to AnalyticsUtils.getPlanDayDiff().toString() , "source" to "wo_summary","workout_id" to  AnalyticsUtils.getWorkoutId() ,"share_type" to "ig_story" , "with_photo" to if (socialShareInfo?.imagePath == null) "false" else "true")
        )
        val shareIntent = Intent(SHARE_ON_INSTAGRAM_STORY_ACTION)
        shareIntent.setDataAndType(imageFileUri, MIME_TYPE_JPEG)
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        requireActivity().apply {
            // Checking resolveActivity first avoids an ActivityNotFoundException when no app
            // handles the story action; a toast is shown instead.
            if (packageManager.resolveActivity(shareIntent, 0) != null) {
                startActivity(shareIntent)
            } else {
                showToast(getString(R.string.txt_no_application_found))
            }
        }
    }

    /**
     * Fits the bitmap inside maxWidth×maxHeight and may upscale. For example, a 900×1200 card has
     * ratio 0.75, and since 0.5625 is not greater than that, the result is 1080 wide and 1080/0.75
     * = 1440 high. A 600×1200 card has ratio 0.5, so the result is 1920×0.5 = 960 wide and 1920
     * high.
     */
    private fun resizeBitmapAspectRatio(originalBitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val aspectRatio = originalBitmap.width.toFloat() / originalBitmap.height.toFloat()
        var finalWidth: Int
        var finalHeight: Int
        if (maxWidth.toFloat() / maxHeight.toFloat() > aspectRatio) {
            finalWidth = (maxHeight.toFloat() * aspectRatio).toInt()
            finalHeight = maxHeight
        } else {
            finalWidth = maxWidth
            finalHeight = (maxWidth.toFloat() / aspectRatio).toInt()
        }
        return Bitmap.createScaledBitmap(originalBitmap, finalWidth, finalHeight, true)
    }

    companion object {
        /**
         * The supported way to create the fragment, since viewInitialization reads its data from
         * the "share_info" argument.
         */
        fun getInstance(socialShareInfo: SocialShareInfo): SocialShareFragment {
            return SocialShareFragment().apply {
                arguments = bundleOf("share_info" to socialShareInfo)
            }
        }
    }
}
