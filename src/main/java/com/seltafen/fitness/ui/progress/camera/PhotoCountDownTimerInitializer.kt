/*
 * Supplies the camera screen's countdown helper as a factory function. The helper is tied to the
 * tvTimerText view, has isTimerRunningNeeded turned off, and ends by capturing a photo.
 */
package com.seltafen.fitness.ui.progress.camera

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.helper.CountDownTimerHelper

/**
 * Builds the photo countdown on tvTimerText; when it finishes, it logs the capture event, takes
 * the picture, then hides the timer text.
 */
class PhotoCountDownTimerInitializer(private val activity: CameraActivity) : () -> CountDownTimerHelper {
    /**
     * Each invoke creates a new helper. The finish callback looks up tvTimerText again when it
     * fires, so it acts on the activity's current view and not on a stored reference.
     */
    override fun invoke(): CountDownTimerHelper {
        // The view is looked up each time, so this must run after the activity layout is set.
        return CountDownTimerHelper(
            activity.findViewById<AppCompatTextView>(R.id.tvTimerText),
            isTimerRunningNeeded = false,
            onFinishedListener = {
                activity.logSocialSharePhotoCaptureAnalyticEvent()
                activity.takePicture()
                activity.findViewById<AppCompatTextView>(R.id.tvTimerText).visibility = View.GONE
            })
    }
}
