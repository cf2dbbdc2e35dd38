/*
 * Shows the back-pose body outline for the progress camera through AbstractBodyFragment's initView
 * and updateView, using the back image view and the back photo LiveData. A view model flag toggles
 * the outline's visibility, and both system bars are painted black.
 */
package com.seltafen.fitness.ui.progress.camera

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.view.camera.fragment.AbstractBodyFragment
import com.seltafen.fitness.support.utils.Visibility

class BackBodyFragment : AbstractBodyFragment() {
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        initView(
            requireView().findViewById<AppCompatImageView>(R.id.backImage),
            R.drawable.men_back,
            viewModel.cameraBackPicUriLiveData,
            false
        )
        // Each new flag value shows or hides the back outline through controlBodyViewVisibility.
        viewModel.visibilityBodyGridLineInBackPositionCameraPreview.observe(this,
            Observer { isVisible: Boolean -> controlBodyViewVisibility(isVisible) }
        )
    }

    override fun updateView() {
        // Only the exact string "Female" picks the women drawable; any other gender value gets the
        // men one.
        updateView(
            requireView().findViewById<AppCompatImageView>(R.id.backImage),
            if (gender == "Female") R.drawable.women_back else R.drawable.men_back
        )
    }

    private fun controlBodyViewVisibility(isVisible: Boolean) {
        Visibility(isVisible, requireView().findViewById<AppCompatImageView>(R.id.backImage))
    }

    override fun navigationBarColor(): Int {
        return R.color.black
    }

    @ColorRes
    override fun statusBarColor(): Int {
        return R.color.black
    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.fragment_back_body
    }
}
