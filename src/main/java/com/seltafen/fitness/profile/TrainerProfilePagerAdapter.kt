/*
 * Supplies one TrainerImageFragment page per picture, and a null list gives zero pages.
 */
package com.seltafen.fitness.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.repository.data.TemplateItem

class TrainerProfilePagerAdapter(
    fragmentActivity: FragmentActivity, val items: List<TemplateItem>?
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun createFragment(position: Int): Fragment {
        // getOrNull passes a null url instead of throwing when the position is out of range.
        return TrainerImageFragment.instance(items?.getOrNull(position)?.url)
    }
}
