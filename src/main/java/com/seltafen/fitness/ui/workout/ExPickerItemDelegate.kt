/*
 * Renders each ExerciseCell as one row of an exercise picker list built with the AdapterDelegates
 * library. isForViewType claims only ExerciseCell items, onCreateViewHolder inflates the row
 * layout, and onBindViewHolder hands the cell to CellViewHolder.bind. bind rewrites every view in
 * the row on each call: theme colors, focus highlight, set or round labels, completion marker, and
 * either the logged values or the assigned targets. The click listeners receive the holder, which
 * exposes this delegate, so they can reach onCellClick and exPickerItemListener.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.getMinuteSecondNotation
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ExerciseTypeWo
import com.seltafen.repository.data.WorkoutSetType
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import java.util.Locale

/**
 * Exercise picker View Delegate
 * Handle interaction in layout
 * See item_ex_picker_cell
 */
class ExPickerItemDelegate(
    internal val onCellClick: ((Cell) -> Unit)?,
    internal val exPickerItemListener: ExPickerItemListener
) : AbsListItemAdapterDelegate<ExerciseCell, Cell, ExPickerItemDelegate.CellViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup): CellViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ex_picker_cell, parent, false)
        return CellViewHolder(view)
    }

    /**
     * Payloads are ignored, so any partial update still rebinds the whole row.
     */
    override fun onBindViewHolder(
        item: ExerciseCell,
        holder: CellViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    /**
     * Only ExerciseCell items are claimed here, so the adapter sends other Cell subtypes to other
     * delegates.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ExerciseCell
    }

    inner class CellViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        /**
         * Lets the click listener classes, which receive only this holder, reach the outer
         * delegate's callbacks.
         */
        val delegate: ExPickerItemDelegate get() = this@ExPickerItemDelegate

        fun bind(
            cell: ExerciseCell
        ) {

            // Reads live_wo_text_color from the current theme, falling back to white if the theme
            // does not set it, and applies it to six text views.
            itemView.context?.let {
                val typedArray =
                    it.obtainStyledAttributes(
                        intArrayOf(
                            R.attr.live_wo_text_color
                        )
                    )
                // The color int goes through a hex string and back; for example opaque white
                // 0xFFFFFFFF becomes "#ffffffff", which Color.parseColor reads as the same ARGB
                // value.
                val colorCode = String.format(
                    "#%s",
                    Integer.toHexString(
                        typedArray.getColor(
                            0, ContextCompat.getColor(
                                it,
                                com.seltafen.fitness.R.color.white
                            )
                        )
                    )
                )
                itemView.findViewById<AppCompatTextView>(com.seltafen.fitness.R.id.tvDuration)
                    .setTextColor(Color.parseColor(colorCode))
                itemView.findViewById<AppCompatTextView>(R.id.tvSetValueText)
                    .setTextColor(Color.parseColor(colorCode))
                itemView.findViewById<AppCompatTextView>(R.id.tvName)
                    .setTextColor(Color.parseColor(colorCode))
                itemView.findViewById<AppCompatTextView>(R.id.roundCount)
                    .setTextColor(Color.parseColor(colorCode))
                itemView.findViewById<AppCompatTextView>(R.id.primaryCount)
                    .setTextColor(Color.parseColor(colorCode))
                itemView.findViewById<AppCompatTextView>(R.id.secondaryCount)
                    .setTextColor(Color.parseColor(colorCode))
                // The TypedArray must be recycled only after getColor has read from it.
                typedArray.recycle()
            }
            // Same theme lookup for the focus highlight, falling back to
            // live_workout_ex_highlight_bg.
            itemView.context?.let {
                val typedArray =
                    it.obtainStyledAttributes(
                        intArrayOf(
                            R.attr.live_wo_bottom_bg2
                        )
                    )
                val colorCode = String.format(
                    "#%s",
                    Integer.toHexString(
                        typedArray.getColor(
                            0,
                            ContextCompat.getColor(
                                it,
                                com.seltafen.fitness.ui.R.color.live_workout_ex_highlight_bg
                            )
                        )

                    )
                )
                // Both branches set a color, so a reused holder that last showed a focused cell
                // does not keep the highlight.
                itemView.findViewById<ConstraintLayout>(R.id.exerciseInfo)
                    .setBackgroundColor(
                        if (cell.isFocused)
                            Color.parseColor(colorCode)
                        else
                            ContextCompat.getColor(
                                it,
                                R.color.transparent
                            )
                    )
                // The second TypedArray is recycled once its color has been read.
                typedArray.recycle()
            }

            // The set header is shown only for the exercise at index 0 of its group, so a group
            // shows it once.
            Visibility(
                cell.indexOfExerciseInGroup() == 0,
                itemView.findViewById<ConstraintLayout>(R.id.setContainer)
            )
            // The info icon is hidden on every bind, although its click listener is still attached
            // at the end.
            Visibility(false, itemView.findViewById<AppCompatImageView>(R.id.ivInfo))

            // A missing exercise or name shows "--".
            itemView.findViewById<AppCompatTextView>(R.id.tvName)
                .setText(cell.exerciseWrap?.exercise?.getNameLocalized()?.trim() ?: "--")

            // A group type equal to DEFAULT, compared in lower case, becomes an empty string, and
            // so does a null type; any other type keeps its original case and is used for the
            // AMRAP checks and tag lookup below.
            val type = (if (cell.group.type?.lowercase(Locale.getDefault()) != WorkoutSetType.DEFAULT.value)
                cell.group.type else "") ?: ""

            // Shows progress through the group, for example "2 / 4" for the second of four sets.
            itemView.findViewById<AppCompatTextView>(R.id.tvSetValueText)
                .setText("${cell.currentSet} / ${cell.group.sets}")

            itemView.findViewById<AppCompatTextView>(R.id.tvDuration)
                .setText(getMinuteSecondNotation(cell.group.duration))

            // These two calls are complementary: AMRAP rows show the group duration, all other
            // rows show the set counter and its label.
            Visibility(
                type == WorkoutSetType.AMRAP.value,
                itemView.findViewById<AppCompatTextView>(R.id.tvDuration)
            )
            Visibility(
                type != WorkoutSetType.AMRAP.value,
                itemView.findViewById<AppCompatTextView>(R.id.tvSetValueText),
                itemView.findViewById<AppCompatTextView>(R.id.tvSetText)
            )
            // The label reads "round" only when the type's segment config exists and reports isSet
            // false; unknown types, where from returns null, fall back to "set".
            itemView.findViewById<AppCompatTextView>(R.id.tvSetText).setText(
                if (ExerciseTypeWo.from(type)?.segmentConfig()?.isSet() == false) {
                    itemView.context.resources.getString(
                        com.seltafen.fitness.ui.R.string.round
                    )
                } else {
                    itemView.context.resources.getString(
                        com.seltafen.fitness.ui.R.string.set
                    )
                }
            )


            // The tag is looked up by the key "type_" plus the type and is cleared for any type
            // whose config does not set showsTag.
            itemView.findViewById<AppCompatTextView>(R.id.tvSetTagText).setText(
                if (ExerciseTypeWo.from(type)?.segmentConfig()?.showsTag == true) {
                    itemView.context.keyToString("type_$type")
                } else {
                    ""
                }
            )

            // AMRAP cells count as done when any collective log is completed; other cells use
            // exerciseLog.completed, with a missing log counting as not done.
            val state = (if (cell.isAmrap()) cell.collectiveLogs?.find { it.completed } != null else cell.exerciseLog?.completed
                ?: false)

            // Done rows get a tick on a filled circle, the others an empty circle for both image
            // and background.
            itemView.findViewById<AppCompatImageView>(R.id.exCompleteMarker).apply {
                setImageResource(if (state) R.drawable.ic_tick else R.drawable.ex_picker_circle)
                setBackgroundResource(if (state) R.drawable.ex_picker_circle_filled else R.drawable.ex_picker_circle)
            }

            // Tapping the info area passes this holder and the cell to the cell click listener.
            itemView.findViewById<ConstraintLayout>(R.id.exerciseInfo)
                .setOnClickListener(ExPickerCellClickListener(this, cell))


            // When the assigned weight text is empty, the weight figures, their unit and the
            // separating dot are hidden.
            val primaryWt = cell.primaryWt()
            Visibility(
                primaryWt.isNotEmpty(),
                itemView.findViewById<View>(R.id.dot),
                itemView.findViewById<AppCompatTextView>(R.id.secondaryCount),
                itemView.findViewById<AppCompatTextView>(R.id.secondaryNotation)
            )

            // True only for a completed cell that is not duration based; this picks between logged
            // and assigned values and also picks the notation text.
            val completeDescription =
                (!cell.isDuration() && state)

            // Without a completed non-duration log, the assigned values replace the logged ones below
            val clDesc = if (completeDescription) {
                // The view itself is never read; clDesc serves only as the null check further
                // down.
                itemView
            } else null

            // Made visible first; it is hidden again further down when the row shows assigned
            // values.
            Visibility(true, itemView.findViewById<AppCompatTextView>(R.id.primaryAssignedCount))

            Visibility(
                primaryWt.isNotEmpty(),
                itemView.findViewById<AppCompatTextView>(R.id.secondaryAssignedCount)
            )

            // AMRAP rows show how many rounds were logged, with the round views hidden when there
            // are no collective logs.
            if (cell.isAmrap()) {
                Visibility(
                    !cell.collectiveLogs.isNullOrEmpty(),
                    itemView.findViewById<AppCompatTextView>(R.id.roundCount),
                    itemView.findViewById<AppCompatTextView>(R.id.roundCountNotation),
                    itemView.findViewById<View>(R.id.roundCountDot),
                    itemView.findViewById<View>(R.id.fakeSpace)
                )

                // The round count is the number of collective logs; when they are null, the call
                // above has already hidden this view.
                itemView.findViewById<AppCompatTextView>(R.id.roundCount)
                    .text = cell.collectiveLogs?.size.toString()

                // With one log its value is shown, or "--" for 0; with several, the range from
                // lowest to highest value is shown, for example values 8, 10 and 12 give "8 - 12".
                cell.collectiveLogs?.run {
                    itemView.findViewById<AppCompatTextView>(R.id.primaryCount)
                        .text = if (size == 1) {
                        if (firstOrNull()?.value == 0) "--" else firstOrNull()?.value.toString()
                    } else {
                        StringBuilder().append(minByOrNull { it.value }?.value).append(" - ").append(maxByOrNull { it.value }?.value).toString()
                    }

                    // With one log the weight comes from cell.exerciseLog rather than the
                    // collective log; weights are converted with localUnit("weight"), rounded, and
                    // printed with two decimals, and several logs show a min to max range.
                    itemView.findViewById<AppCompatTextView>(R.id.secondaryCount)
                        .text = if (size == 1) {
                        if (cell.exerciseLog?.weight == 0.0) "--" else cell.exerciseLog?.weight?.localUnit(
                            "weight"
                        )?.roundToDecimalForth()?.format(2)
                    } else {
                        StringBuilder().append(minByOrNull { it.weight }?.weight?.localUnit("weight")?.roundToDecimalForth()?.format(2))
                            .append(" - ").append(maxByOrNull { it.weight }?.weight?.localUnit("weight")?.roundToDecimalForth()?.format(2)).toString()
                    }
                    // Assigned targets are prefixed with "/ " so they read as the denominator of
                    // the logged value, for example "10 / 12".
                    itemView.findViewById<AppCompatTextView>(R.id.primaryAssignedCount)
                        .text = """/ ${cell.primaryText()}"""
                    itemView.findViewById<AppCompatTextView>(R.id.secondaryAssignedCount)
                        .text = """/ $primaryWt"""
                }
            } else {
                // Non-AMRAP rows always hide the round counter views.
                Visibility(
                    false,
                    itemView.findViewById<AppCompatTextView>(R.id.roundCount),
                    itemView.findViewById<AppCompatTextView>(R.id.roundCountNotation),
                    itemView.findViewById<View>(R.id.roundCountDot),
                    itemView.findViewById<View>(R.id.fakeSpace)
                )

                // A logged value of 0 shows "--".
                itemView.findViewById<AppCompatTextView>(R.id.primaryCount)
                    .text =
                    if (cell.exerciseLog?.value == 0) "--" else cell.exerciseLog?.value.toString()

                // The logged weight is formatted the same way as in the AMRAP branch, with 0.0
                // shown as "--".
                itemView.findViewById<AppCompatTextView>(R.id.secondaryCount)
                    .text =
                    if (cell.exerciseLog?.weight == 0.0) "--" else cell.exerciseLog?.weight?.localUnit(
                        "weight"
                    )?.roundToDecimalForth()
                        ?.format(2)

                // Assigned targets again carry the "/ " prefix.
                itemView.findViewById<AppCompatTextView>(R.id.primaryAssignedCount)
                    .text = """/ ${cell.primaryText()}"""
                itemView.findViewById<AppCompatTextView>(R.id.secondaryAssignedCount)
                    .text = """/ $primaryWt"""
            }

            // This must run after both branches: it hides the "/ target" texts and overwrites the
            // primary and secondary counts with the assigned values, so unfinished rows show
            // targets only.
            if (clDesc == null) {
                Visibility(
                    false,
                    itemView.findViewById<AppCompatTextView>(R.id.primaryAssignedCount),
                    itemView.findViewById<AppCompatTextView>(R.id.secondaryAssignedCount)
                )

                itemView.findViewById<AppCompatTextView>(
                    R.id.primaryCount
                ).text = cell.primaryText()
                itemView.findViewById<AppCompatTextView>(
                    R.id.secondaryCount
                ).text = primaryWt
            }

            // Duration cells show the seconds label followed by secondaryText(false); completed
            // cells show the reps label; all others use secondaryText(). In every case but reps
            // the text is lower-cased and "per" becomes "/", so "Reps per leg" would read "reps /
            // leg".
            itemView.findViewById<AppCompatTextView>(
                R.id.primaryNotation
            ).text =
                when {
                    cell.isDuration() -> itemView.context.getString(
                        R.string.sec
                    ) + " " + cell.secondaryText(false)
                        .lowercase(Locale.getDefault()).replace("per", "/")
                    completeDescription -> itemView.context.getString(
                         com.seltafen.fitness.ui.R.string.reps
                     )
                    else -> cell.secondaryText().lowercase(Locale.getDefault()).replace("per", "/")
                }

            // The weight unit label comes from the cell whatever the completion state.
            itemView.findViewById<AppCompatTextView>(
                R.id.secondaryNotation
            ).text = cell.secondaryWt()

            // The vertical connector bar is shown only when the cell sets showBottomBar.
            Visibility(cell.showBottomBar, itemView.findViewById<View>(R.id.bVerticalBar))

            // The more-info listener gets this holder and the cell, in the same way as the row
            // click listener.
            itemView.findViewById<AppCompatImageView>(R.id.ivInfo)
                .setOnClickListener(ExPickerMoreInfoClickListener(this, cell))

        }
    }
}
