/*
 * Shows each CidItemCell as an item_cid row with the trainer profile's name and a circular image,
 * and passes a tap on the row to the listener given to the delegate.
 */
package com.seltafen.fitness

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.onboarding.cell.CidItemCell
import com.seltafen.fitness.support.extension.loadCircularImage
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class CidItemDelegate(val onCellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<CidItemCell, Cell, CidItemDelegate.CidItemViewHolder>() {

    /**
     * Claims only CidItemCell items, so any other Cell type needs another registered delegate in
     * the same adapter.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CidItemCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CidItemViewHolder {
        // The parent is passed only for layout params, with attachToRoot false, because
        // RecyclerView attaches the row itself.
        return CidItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cid, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: CidItemCell,
        holder: CidItemViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class CidItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CidItemCell) {
            with(itemView) {
                // The profile is null if trainerWrap, trainer or profile is null, and then neither
                // the name nor the image view is set.
                val profile = item.trainerWrap?.trainer?.profile

                profile?.let {
                    findViewById<AppCompatTextView>(R.id.cidName).text = it.name
                    findViewById<AppCompatImageView>(R.id.imageCid).loadCircularImage(it.image)
                }

            }
            // The listener sits outside the profile check, so a row without a profile can still be
            // tapped; it is set again on every bind so it refers to the current item.
            itemView.setOnClickListener { onCellClickListener.onCellClick(item) }
        }
    }


}
