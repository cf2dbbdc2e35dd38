/*
 * Shows IntroTitleCell items as header rows in the delegate-based adapter. isForViewType matches
 * on type, onCreateViewHolder inflates the title layout, and onBindViewHolder passes the item to
 * the holder. The holder sets the title, ties tvSeeAll's visibility to showSeeAll and reports
 * see-all taps through the listener given to the constructor.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.IntroTitleCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro_title.view.*

class IntroTitleDelegate(val onCellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<IntroTitleCell, Cell, IntroTitleDelegate.IntroTitleViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is IntroTitleCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroTitleViewHolder {
        return IntroTitleViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_intro_title, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: IntroTitleCell,
        holder: IntroTitleViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class IntroTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: IntroTitleCell) {
            with(itemView) {
                tvTitle.text = item.title
                Visibility(
                    item.showSeeAll,
                    tvSeeAll
                )
                // Set on every bind even when showSeeAll is false. Each bind replaces the previous
                // listener, so a recycled row reports the item it is currently showing.
                tvSeeAll.setOnClickListener {
                    onCellClickListener.onCellClick(item)
                }
            }
        }
    }
}
