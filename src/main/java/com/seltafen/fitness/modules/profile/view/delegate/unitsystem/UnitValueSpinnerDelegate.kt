/*
 * Adapter delegate for UnitValueSpinnerCell rows, whose spinnerList holds string pairs. Each bind
 * sets the key label and then picks one of two layouts. A one-entry list shows plain text. Any
 * other size shows a spinner of each pair's first string. In both cases the constructor's
 * clickListener receives the chosen Pair together with the cell. In the single-entry case that
 * call happens directly on every bind, with no user action.
 */
package com.seltafen.fitness.modules.profile.view.delegate.unitsystem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.unitsystem.UnitValueSpinnerCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.unit_value_spinner_item.view.*

class UnitValueSpinnerDelegate(private val clickListener: (Pair<String, String>, UnitValueSpinnerCell) -> Unit) :
    AbsListItemAdapterDelegate<UnitValueSpinnerCell, Cell, UnitValueSpinnerDelegate.UnitValueSpinnerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): UnitValueSpinnerViewHolder {
        return UnitValueSpinnerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.unit_value_spinner_item, parent, false), clickListener
        )
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is UnitValueSpinnerCell
    }

    override fun onBindViewHolder(
        item: UnitValueSpinnerCell,
        holder: UnitValueSpinnerViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class UnitValueSpinnerViewHolder(
        itemView: View,
        private val clickListener: (Pair<String, String>, UnitValueSpinnerCell) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: UnitValueSpinnerCell) = with(itemView) {
            tvSpinner.text = item.key
            // Only a size of exactly one takes the text path. An empty list goes to the spinner
            // path and gets an empty adapter.
            if (item.spinnerList.size == 1)
                setSingleView(item)
            else
                setSpinnerView(item)
        }

        /**
         * Reports the only entry as selected on every bind, so the listener may see the same pair
         * many times as the row scrolls back into view.
         */
        private fun setSingleView(item: UnitValueSpinnerCell) = with(itemView) {
            singleValue.visibility = View.VISIBLE
            spinnerValue.visibility = View.GONE
            // Only the pair's first string is shown. The whole pair, including second, goes to the
            // listener.
            singleValue.text = item.spinnerList[0].first
            clickListener(item.spinnerList[0], item)
        }

        private fun setSpinnerView(item: UnitValueSpinnerCell) = with(itemView) {
            // The display list keeps spinnerList's order, so spinner positions index the original
            // pairs.
            val list = item.spinnerList.map { it.first }
            val spinnerAdapter =
                ArrayAdapter<String>(context, R.layout.spinner_value_item, list)
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            // Both views get an explicit visibility because a recycled holder may last have shown
            // the other layout.
            singleValue.visibility = View.GONE
            spinnerValue.visibility = View.VISIBLE
            spinnerValue.adapter = spinnerAdapter
            // Must be a valid index into spinnerList. It is set before the new listener is
            // attached.
            spinnerValue.setSelection(item.selectedItemPosition)
            spinnerValue.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // For spinnerList [("kg", "x"), ("lb", "y")], choosing position 1 passes
                    // ("lb", "y") together with this cell.
                    clickListener(item.spinnerList[position], item)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }
        }
    }

}
