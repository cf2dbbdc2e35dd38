/*
 * Renders a PlanBulletInfoCell as a titled list whose points are inflated as child rows when it is
 * bound. The adapter routes the cell here through isForViewType, onCreateViewHolder inflates the
 * outer container once per holder, and onBindViewHolder hands the item to the holder, which
 * rebuilds all rows on every bind.
 */
package com.seltafen.fitness.modules.purchase.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.purchase.cell.PlanBulletInfoCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_pack_bullet_info.view.*
import kotlinx.android.synthetic.main.cell_pack_bullet_textview.view.*

class PlanDetailBulletDelegate : AbsListItemAdapterDelegate<PlanBulletInfoCell, Cell,
    PlanDetailBulletDelegate.PackBulletViewHolder>() {
  override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
    return item is PlanBulletInfoCell
  }

  override fun onCreateViewHolder(parent: ViewGroup): PackBulletViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.cell_pack_bullet_info, parent, false)
    return PackBulletViewHolder(view)
  }

  override fun onBindViewHolder(item: PlanBulletInfoCell, holder: PackBulletViewHolder,
      payloads: MutableList<Any>) {
    holder.bind(item)
  }

  inner class PackBulletViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: PlanBulletInfoCell) {
      itemView.run {
        tvTitle.text = item.title
        // Holders are recycled, so old rows are cleared first; otherwise points from a previously
        // bound cell would remain and the new ones would be appended after them.
        points_container.removeAllViews()
        item.pointsList.forEach {
          // isBullet is read once per point but belongs to the cell, so all points of one cell use
          // the same row layout: bullet rows when true, checked rows otherwise.
          if (item.isBullet) {
            val childView = LayoutInflater.from(context)
                .inflate(R.layout.cell_pack_bullet_textview, points_container, false)
            childView.tvSubTitle.text = it
            points_container.addView(childView)
          } else {
            val childView = LayoutInflater.from(context).inflate(R.layout.cell_pack_checked_textview,
                points_container, false)
            childView.tvSubTitle.text = it
            points_container.addView(childView)
          }
        }
      }

    }
  }

}
