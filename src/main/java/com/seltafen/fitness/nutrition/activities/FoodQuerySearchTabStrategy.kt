/*
 * Labels the tabs that TabLayoutMediator creates, and is called once per tab with its position;
 * the labels are fixed strings rather than string resources.
 */
package com.seltafen.fitness.nutrition.activities

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

internal object FoodQuerySearchTabStrategy :
    TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Only positions 0 and 1 get labels; any further tab keeps its default empty text.
        when (position) {
            0 -> tab.text = "Recommended"
            1 -> tab.text = "All Foods"
        }
    }
}
