/*
 * Shows one trainer image whose URL arrives in the fragment arguments. The fragment is built
 * through instance, and it shares TrainerProfileViewModel with its activity rather than keeping
 * its own copy.
 */
package com.seltafen.fitness.profile

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TrainerImageFragment : BaseFragment<TrainerProfileViewModel>() {

    /**
     * With sharedViewModel, every fragment under the same activity gets the same instance.
     */
    private val trainerViewModel: TrainerProfileViewModel by sharedViewModel()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_trainer_image
    }

    override val viewModel: TrainerProfileViewModel
        get() = trainerViewModel

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        // If the URL is missing or null, nothing is loaded and the image view keeps whatever its
        // layout sets.
        arguments?.getString(KEY_IMAGE_URL)?.let {
            val imageView = requireView().findViewById<AppCompatImageView>(R.id.imageIv)
            // The URL goes through optimizedImageUrl before loading, with the large placeholder
            // shown until the image arrives.
            imageView.loadImagePlaceHolder(it.optimizedImageUrl(), R.drawable.ic_placeholder_big)
        }

    }

    companion object {
        const val KEY_IMAGE_URL = "key_image_url"

        /**
         * Use this factory so the URL lands in the arguments, which the platform restores when it
         * re-creates the fragment.
         */
        fun instance(url: String?): TrainerImageFragment {
            val fragment = TrainerImageFragment()
            val bundle = Bundle()
            bundle.putString(KEY_IMAGE_URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }
}
