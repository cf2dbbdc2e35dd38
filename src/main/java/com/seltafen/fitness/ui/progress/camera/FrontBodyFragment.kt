/*
 * Shows the front-pose body outline for the progress camera by handing AbstractBodyFragment the
 * front image view, the men front drawable and the front photo LiveData, and swaps to the
 * gender-matching drawable on updateView.
 */
package com.seltafen.fitness.ui.progress.camera

import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.view.camera.fragment.AbstractBodyFragment

class FrontBodyFragment : AbstractBodyFragment() {
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        initView(
            requireView().findViewById<AppCompatImageView>(R.id.frontImage),
            R.drawable.men_front,
            viewModel.cameraFrontPicUriLiveData,
            true
        )
    }

    override fun updateView() {
        // Only "Female" selects women_front; every other value keeps men_front.
        updateView(
            requireView().findViewById<AppCompatImageView>(R.id.frontImage),
            if (gender == "Female") R.drawable.women_front else R.drawable.men_front
        )
    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.fragment_front_body
    }
}
