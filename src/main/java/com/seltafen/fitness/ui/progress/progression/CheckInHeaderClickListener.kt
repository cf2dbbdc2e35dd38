/*
 * Starts the check-in photo capture from the progression header. When the card allows it, a click
 * saves the card's target tag on the fragment and launches CameraActivity for a result, with the
 * user's gender from the fragment's view model as the "gender" extra.
 */
package com.seltafen.fitness.ui.progress.progression

import android.content.Intent
import android.view.View
import com.seltafen.fitness.modules.checkin.models.CheckInHeaderModel
import com.seltafen.fitness.ui.checkin.view.CAMERA_REQUEST_CODE
import com.seltafen.fitness.ui.progress.camera.CameraActivity

/**
 * Click handler for the check-in header; it opens the camera only when the card is clickable.
 */
internal class CheckInHeaderClickListener internal constructor(
	private val checkInModel: CheckInHeaderModel,
	private val fragment: HomeProgressionFragment
) : View.OnClickListener {
	/**
	 * A card that is not clickable ignores the click entirely, so targetTag and any pending result
	 * are left unchanged.
	 */
	override fun onClick(v: View?) {
		if (checkInModel.checkInCard.clickable) {
			// Stores the card's target tag before the launch so the result handler for request 100
			// can read it.
			fragment.targetTag = checkInModel.checkInCard.targetTag
			// The result is delivered back to this fragment under CAMERA_REQUEST_CODE, and the
			// intent is built from the fragment's current activity.
			fragment.startActivityForResult(
				Intent(fragment.activity, CameraActivity::class.java).putExtra("gender",fragment.viewModel.getGender()),
				CAMERA_REQUEST_CODE
			)
		}
	}

}
