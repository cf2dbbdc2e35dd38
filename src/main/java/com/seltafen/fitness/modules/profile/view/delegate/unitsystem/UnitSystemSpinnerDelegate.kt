/*
 * Adapter delegate for UnitSystemSpinnerCell rows. Each row shows the cell's key as a label and a
 * spinner over spinnerList, preselected at selectedItemPoistion. The clickListener given to the
 * constructor is passed to every view holder. Each spinner selection calls it with the chosen
 * string. Android spinners usually report their initial selection after layout, so the callback
 * can fire with the preset value without any user action.
 */
package com.seltafen.fitness.modules.profile.view.delegate.unitsystem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.unitsystem.UnitSystemSpinnerCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.unit_system_spinner_item.view.*

class UnitSystemSpinnerDelegate(private val clickListener: (String) -> Unit) :
    AbsListItemAdapterDelegate<UnitSystemSpinnerCell, Cell, UnitSystemSpinnerDelegate.UnitSystemSpinnerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): UnitSystemSpinnerViewHolder {
        return UnitSystemSpinnerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.unit_system_spinner_item, parent, false), clickListener
        )
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is UnitSystemSpinnerCell
    }

    override fun onBindViewHolder(
        item: UnitSystemSpinnerCell,
        holder: UnitSystemSpinnerViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class UnitSystemSpinnerViewHolder(
        itemView: View,
        private val clickListener: (String) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: UnitSystemSpinnerCell) = with(itemView) {

            // A new adapter is built on each bind from the cell's own list. Recycled holders
            // therefore never keep another cell's options.
            val spinnerAdapter =
                ArrayAdapter<String>(context, R.layout.spinner_item, item.spinnerList)
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            tvSpinner.text = item.key
            spinnerValue.adapter = spinnerAdapter
            // The index must lie within spinnerList. It is applied before the listener below is
            // attached.
            spinnerValue.setSelection(item.selectedItemPoistion)
            // Replaces any listener left from an earlier bind, so selections always report against
            // the cell bound now.
            spinnerValue.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The adapter was built from this same list, so position maps to it directly.
                    // With spinnerList ["Metric", "Imperial"], position 1 passes "Imperial".
                    clickListener(item.spinnerList[position])
                }

                // Clearing the selection is ignored, so the listener only ever receives a concrete
                // string.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }
        }
    }

}
