/*
 * Adapter delegate for UserInputSeparatorCell rows; the holder remembers the line's start margin
 * from the layout, and each bind picks that margin or zero from isLast.
 */
package com.seltafen.fitness.ui.genericDelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputSeparatorCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * Renders the line between two form inputs: inset from the start like the inputs' text, and
 * across the full width under the last input.
 */
class UserInputSeparatorDelegate :
    AbsListItemAdapterDelegate<UserInputSeparatorCell, Cell, UserInputSeparatorDelegate.UserInputSeparatorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): UserInputSeparatorViewHolder =
        UserInputSeparatorViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_user_input_separator, parent, false)
        )

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is UserInputSeparatorCell

    override fun onBindViewHolder(item: UserInputSeparatorCell, holder: UserInputSeparatorViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    class UserInputSeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once at holder creation, before any bind has changed it, so a row reused after
         * showing a last cell can return to the layout's inset.
         */
        private val defaultStartMargin =
            (itemView.findViewById<View>(R.id.separatorLine).layoutParams as MarginLayoutParams).marginStart

        fun bind(item: UserInputSeparatorCell) {
            val line = itemView.findViewById<View>(R.id.separatorLine)
            line.layoutParams = (line.layoutParams as MarginLayoutParams).apply {
                // Set on every bind since holders are recycled: with a layout margin of, say, 16
                // px, a last row gets 0 and the next normal row gets 16 again.
                marginStart = if (item.isLast) 0 else defaultStartMargin
            }
        }
    }
}
