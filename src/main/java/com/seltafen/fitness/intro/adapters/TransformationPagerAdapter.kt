/*
 * Pager adapter that gives one ImageItemFragment per UserProfileUrl, built from that entry's url.
 */
package com.seltafen.fitness.intro.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.intro.fragments.ImageItemFragment
import com.seltafen.repository.data.UserProfileUrl

class TransformationPagerAdapter(
    fragmentActivity: FragmentActivity,
    val images: List<UserProfileUrl>?
) : FragmentStateAdapter(fragmentActivity) {

    /**
     * A null list counts as zero pages, so the pager stays empty instead of failing.
     */
    override fun getItemCount(): Int {
        return images?.size ?: 0
    }

    override fun createFragment(position: Int): Fragment {
        // Both steps are null-safe: a missing list or an out-of-range position gives a null url,
        // which is passed on to the fragment.
        val image = images?.getOrNull(position)?.url
        return ImageItemFragment.instance(image)
    }
}
