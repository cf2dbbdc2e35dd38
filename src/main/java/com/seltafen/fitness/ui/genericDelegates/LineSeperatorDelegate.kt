/*
 * Draws a horizontal separator row for Cell items in a RecyclerView through an adapter delegate.
 * The delegate claims only LineSeperatorCell items, inflates line_seperator_layout and hands each
 * item to its view holder. On bind, the holder reads three margin flags and may inset the
 * seperator view by 15 pixels on the left, the right or both sides.
 */
package com.seltafen.fitness.ui.genericDelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.LineSeperatorCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class LineSeperatorDelegate : AbsListItemAdapterDelegate<LineSeperatorCell, Cell, LineSeperatorDelegate.LineSeperatorViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is LineSeperatorCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): LineSeperatorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.line_seperator_layout, parent, false)
        return LineSeperatorViewHolder(view)
    }

    override fun onBindViewHolder(item: LineSeperatorCell, holder: LineSeperatorViewHolder, payloads: MutableList<Any>) {
        return holder.bind(item)
    }

    class LineSeperatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: LineSeperatorCell) {
            // The LinearLayout.LayoutParams copy keeps the separator's width and height, and each
            // branch below sets all four margins itself.
            val layoutParams =
                LinearLayout.LayoutParams(itemView.findViewById<View>(R.id.seperator).layoutParams)
            if (item.marginLeft) {
                // setMargins takes raw pixels in left, top, right, bottom order and replaces all
                // four values, so a later check wins: with marginLeft and marginRight both true,
                // the result is 0, 0, 15, 0.
                layoutParams.setMargins(
                    15,
                    0,
                    0,
                    0
                )
                itemView.findViewById<View>(R.id.seperator).layoutParams = layoutParams
        }
        if (item.marginRight){
            layoutParams.setMargins(
                0,
                0,
                15,
                0
            )
            itemView.findViewById<View>(R.id.seperator).layoutParams = layoutParams
        }
        if (item.marginBoth) {
        layoutParams.setMargins(
            15,
            0,
            15,
            0
        )
        itemView.findViewById<View>(R.id.seperator).layoutParams = layoutParams
    }
    }
        }
}
