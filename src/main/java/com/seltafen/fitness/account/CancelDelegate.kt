/*
 * Shows the cancel row of a Cell list and reports taps on its cancel text to the listener passed
 * in. The delegate is chosen for CancelCell items, inflates item_cancel and wires the click in
 * bind.
 */
package com.seltafen.fitness.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.cell.CancelCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class CancelDelegate(val onCellClickListner: OnCellClickListner) :
    AbsListItemAdapterDelegate<CancelCell, Cell, CancelDelegate.CancelViewHolder>() {


    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is CancelCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CancelViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_cancel, parent, false)
        return CancelViewHolder(view)
    }

    /**
     * Payloads are ignored, so every bind rebinds the row in full.
     */
    override fun onBindViewHolder(item: CancelCell, holder: CancelViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    inner class CancelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(cell: CancelCell) {
            // Only tvCancel reacts to taps, not the whole row. The bound cell is passed back so
            // the listener can tell it apart by type, and rebinding replaces the previous
            // listener.
            itemView.findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener { onCellClickListner.onCellClick(cell) }
        }
    }

}
