/*
 * A pager that shows one single-image fragment per photo, in list order. Only the current page is
 * resumed, and the page count follows the size of the list it was given.
 */
package com.seltafen.fitness.ui.progress.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.seltafen.fitness.modules.checkin.models.PhotoModel
import com.seltafen.fitness.ui.checkin.view.CheckInSingleImageFragment

class ProgressFragmentPagerAdapter(
    private val progressImages: List<PhotoModel>,
    fragmentManager: FragmentManager
) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment =
        CheckInSingleImageFragment.newInstance(progressImages[position])

    override fun getCount(): Int = progressImages.size
}
