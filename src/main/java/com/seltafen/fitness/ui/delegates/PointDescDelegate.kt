/*
 * Renders PointDescCell items in a RecyclerView as a numbered point with a description.
 * onBindViewHolder passes the whole cell to bind, because bind reads both lastItem and
 * pointDescModel.
 */
package com.seltafen.fitness.ui.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.PointDescCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class PointDescDelegate : AbsListItemAdapterDelegate<PointDescCell, Cell, PointDescDelegate.PointDescViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): PointDescViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_point_desc, parent, false)
        return PointDescViewHolder(view)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is PointDescCell
    }

    override fun onBindViewHolder(item: PointDescCell, holder: PointDescViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    class PointDescViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: PointDescCell) = with(itemView) {
            // The last item hides its bottom line; INVISIBLE keeps the line's layout space, and
            // other rows set it back to VISIBLE because holders are recycled.
            if (item.lastItem){
                findViewById<View>(R.id.bottomLine).visibility = View.INVISIBLE
            }else{
                findViewById<View>(R.id.bottomLine).visibility = View.VISIBLE
            }

            this.findViewById<AppCompatButton>(R.id.tvPointNo).text = item.pointDescModel.pointNumber.toString()
            // A null description shows as empty text, which clears text left by a recycled row.
            this.findViewById<TextView>(R.id.tvDesc).text = item.pointDescModel.desc ?: ""
        }
    }
}
