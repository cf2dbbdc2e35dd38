/*
 * Builds a RecyclerView adapter delegate that shows SkipCell items from a list of Cell using the
 * item_skip layout. On each bind it underlines the cell's whole text and sends clicks on that text
 * to the explore click listener's onSkipClicked.
 */
package com.seltafen.fitness.explore.delegate

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.cell.SkipCell
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun skipDelegate(listener: ExploreAdapter.ExploreCellClickListener): AdapterDelegate<List<Cell>> {
    var itemCount = 0

    // The on predicate claims only SkipCell items, and before answering it stores the current list
    // size in itemCount.
    return adapterDelegateLayoutContainer<SkipCell, Cell>(R.layout.item_skip, on = { item, items, _ ->
        itemCount = items.size
        item is SkipCell
    }) {
        bind {
            with(itemView){
                val string = SpannableString(item.text)
                string.setSpan(UnderlineSpan(), 0, string.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                val tvSkip = findViewById<AppCompatTextView>(R.id.tvSkip)
                tvSkip.text = string
                tvSkip.setSafeOnClickListener { listener.onSkipClicked() }
            }
        }
    }
}
