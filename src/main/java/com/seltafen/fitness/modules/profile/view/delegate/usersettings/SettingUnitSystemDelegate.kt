/*
 * Shows SettingUnitSystemCell items in a RecyclerView list of mixed Cell types, using the
 * AdapterDelegates library. The delegate claims matching items and inflates a row whose holder
 * holds the click callback. Binding writes the cell's key and value into the row and installs the
 * tap handler again.
 */
package com.seltafen.fitness.modules.profile.view.delegate.usersettings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.modules.profile.cell.usersettings.SettingUnitSystemCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import kotlinx.android.synthetic.main.setting_unit_system.view.*

class SettingUnitSystemDelegate(
    private val onClick: (Cell) -> Unit
) : AbsListItemAdapterDelegate<SettingUnitSystemCell, Cell, SettingUnitSystemDelegate.SettingUnitSystemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): SettingUnitSystemViewHolder {
        return SettingUnitSystemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.setting_unit_system, parent, false), onClick
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        // Only SettingUnitSystemCell instances are claimed. Any other Cell is left to the other
        // delegates registered with the adapter.
        return (item is SettingUnitSystemCell)
    }

    override fun onBindViewHolder(
        item: SettingUnitSystemCell, holder: SettingUnitSystemViewHolder, payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind, including a partial one, rewrites both texts and
        // the listener.
        holder.bind(item.key, item.value)
    }

    class SettingUnitSystemViewHolder(itemView: View, private val clickListener: (Cell) -> Unit) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(key: String, value: String) {
            itemView.tvKey.text = key
            itemView.tvValue.text = value
            // The listener is replaced on each bind, so a recycled row reports the key and value
            // it currently shows.
            itemView.clCellItem.setOnClickListener {
                // The callback gets a new cell rebuilt from the bound strings, not the original
                // list item.
                clickListener.invoke(SettingUnitSystemCell(key, value))
            }
        }

    }
}
