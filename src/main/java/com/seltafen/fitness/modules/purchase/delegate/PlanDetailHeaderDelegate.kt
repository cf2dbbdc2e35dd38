/*
 * Shows a PlanHeaderInfoCell's pack name and description in the cell_pack_header layout. The
 * adapter routes cells here through isForViewType and creates one holder per inflated header view.
 * onBindViewHolder passes each item to the holder's bind, which overwrites both text fields, so a
 * recycled holder keeps no stale text.
 */
package com.seltafen.fitness.modules.purchase.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.purchase.cell.PlanHeaderInfoCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_pack_header.view.*

class PlanDetailHeaderDelegate : AbsListItemAdapterDelegate<PlanHeaderInfoCell, Cell,
    PlanDetailHeaderDelegate.HeaderInfoViewHolder>() {
  override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
    return item is PlanHeaderInfoCell
  }

  override fun onCreateViewHolder(parent: ViewGroup): HeaderInfoViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.cell_pack_header, parent, false)
    return HeaderInfoViewHolder(view)
  }

  override fun onBindViewHolder(item: PlanHeaderInfoCell, holder: HeaderInfoViewHolder,
      payloads: MutableList<Any>) {
    holder.bind(item)
  }

  inner class HeaderInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: PlanHeaderInfoCell) {
      itemView.run {
        tvPackName.text = item.packName
        tvPackInfo.text = item.packDescription
      }
    }
  }
}
