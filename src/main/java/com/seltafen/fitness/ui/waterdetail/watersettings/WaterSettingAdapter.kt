/*
 * Feeds a list of Cell items to a RecyclerView and renders them through the single
 * AddWaterDelegate registered at construction.
 */
package com.seltafen.fitness.ui.waterdetail.watersettings

import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import unnamed.AddWaterDelegate

class WaterSettingAdapter : ListDelegationAdapter<List<Cell>>() {
  init {
    delegatesManager.addDelegate(AddWaterDelegate())
  }

  /**
   * Method to set the single glass items
   */
  fun setData(addWaterList: List<Cell>) {
    items = addWaterList
    // Redraws the whole list with no diffing.
    notifyDataSetChanged()
  }
}
