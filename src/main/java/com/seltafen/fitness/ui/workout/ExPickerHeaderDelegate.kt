/*
 * Renders the header row of the exercise picker from an ExPickerHeaderCell: the exercise's
 * localized name, then either a formatted duration or count and weight texts, chosen by
 * exerciseCell.isDuration(). The adapter routes header cells here through isForViewType, the
 * header layout is inflated once per holder, and bind sets the visibility of every view it
 * touches, so a recycled view keeps no state from an earlier row.
 */
package com.seltafen.fitness.ui.workout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.getMinuteSecond
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class ExPickerHeaderDelegate :
    AbsListItemAdapterDelegate<ExPickerHeaderCell, Cell, ExPickerHeaderDelegate.CellViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ExPickerHeaderCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CellViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ex_picker_header, parent, false)
        return CellViewHolder(view)
    }

    override fun onBindViewHolder(
        item: ExPickerHeaderCell,
        holder: CellViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class CellViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        fun bind(cell: ExPickerHeaderCell) {
            with(itemView) {

                // Falls back to a double dash when the wrapper or its exercise is null.
                findViewById<AppCompatTextView>(R.id.tvName).text =
                    cell.exerciseCell.exerciseWrap?.exercise?.getNameLocalized() ?: "--"

                // The count views and the duration view are toggled with opposite conditions, so
                // only one of the two layouts shows.
                Visibility(
                    !cell.exerciseCell.isDuration(),
                    findViewById<View>(R.id.primaryCount),
                    findViewById(R.id.primaryNotation),
                    findViewById(R.id.dot),
                    findViewById(R.id.secondaryCount),
                    findViewById(R.id.secondaryNotation),
                )

                Visibility(
                    cell.exerciseCell.isDuration(),
                    findViewById(R.id.tvDuration)
                )

                // The duration branch leaves the count texts untouched, since those views are
                // hidden in that case.
                if (cell.exerciseCell.isDuration()) {
                    findViewById<AppCompatTextView>(R.id.tvDuration).text =
                        getMinuteSecond(cell.duration)
                } else {
                    findViewById<AppCompatTextView>(R.id.primaryCount).text =
                        cell.exerciseCell.primaryText()

                    findViewById<AppCompatTextView>(R.id.primaryNotation).text =
                        cell.exerciseCell.secondaryText()

                    val wt = cell.exerciseCell.primaryWt()

                    // The weight parts show only when primaryWt returns non-empty text; this runs
                    // after the earlier toggle and overrides it for these three views.
                    Visibility(
                        wt.isNotEmpty(),
                        findViewById(R.id.dot),
                        findViewById(R.id.secondaryCount),
                        findViewById(R.id.secondaryNotation),
                    )

                    findViewById<AppCompatTextView>(R.id.secondaryCount).text = wt

                    findViewById<AppCompatTextView>(R.id.secondaryNotation).text =
                        cell.exerciseCell.secondaryWt()
                }
            }
        }
    }
}
