/*
 * Builds an adapter delegate that shows each DetailTitleCell in one title text view, taking its
 * text, alignment and size from the cell. When created for the detail view, it also sets the
 * title's top margin by adapter position.
 */
package com.seltafen.fitness.explore.delegate

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun detailTitleDelegate(isDetailView: Boolean = false): AdapterDelegate<List<Cell>> {
    var itemCount = 0
    return adapterDelegateLayoutContainer<DetailTitleCell, Cell>(
        R.layout.item_schedule_detail_title,
        on = { item, items, _ ->
            itemCount = items.size
            item is DetailTitleCell
        }
    ) {
        // Read once when the view holder is created, before any bind changes it, so a recycled
        // holder moved off position 0 gets back the layout's own margin instead of keeping the
        // action bar height.
        val defaultTopMargin = (itemView.findViewById<AppCompatTextView>(R.id.tvTitle).layoutParams as ViewGroup.MarginLayoutParams).topMargin
        bind {
            itemView.apply {
                // In the detail view the first title is pushed below the action bar
                if (adapterPosition == 0 && isDetailView) {
                    val tv = TypedValue()
                    val params: ViewGroup.MarginLayoutParams =
                        findViewById<AppCompatTextView>(R.id.tvTitle).layoutParams as ViewGroup.MarginLayoutParams

                    // If the theme has no action bar size attribute, the margin stays as it was.
                    if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                        // The resolved value is a complex dimension, turned into whole pixels with
                        // the screen's display metrics.
                        params.topMargin = TypedValue.complexToDimensionPixelSize(
                            tv.data,
                            resources.displayMetrics
                        )

                        findViewById<AppCompatTextView>(R.id.tvTitle).layoutParams = params
                    }
                } else if (isDetailView) {
                    val params = findViewById<AppCompatTextView>(R.id.tvTitle).layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = defaultTopMargin
                    findViewById<AppCompatTextView>(R.id.tvTitle).layoutParams = params
                }
                // Surrounding whitespace is trimmed; a null text leaves the view empty.
                findViewById<AppCompatTextView>(R.id.tvTitle).text = item.text?.trim()?.toString()
                findViewById<AppCompatTextView>(R.id.tvTitle).gravity = if (item.isCentered) Gravity.CENTER_HORIZONTAL else Gravity.START
                if (item.isSubTitle) {
                    // The float setter takes scaled pixels, so subtitles get 20 sp.
                    findViewById<AppCompatTextView>(R.id.tvTitle).textSize = 20f
                }
            }
        }
    }
}
