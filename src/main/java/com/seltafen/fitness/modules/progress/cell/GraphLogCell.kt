package com.seltafen.fitness.modules.progress.cell

import android.os.Parcelable
import com.seltafen.fitness.ui.cell.Cell
import kotlinx.android.parcel.Parcelize

/**
 * One log row under a graph: the display date and the value with its unit. The last row of a list
 * is flagged so it draws the full-width divider.
 */
@Parcelize
data class GraphLogCell(val date: String, val value: String, private var last: Boolean = false) : Cell, Parcelable {
    fun isLast(): Boolean = last
    /**
     * Part of equals and hashCode, so flagging a row changes whether it equals an otherwise
     * identical row.
     */
    fun setLast(last: Boolean) {
        this.last = last
    }
}
