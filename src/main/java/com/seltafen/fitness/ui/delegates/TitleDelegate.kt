/*
 * Adapter delegate that claims each TitleCell in a Cell list, inflates the title row and writes
 * the model's title into it.
 */
package com.seltafen.fitness.ui.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.support.model.layoutModels.TitleModel
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.TitleCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * Renders a [TitleCell] as a section title.
 */
class TitleDelegate : AbsListItemAdapterDelegate<TitleCell, Cell, TitleDelegate.TitleViewHolder>() {

    /**
     * Not attached to parent here; RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup): TitleViewHolder =
        TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_title, parent, false))

    /**
     * Only TitleCell matches, which lets the typed onBindViewHolder receive a TitleCell.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is TitleCell

    override fun onBindViewHolder(item: TitleCell, holder: TitleViewHolder, payloads: MutableList<Any>) {
        holder.bind(item.titleModel)
    }

    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TitleModel) {
            // A null title becomes empty text, so a recycled row never keeps the previous cell's
            // title.
            itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = item.title.orEmpty()
        }
    }
}
