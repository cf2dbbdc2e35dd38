/*
 * Shows a labelled on/off switch row for SwitchCell items in a RecyclerView and reports toggles to
 * a callback. The delegate passes its onClick lambda to every holder it creates, so all rows share
 * one callback. Binding sets the label from key, shows or hides the bottom border, and matches the
 * switch to switchState before it starts listening for changes.
 */
package com.seltafen.fitness.ui.genericDelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.SwitchCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class SwitchCellDelegate(private val onClick: (Boolean) -> Unit) :
    AbsListItemAdapterDelegate<SwitchCell, Cell, SwitchCellDelegate.SwitchDelegateViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is SwitchCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): SwitchDelegateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_switch, parent, false)
        return SwitchDelegateViewHolder(view, onClick)
    }

    override fun onBindViewHolder(
        item: SwitchCell,
        holder: SwitchDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class SwitchDelegateViewHolder(
        itemView: View,
        private val clickListener: (Boolean) -> Unit
    ) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: SwitchCell) {
            itemView.findViewById<AppCompatTextView>(R.id.tvKey).text = item.key
            // INVISIBLE, unlike GONE, keeps the border's space in the layout whether or not it is
            // drawn.
            if (item.border)
                itemView.findViewById<View>(R.id.bottomBorder).visibility = View.VISIBLE
            else
                itemView.findViewById<View>(R.id.bottomBorder).visibility = View.INVISIBLE
            itemView.findViewById<SwitchCompat>(R.id.swSwitch).setOnCheckedChangeListener(null)
            itemView.findViewById<SwitchCompat>(R.id.swSwitch).isChecked = item.switchState
            // The listener is attached after isChecked is set, so binding does not fire the
            // callback with this cell's state; a listener left from an earlier bind is cleared
            // first, so it does not fire either.
            itemView.findViewById<SwitchCompat>(R.id.swSwitch).setOnCheckedChangeListener { _, isChecked ->
                if (isChecked)
                    // The callback receives only the new checked state and no cell or position, so
                    // it cannot tell by itself which row was toggled.
                    clickListener(true)
                else clickListener(false)
            }
        }
    }
}
