/*
 * Pages through before-and-after photo comparisons, one ComparisonPhotoFragment per image index
 * that has a photo on at least one side. getCount rebuilds the position-to-index map each time it
 * is called, and getItem reads that map, so getItem depends on the count already having been
 * taken. Only the current page is resumed.
 */
package com.seltafen.fitness.ui.checkin.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.seltafen.fitness.modules.checkin.models.ComparePhotosModel
import com.seltafen.fitness.ui.progress.comparison.ComparisonPhotoFragment

class PhotoComparisonPagerAdapter(
    private val source: Int, fragmentManager: FragmentManager,
    private var hashMap: HashMap<String, ComparePhotosModel>
) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var size: Int = 0
    private val indexMapping: HashMap<Int, Int> = HashMap()

    override fun getItem(position: Int): Fragment {
        // The lookup throws if position was never mapped. Old entries are left in place but are
        // not read, because the pager asks only for positions below the count.
        val index = indexMapping[position]!!
        // Each fragment gets the original image index, not the pager position, and it gets the
        // whole map so it can find both sides.
        return ComparisonPhotoFragment.newInstance(index, source, hashMap)
    }

    override fun getCount(): Int {
        return getSize()
    }

    // Maps pager positions to image indices, skipping indices with no photo on either side
    fun getSize(): Int {
        size = 0
        // The "before" list sets how far the loop goes, so "after" images past its end never get a
        // page. If "before" is missing, the count is 0.
        val firstLinkSize = hashMap["before"]?.imageList?.size ?: 0
        for (index in 0 until firstLinkSize) {
            if (hashMap["before"]?.imageList?.getOrNull(index)?.photoData == null &&
                hashMap["after"]?.imageList?.getOrNull(index)?.photoData == null
            ) {
                continue
            }
            // Example: "before" holds 3 images and index 1 has no photo on either side, so the map
            // becomes {0→0, 1→2} and the count is 2.
            indexMapping[size] = index
            size++
        }
        return size
    }
}
