/*
 * Shows a set of check-in photos as swipeable full-screen pages, one child page per photo, with a
 * header holding back and download buttons plus week and date labels. viewInitialization reads the
 * ProgressFragmentBundle argument first, then fills the header and builds the pager, because both
 * depend on the fields that reading sets. HomeActivity.currentChildPosition is the shared state
 * across the class: it picks the opening page, is rewritten on every swipe, and is used to find
 * the visible child for the shared-element callback and for downloads. The enter transition is
 * postponed here and resumed by the child page once its image loads or fails.
 */
package com.seltafen.fitness.ui.checkin.view

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import androidx.viewpager.widget.ViewPager
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.models.PhotoModel
import com.seltafen.fitness.modules.checkin.models.ProgressFragmentBundle
import com.seltafen.fitness.modules.checkin.view.AbstractCheckInPagerFragment
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.adapter.FitnessViewPager
import com.seltafen.fitness.ui.progress.adapter.ProgressFragmentPagerAdapter
import com.github.chrisbanes.photoview.PhotoView

class CheckInPagerFragment : AbstractCheckInPagerFragment(), FragmentNavigation,
    View.OnClickListener {
    private lateinit var pagerAdapter: ProgressFragmentPagerAdapter
    private var imagesList: MutableList<PhotoModel> = mutableListOf()
    private var week = ""
    private var date = ""

    /**
     * Points the incoming shared element at the PhotoView of the page at the shared current
     * position, so the animation lands on the photo actually shown.
     */
    private val mCallback: SharedElementCallback = object : SharedElementCallback() {
        override fun onMapSharedElements(
            names: MutableList<String>,
            sharedElements: MutableMap<String, View>
        ) {
            val currentFragment = pagerAdapter.instantiateItem(
                requireView().findViewById(R.id.viewpager), HomeActivity.currentChildPosition
            ) as Fragment
            // If that page has no view yet, the map is left as the framework supplied it.
            val view = currentFragment.view ?: return
            // Only the first transition name is remapped, so names must hold at least one entry.
            sharedElements[names[0]] = view.findViewById<PhotoView>(R.id.iv_progress_single)
        }
    }


    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        getBundleArguments()
        initHeaderView()
        setViewPager()
        // The transition stays held after postponeEnterTransition until a child calls
        // startPostponedEnterTransition on this fragment from its image-load listener; the shared
        // move takes 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setEnterSharedElementCallback(mCallback)
            this.sharedElementEnterTransition =
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.image_shared_element_transition)
                    .apply { duration = 200 }
            postponeEnterTransition()
        }

    }

    private fun initHeaderView() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_download).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_week).text = week
        requireView().findViewById<AppCompatTextView>(R.id.tv_date).text = date
    }

    private fun setViewPager() {
        // imagesList must already be filled by getBundleArguments; an empty list gives a pager
        // with no pages.
        pagerAdapter = ProgressFragmentPagerAdapter(imagesList, childFragmentManager)
        requireView().findViewById<FitnessViewPager>(R.id.viewpager).adapter = pagerAdapter
        // Opens on the stored position, and the listener below keeps it in step with swipes so
        // later lookups by position hit the visible page.
        requireView().findViewById<FitnessViewPager>(R.id.viewpager).currentItem =
            HomeActivity.currentChildPosition
        requireView().findViewById<FitnessViewPager>(R.id.viewpager).addOnPageChangeListener(
            object :
                ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    HomeActivity.currentChildPosition = position
                }
            })
    }

    /**
     * With no arguments or no parcel under the key, the list stays empty and week and date stay
     * "".
     */
    private fun getBundleArguments() {
        arguments?.let {
            val bundlePojo = requireArguments().getParcelable<ProgressFragmentBundle>(
                "bundleProgressActivity"
            )
            bundlePojo?.let { bundle ->
                imagesList = bundle.imagesList.toMutableList()
                week = bundle.week ?: ""
                date = bundle.date ?: ""
            }
        }
    }

    /**
     * Back hands off to the activity; download asks the adapter for the page at the current
     * position and expects it to be a CheckInSingleImageFragment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.phytgurl.app.R.id.iv_back -> {
                activity?.onBackPressed()
            }

            com.phytgurl.app.R.id.iv_download -> {
                val currentFragment = pagerAdapter.instantiateItem(
                    requireView().findViewById(R.id.viewpager), HomeActivity.currentChildPosition
                ) as CheckInSingleImageFragment
                currentFragment.downloadImage()
            }

        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_progress_image
    }

    override fun navigationBarColor(): Int {
        return R.color.black
    }

    override fun statusBarColor(): Int {
        return R.color.black
    }


    companion object {
        /**
         * Stores the bundle under the same key getBundleArguments reads.
         */
        fun newInstance(bundleArgs: ProgressFragmentBundle): CheckInPagerFragment {
            val fragment = CheckInPagerFragment()
            val args = Bundle().apply {
                putParcelable(
                    "bundleProgressActivity",
                    bundleArgs
                )
            }
            fragment.arguments = args
            return fragment
        }
    }
}
