/*
 * Feeds a ViewPager2 one ImageItemFragment per TemplateMedia in images, built from that item's
 * url; the page count comes from the list given at construction.
 */
package com.seltafen.fitness.intro.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.intro.fragments.ImageItemFragment
import com.seltafen.repository.data.TemplateMedia

class BannerPagerAdapter(fragmentActivity: FragmentActivity, val images: List<TemplateMedia>) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
       return images.size
    }

    override fun createFragment(position: Int): Fragment {
        // getOrNull keeps an out-of-range position from throwing, and the fragment then receives a
        // null url.
        val image = images.getOrNull(position)

        return ImageItemFragment.instance(image?.url)
    }
}
