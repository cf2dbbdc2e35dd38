/*
 * Shows one of three walkthrough pages, filling an image, a title and a subtitle chosen by the
 * index that newInstance stores in the fragment arguments. Only setupView reads that index, and it
 * runs once per view creation from viewInitialization, so a page's content is fixed when its view
 * is built.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.WalkThroughViewModel
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class WalkThroughFragment : BaseFragment<WalkThroughViewModel>() {
    /**
     * Koin's viewModel delegate resolves the WalkThroughViewModel lazily on first access, scoped
     * to this fragment.
     */
    override val viewModel: WalkThroughViewModel by viewModel()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
    }

    private fun setupView() {
        // If the arguments are missing the index is null, and any index other than 0, 1 or 2
        // matches no branch, leaving the layout's own image and text in place.
        when (arguments?.getInt("currentFragmentIndex", 0)) {
            0 -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivWalkThroughImage)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_walk_through_1))
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
                    getString(R.string.walk_through_title_1)
                requireView().findViewById<AppCompatTextView>(R.id.tvSubTitle).text =
                    getString(R.string.walk_through_sub_title_1)
            }

            1 -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivWalkThroughImage)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_walk_through_2))
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
                    getString(R.string.walk_through_title_2)
                requireView().findViewById<AppCompatTextView>(R.id.tvSubTitle).text =
                    getString(R.string.walk_through_sub_title_2)
            }

            2 -> {
                requireView().findViewById<AppCompatImageView>(R.id.ivWalkThroughImage)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_walk_through_3))
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
                    getString(R.string.walk_through_title_3)
                requireView().findViewById<AppCompatTextView>(R.id.tvSubTitle).text =
                    getString(R.string.walk_through_sub_title_3)
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_walk_through

    companion object {
        fun newInstance(currentFragmentIndex: Int): WalkThroughFragment {
            val fragment = WalkThroughFragment()
            val bundle = Bundle()
            bundle.putInt("currentFragmentIndex", currentFragmentIndex)
            // Keeping the index in the arguments lets a recreated fragment show the same page.
            fragment.arguments = bundle
            return fragment
        }
    }
}
