/*
 * Displays one image whose URL arrives through fragment arguments. The screen holds a reference to
 * the activity-shared intro view model. instance() packs the URL into a Bundle, so the value is
 * restored along with the fragment's arguments if the fragment is recreated. viewInitialization
 * reads the URL back, passes it through optimizedImageUrl and loads it with a large placeholder.
 */
package com.seltafen.fitness.intro.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.IntroViewModel
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ImageItemFragment : BaseFragment<IntroViewModel>() {

    override val viewModel: IntroViewModel by sharedViewModel()

    companion object {

        const val KEY_IMAGE_URL = "key_image_url"

        // A null URL is stored as is; the view then skips loading and the image view keeps
        // whatever the layout gives it.
        fun instance(imageUrl: String?): ImageItemFragment {
            return ImageItemFragment().apply {
                val bundle = Bundle()
                bundle.putString(KEY_IMAGE_URL, imageUrl)
                arguments = bundle
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_transformation_image
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Nothing loads when the arguments or the key are missing or null.
        arguments?.getString(KEY_IMAGE_URL)?.let {
            requireView().findViewById<AppCompatImageView>(R.id.imageIv)
                .loadImagePlaceHolder(optimizedImageUrl(it), R.drawable.ic_placeholder_big)
        }
    }


}
