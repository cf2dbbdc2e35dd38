/*
 * Shows a search button row for SearchCell items. The row's text inserts the item's query into a
 * string template, and tapping the row passes the item to the listener given to the constructor.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.SearchCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_search_button.view.*

class SearchButtonDelegate(val onSearchListener: OnCellSelectListener) :
    AbsListItemAdapterDelegate<SearchCell, Cell, SearchButtonDelegate.HeaderViewHolder>() {

    override fun isForViewType(item: Cell, items: List<Cell>, position: Int): Boolean {
        return item is SearchCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): HeaderViewHolder {
        var layout = LayoutInflater.from(parent.context).inflate(
            R.layout.item_search_button, parent, false
        )
        return HeaderViewHolder(layout)
    }

    override fun onBindViewHolder(
        item: SearchCell,
        holder: HeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    // This is an inner class so that bind can reach the enclosing delegate's onSearchListener.
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: SearchCell) {
            itemView.run {
                tvSearch.text = resources.getString(R.string.search_btn_template, item.query)
                // The click listener is replaced on every bind, so a reused view always reports
                // the item it currently shows.
                setOnClickListener { onSearchListener.onCellSelected(item) }
            }
        }
    }

}
