/*
 * Renders a ConnectedAppReminderCell as a row with a switch, using the same delegate pattern.
 * isForViewType claims the cell, onCreateViewHolder inflates item_connected_app_reminder, and bind
 * sets the switch from reminderEnabled. A toggle of the switch, or a tap anywhere on the parent
 * layout, reaches the callback with the bound cell.
 */
package com.seltafen.fitness.modules.profile.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.ConnectedAppReminderCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class ConnectedAppReminderDelegate(private val setOnCellClick: (ConnectedAppReminderCell) -> Unit) :
    AbsListItemAdapterDelegate<ConnectedAppReminderCell, Cell, ConnectedAppReminderDelegate.ConnectedAppViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): ConnectedAppViewHolder {
        return ConnectedAppViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_connected_app_reminder, parent, false), setOnCellClick
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ConnectedAppReminderCell
    }

    override fun onBindViewHolder(
        item: ConnectedAppReminderCell,
        holder: ConnectedAppViewHolder,
        payloads: MutableList<Any>,
    ) {
        holder.bind(item)
    }

    class ConnectedAppViewHolder(
        itemView: View,
        private val setOnCellClick: (ConnectedAppReminderCell) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ConnectedAppReminderCell) {
            // The listener from an earlier bind of this recycled holder is detached before the
            // checked state is set, so setting it does not fire that listener.
            itemView.findViewById<SwitchCompat>(R.id.swSwitch).setOnCheckedChangeListener(null)
            itemView.findViewById<SwitchCompat>(R.id.swSwitch).isChecked = item.reminderEnabled
            // The listener drops the new checked value and passes only the cell as it was bound,
            // so the receiver works out the new state itself.
            itemView.findViewById<SwitchCompat>(R.id.swSwitch)
                .setOnCheckedChangeListener { _, _ ->
                    setOnCellClick.invoke(item)
                }
            // A tap on the row goes through performClick, which toggles the switch and so fires
            // the checked-change listener, giving one callback per tap.
            itemView.findViewById<ConstraintLayout>(R.id.parentLayout).setOnClickListener {
                itemView.findViewById<SwitchCompat>(R.id.swSwitch).performClick()
            }
        }
    }
}
