/*
 * Shows the side-pose body outline for the progress camera by handing AbstractBodyFragment the
 * side image view, the men side drawable and the side photo LiveData, and swaps to the
 * gender-matching drawable on updateView.
 */
package com.seltafen.fitness.ui.progress.camera

import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.view.camera.fragment.AbstractBodyFragment

class SideBodyFragment : AbstractBodyFragment() {
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        initView(
            requireView().findViewById<AppCompatImageView>(R.id.sideImage),
            R.drawable.men_side,
            viewModel.cameraSidePicUriLiveData,
            false
        )
    }

    override fun updateView() {
        // A gender other than exactly "Female" falls back to men_side.
        updateView(
            requireView().findViewById<AppCompatImageView>(R.id.sideImage),
            if (gender == "Female") R.drawable.women_side else R.drawable.men_side
        )
    }

    @LayoutRes
    override fun getLayoutRes(): Int {
        return R.layout.fragment_side_body
    }
}
