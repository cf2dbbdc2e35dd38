/*
 * Renders rest rows in the exercise picker from RestCell values: the rest duration with a seconds
 * label, a vertical connector bar hidden on the last cell of a group, and a theme-driven text
 * colour and highlight background. Each bind reads theme attributes from the view's context, falls
 * back to fixed colours when the theme lacks them, and recycles each TypedArray before leaving the
 * block.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class ExPickerRestDelegate(private val onCellClick: ((Cell) -> Unit)?) :
    AbsListItemAdapterDelegate<RestCell, Cell, ExPickerRestDelegate.CellViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is RestCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CellViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ex_picker_rest, parent, false)
        return CellViewHolder(view)
    }

    override fun onBindViewHolder(
        item: RestCell,
        holder: CellViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class CellViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        fun bind(cell: RestCell) {
            with(itemView) {

                findViewById<AppCompatTextView>(R.id.tvSetValueText).text =
                    "${cell.consideredDuration()}"

                findViewById<AppCompatTextView>(R.id.tvSetValueTag).text = context.getString(R.string.sec)
                Visibility(
                    !cell.lastInGroup,
                    findViewById(R.id.bVerticalBar)
                )

                context?.let {
                    // Reads a single theme attribute, so index 0 in getColor below refers to it.
                    val typedArray = it.obtainStyledAttributes(
                        intArrayOf(
                            R.attr.live_wo_text_color
                        )
                    )
                    val emptyColor = ContextCompat.getColor(it, R.color.white)
                    // The resolved colour is turned into hex text and parsed back; for example
                    // opaque white 0xFFFFFFFF becomes "ffffffff", parsed as "#ffffffff".
                    val html = Integer.toHexString(typedArray.getColor(0, emptyColor))
                    findViewById<AppCompatTextView>(R.id.tvSetValueText).setTextColor(Color.parseColor("#$html"))
                    typedArray.recycle()
                }

                context?.let {
                    val typedArray = it.obtainStyledAttributes(
                        intArrayOf(
                            R.attr.live_wo_bottom_bg2
                        )
                    )
                    val emptyColor2 =
                        ContextCompat.getColor(it, com.seltafen.fitness.ui.R.color.live_workout_ex_highlight_bg)
                    val html = Integer.toHexString(typedArray.getColor(0, emptyColor2))
                    // Only a focused rest row gets the themed highlight; others are set
                    // transparent on each bind, clearing any highlight left from a recycled view.
                    setBackgroundColor(
                        if (cell.isFocused) Color.parseColor("#$html")
                        else ContextCompat.getColor(it, R.color.transparent)
                    )
                    typedArray.recycle()
                }

                // Setting an empty listener makes the row clickable while taps on it trigger
                // nothing.
                setOnClickListener { /* no-op */ }
            }
        }
    }
}
