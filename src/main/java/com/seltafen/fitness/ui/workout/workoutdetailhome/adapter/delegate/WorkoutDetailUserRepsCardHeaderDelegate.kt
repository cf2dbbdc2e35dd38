/*
 * Renders the header of an exercise block card, showing how many sets or rounds it has. The
 * delegate claims WorkoutDetailCardHeaderCell items, inflates the card header layout and binds the
 * cell. Both the optional type tag and the choice between "sets" and "rounds" wording come from
 * the segment config of the ExerciseTypeWo parsed from the cell's type string.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardHeaderCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.ExerciseTypeWo
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import java.util.Locale

/**
 * Takes no callbacks, so bound rows display data only.
 */
class WorkoutDetailUserRepsCardHeaderDelegate :
    AbsListItemAdapterDelegate<WorkoutDetailCardHeaderCell, Cell, WorkoutDetailUserRepsCardHeaderDelegate.WorkoutDetailCardHeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): WorkoutDetailCardHeaderViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return WorkoutDetailCardHeaderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.workout_detail_user_reps_card_header, parent, false)
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WorkoutDetailCardHeaderCell
    }

    override fun onBindViewHolder(
        item: WorkoutDetailCardHeaderCell,
        holder: WorkoutDetailCardHeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored; each bind rewrites all three text views.
        holder.bind(item)
    }

    class WorkoutDetailCardHeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(workoutDetailCardHeaderCell: WorkoutDetailCardHeaderCell) {
            // The count is shown as its plain decimal string.
            itemView.findViewById<AppCompatTextView>(R.id.tvRepsCount)
                .setText(workoutDetailCardHeaderCell.setsCount.toString())

            // A null type is parsed as "". If from returns null, or the config is null, or
            // showsTag is not true, the tag text is emptied. Otherwise the text is looked up by
            // the key "type_" plus the raw type and uppercased in the default locale.
            itemView.findViewById<AppCompatTextView>(R.id.tvType).text =
                if (ExerciseTypeWo.from(workoutDetailCardHeaderCell.type ?: "")?.segmentConfig()?.showsTag == true)
                    itemView.context.keyToString("type_${workoutDetailCardHeaderCell.type}").uppercase(Locale.getDefault()) else ""
            // The "sets" plural is used only when isSet() is true; every other case, including an
            // unparsable type, uses "rounds". setsCount picks the plural form, so in English 1 and
            // 3 give different words.
            itemView.findViewById<AppCompatTextView>(R.id.tvRepsText)
                .setText(
                    if (ExerciseTypeWo.from(workoutDetailCardHeaderCell.type ?: "")?.segmentConfig()?.isSet() == true)
                        itemView.context.resources.getQuantityText(
                            R.plurals.sets,
                            workoutDetailCardHeaderCell.setsCount
                        ) else itemView.context.resources.getQuantityText(
                            R.plurals.rounds,
                            workoutDetailCardHeaderCell.setsCount
                        )
                )
        }
    }
}
