/*
 * Shows a PlanHeaderImageCell as a banner image with a back button, using the cell_pack_pic_banner
 * layout. The delegate is built with an onBackClicked callback, and each bound holder's back
 * button invokes it. The adapter routes cells here via isForViewType, inflates one view per
 * holder, and onBindViewHolder hands the item to the holder's bind.
 */
package com.seltafen.fitness.modules.purchase.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.purchase.cell.PlanHeaderImageCell
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_pack_pic_banner.view.*

class PlanDetailHeaderImageDelegate(
  val onBackClicked: () -> Unit
) : AbsListItemAdapterDelegate<PlanHeaderImageCell, Cell,
    PlanDetailHeaderImageDelegate.HeaderImageViewHolder>() {
  override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
    return item is PlanHeaderImageCell
  }

  override fun onCreateViewHolder(parent: ViewGroup): HeaderImageViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.cell_pack_pic_banner, parent, false)
    return HeaderImageViewHolder(view)
  }

  override fun onBindViewHolder(
    item: PlanHeaderImageCell, holder: HeaderImageViewHolder,
    payloads: MutableList<Any>
  ) {
    holder.bind(item)
  }

  inner class HeaderImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: PlanHeaderImageCell) {
      itemView.run {
        ivBanner.loadImage(
          item.imageUrl
        )
        // The listener is set again on every bind, replacing the previous one, and ignores the
        // item, so every banner triggers the same callback.
        ivBack.setOnClickListener {
          onBackClicked()
        }
      }
    }
  }
}
