/*
 * Renders the header of a workout detail card: it claims list items that are
 * WorkoutDetailCardHeaderCell, inflates the header layout, and its view holder fills the count,
 * the type tag and the reps label. For AMRAP cells, the count shows the duration in minute-second
 * notation, and the label is hidden and blanked. For other cells, the count shows setsCount, and
 * the label uses a "sets" or "rounds" plural chosen from the exercise type's segment config.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardHeaderCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.getMinuteSecondNotation
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.ExerciseTypeWo
import com.seltafen.repository.data.WorkoutSetType
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.workout_detail_card_header.view.*
import java.util.Locale

class WorkoutDetailCardHeaderDelegate :
    AbsListItemAdapterDelegate<WorkoutDetailCardHeaderCell, Cell, WorkoutDetailCardHeaderDelegate.WorkoutDetailCardHeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): WorkoutDetailCardHeaderViewHolder =
        WorkoutDetailCardHeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.workout_detail_card_header,
                parent,
                false
            )
        )

    /**
     * Matches on runtime type alone, so the adapter routes each WorkoutDetailCardHeaderCell here
     * whatever its position.
     */
    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean = item is WorkoutDetailCardHeaderCell

    override fun onBindViewHolder(
        item: WorkoutDetailCardHeaderCell,
        holder: WorkoutDetailCardHeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind redraws all fields from the cell.
        holder.bind(item)
    }

    class WorkoutDetailCardHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(workoutDetailCardHeaderCell: WorkoutDetailCardHeaderCell) = itemView.run {

            // AMRAP is detected by comparing the cell's string type with the enum's value, and
            // that check then selects the duration instead of the set count.
            tvRepsCount.text =
                if (workoutDetailCardHeaderCell.type == WorkoutSetType.AMRAP.value)
                    getMinuteSecondNotation(workoutDetailCardHeaderCell.duration)
                else
                    workoutDetailCardHeaderCell.setsCount.toString()

            // The tag shows only when the type maps to an ExerciseTypeWo whose segment config has
            // showsTag true. A null type is looked up as an empty string, and any null along the
            // chain leaves the tag blank. The resource key is "type_" plus the raw type.
            tvType.text = (
                    if (ExerciseTypeWo.from(workoutDetailCardHeaderCell.type ?: "")?.segmentConfig()?.showsTag == true)
                        context.keyToString("type_${workoutDetailCardHeaderCell.type}").uppercase(Locale.getDefault())
                    else ""
                    )

            Visibility(workoutDetailCardHeaderCell.type != WorkoutSetType.AMRAP.value, tvRepsText)

            tvRepsText.text = if (workoutDetailCardHeaderCell.type == WorkoutSetType.AMRAP.value)
                ""
            else {
                // If the type does not map to an ExerciseTypeWo or has no segment config, this
                // check is false and the label falls back to the rounds plural.
                if (ExerciseTypeWo.from(workoutDetailCardHeaderCell.type ?: "")?.segmentConfig()?.isSet() == true)
                    // getQuantityText picks the plural form from setsCount, so counts such as 1
                    // and 3 can get different wording.
                    context.resources.getQuantityText(
                        R.plurals.sets,
                        workoutDetailCardHeaderCell.setsCount
                    )
                else context.resources.getQuantityText(
                    R.plurals.rounds,
                    workoutDetailCardHeaderCell.setsCount
                )
            }
        }
    }
}
