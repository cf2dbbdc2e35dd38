/*
 * Reacts to the check-in validation result by sending the compressed images, keyed by image type,
 * to the fragment's upload use case and then closing the activity.
 */
package com.seltafen.fitness.ui.checkin.view

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.ProgressImageType
import java.util.EnumMap

/**
 * Built with the compressed image map already prepared, so a true emission uploads whatever values
 * the map holds at that moment.
 */
internal class CheckInValidatedObserver(
    private val compressedImagesMap: EnumMap<ProgressImageType, String>,
    private val fragment: AddCheckInFragment,
    private val uuid:String
) : Observer<Boolean> {
    /**
     * Only a true emission starts the upload and closes the activity; false leaves the screen open
     * and uploads nothing.
     */
    override fun onChanged(t: Boolean) {
        if (t) {
            val compressedImages: EnumMap<ProgressImageType, String> =
                compressedImagesMap
            // The upload is started before closing, so the use case must not depend on the
            // fragment staying alive.
            fragment. uploadCheckInImagesUseCase.execute(compressedImages)
            fragment.closeActivity()
        }
    }
}
