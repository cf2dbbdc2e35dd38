/*
 * Groups the crop request constants, the options parcelled into the launching intent, a builder
 * that fills them, and the parcelable result read back by the caller; the builder and the result
 * are the two ends of one round trip through CropImageActivity.
 */
package com.seltafen.fitness.ui.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Picks an image and crops it: [activity] builds the request, [ActivityBuilder.start] opens
 * [CropImageActivity] for result [CROP_IMAGE_ACTIVITY_REQUEST_CODE], and [getActivityResult] reads
 * the cropped file's uri (or the error, with result code [CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE]).
 */
object CropImage {
    /**
     * Request code the caller must match in its own onActivityResult before calling
     * getActivityResult.
     */
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    /**
     * Result code set instead of RESULT_OK when cropping threw; the result extra then carries the
     * exception.
     */
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    const val CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS"
    const val CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT"

    fun activity(): ActivityBuilder = ActivityBuilder()

    /**
     * Null when no intent came back, as on a cancelled pick.
     */
    fun getActivityResult(data: Intent?): ActivityResult? =
        data?.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT)

    @Parcelize
    data class CropImageOptions(
        var guidelines: CropImageView.Guidelines = CropImageView.Guidelines.ON_TOUCH,
        var allowCounterRotation: Boolean = false,
        var allowFlipping: Boolean = true,
        var allowRotation: Boolean = true,
        var aspectRatioX: Int = 1,
        var aspectRatioY: Int = 1,
        var fixAspectRatio: Boolean = false,
        var outputRequestWidth: Int = 0,
        var outputRequestHeight: Int = 0
    ) : Parcelable

    class ActivityBuilder internal constructor() {
        private val options = CropImageOptions()

        fun setGuidelines(guidelines: CropImageView.Guidelines) = apply { options.guidelines = guidelines }
        fun setAllowCounterRotation(allow: Boolean) = apply { options.allowCounterRotation = allow }
        fun setAllowFlipping(allow: Boolean) = apply { options.allowFlipping = allow }
        fun setAllowRotation(allow: Boolean) = apply { options.allowRotation = allow }
        /**
         * Giving a ratio also turns on fixAspectRatio, so a call to setFixAspectRatio(false) must
         * come after it to undo that.
         */
        fun setAspectRatio(x: Int, y: Int) = apply {
            options.aspectRatioX = x
            options.aspectRatioY = y
            options.fixAspectRatio = true
        }
        fun setFixAspectRatio(fix: Boolean) = apply { options.fixAspectRatio = fix }
        /**
         * The activity scales only when both values are above zero, and only down; 0 keeps the
         * cropped size.
         */
        fun setRequestedSize(width: Int, height: Int) = apply {
            options.outputRequestWidth = width
            options.outputRequestHeight = height
        }

        fun getIntent(context: Context): Intent =
            Intent(context, CropImageActivity::class.java).putExtra(CROP_IMAGE_EXTRA_OPTIONS, options)

        fun start(activity: Activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    /** [uri] is the cropped image file; [error] is set instead when cropping failed. */
    @Parcelize
    data class ActivityResult(val uri: Uri?, val error: Exception?) : Parcelable
}
