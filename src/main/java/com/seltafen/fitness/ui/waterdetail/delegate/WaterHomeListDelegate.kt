/*
 * Renders WaterHomeListCell items as tappable rows that show a water quantity, its time and the
 * unit label, and passes row taps to an optional listener. The delegate claims only
 * WaterHomeListCell items in isForViewType, inflates the row layout and leaves all binding to the
 * holder. The holder keeps the listener it was given when it was made.
 */
package com.seltafen.fitness.ui.waterdetail.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.WaterHomeListCell
import com.seltafen.fitness.support.extension.addSeparator
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class WaterHomeListDelegate(var onclick: OnCellClickListner?) : AbsListItemAdapterDelegate<WaterHomeListCell, Cell, WaterHomeListDelegate.WaterDetailsViewHolder>() {

    /**
     * The row is inflated with attachToRoot false, because RecyclerView attaches the view to its
     * parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup): WaterDetailsViewHolder {
        return WaterDetailsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.water_home_list_cell, parent, false),onclick)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WaterHomeListCell
    }

    /**
     * Payloads are ignored, so a partial update rebinds the whole row.
     */
    override fun onBindViewHolder(item: WaterHomeListCell, holder: WaterDetailsViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    /**
     * If onClick is null, taps on the row do nothing.
     */
    class WaterDetailsViewHolder(itemView: View,var onClick: OnCellClickListner?) : RecyclerView.ViewHolder(itemView) {
        /**
         * The quantity is built by a null-safe chain. If primaryValue is null, the text is set to
         * null and the field shows empty.
         */
        fun bind(item: WaterHomeListCell) {
            (itemView.findViewById(R.id.tvWaterQty) as AppCompatTextView).text=item.waterDetailData.primaryValue?.localUnit("water")?.format(1)?.localeDouble()?.addSeparator()
            if(item.lastItem)
                itemView.findViewById<View>(R.id.seperator).toggleVisibility(false)
            (itemView.findViewById(R.id.tvWaterTime) as AppCompatTextView).text=item.waterDetailData.secondaryValue
            // Each bind sets a new listener that replaces the old one, so a recycled row reports
            // the item it shows now.
            itemView.findViewById<ConstraintLayout>(R.id.waterLayout).setOnClickListener {
                onClick?.onCellClick(item)
            }
            (itemView.findViewById(R.id.tvWaterUnit) as AppCompatTextView).text = "water".localUnit()
        }
    }
}
