/*
 * Adapter delegate that binds a HeaderCell's model into a title and an optional description in
 * cell_header.
 */
package com.seltafen.fitness.ui.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.support.model.layoutModels.HeaderModel
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.HeaderCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class HeaderDelegate : AbsListItemAdapterDelegate<HeaderCell, Cell, HeaderDelegate.HeaderViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup): HeaderViewHolder =
        HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_header, parent, false))

    /**
     * Matches every HeaderCell by type alone.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is HeaderCell

    override fun onBindViewHolder(
        item: HeaderCell,
        holder: HeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item.headerModel)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: HeaderModel) {
            // The condition handed to Visibility along with tvDesc is true only when desc is
            // neither null nor empty.
            Visibility(!item.desc.isNullOrEmpty(),itemView.findViewById(R.id.tvDesc))
            // A null header falls back to the literal "Recipe Name", which is not localized.
            itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = item.header?:"Recipe Name"
            // orEmpty turns a null desc into empty text, so stale text from a recycled view is
            // cleared.
            itemView.findViewById<AppCompatTextView>(R.id.tvDesc).text = item.desc.orEmpty()
        }
    }
}
