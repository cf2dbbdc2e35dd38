/*
 * Feeds a ViewPager2 with one page per cell, using an exercise page for exercise cells and a rest
 * page for every other cell. Each item ID combines the position and the cell kind. Because of
 * this, a page whose cell kind changes after update() gets a new fragment instead of reusing the
 * old one.
 */
package com.seltafen.fitness.ui.workout

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.seltafen.fitness.ui.cell.Cell

class WorkoutPagerAdapter(
    private var items: List<Cell>,
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    fun update(list: List<Cell>) {
        this.items = list
        // The whole list is swapped in and every page is rebound. IDs are then checked again
        // against the new list.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun createFragment(position: Int): Fragment {
        return when (val cell = items[position]) {
            is ExerciseCell -> ASExerciseFragment.instance(position)
            is RestCell -> RestFragment.instance(position)
            else -> RestFragment.instance(position)
        }
    }

    override fun getItemId(position: Int): Long {
        // The ID is twice the position plus 0 for exercise or 1 for anything else. For example,
        // position 3 gives 6 for an exercise and 7 otherwise.
        val typeCode = if (items[position] is ExerciseCell) 0L else 1L
        return position * 2L + typeCode
    }

    override fun containsItem(itemId: Long): Boolean {
        val position = (itemId / 2).toInt()
        // To decode, halve the ID and re-encode it. For example, 7 maps back to position 3, and it
        // stays valid only while that position still holds a non-exercise cell.
        return itemId >= 0 && position in items.indices && getItemId(position) == itemId
    }

}
