/*
 * Pager adapter that creates one CardioTimerFragment per cell; the cells only set the page count,
 * and each page learns just its position.
 */
package com.seltafen.fitness.ui.workout

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.seltafen.fitness.ui.cell.Cell

class CardioPagerAdapter(
    private var items: List<Cell>, fragment: Fragment,

    ) : FragmentStateAdapter(fragment) {


    /**
     * Replaces the whole list and redraws every page.
     */
    fun update(list: List<Cell>) {
        this.items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun createFragment(position: Int): Fragment {
        return CardioTimerFragment.instance(position = position)
    }
}
