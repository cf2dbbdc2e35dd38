/*
 * Binds CheckInCell items in the home list by copying the title and subtitle of the cell's
 * CheckInModel into two text views. It takes no callbacks and sets no click listeners. Payloads
 * are ignored, so a partial or full bind both rewrite both texts.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.CheckInCell
import com.seltafen.fitness.modules.home.model.CheckInModel
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class CheckInDelegate :
    AbsListItemAdapterDelegate<CheckInCell, Cell, CheckInDelegate.CheckInDelegateViewHolder>() {
    /**
     * Claims CheckInCell items only, and other cells go to the other delegates registered in the
     * same adapter.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CheckInCell
    }

    override fun onBindViewHolder(
        item: CheckInCell,
        holder: CheckInDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item.modelResponse)
    }

    override fun onCreateViewHolder(parent: ViewGroup): CheckInDelegateViewHolder {
        return CheckInDelegateViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.checkin_delegate, parent, false)
        )
    }

    class CheckInDelegateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both text fields are assigned on every bind, so a recycled row never keeps text from a
         * cell it showed before.
         */
        fun bind(item: CheckInModel) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_check_in).apply {
                text = item.title
            }
            itemView.findViewById<AppCompatTextView>(R.id.checkinDetailText).apply {
                text = item.subTitle
            }
        }
    }
}
