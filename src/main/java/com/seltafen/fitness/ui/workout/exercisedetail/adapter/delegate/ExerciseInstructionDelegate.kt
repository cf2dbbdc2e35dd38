/*
 * Inflates and binds one row per ExerciseInstructionCell. Each row shows its 1-based adapter
 * position and the instruction text. The row whose number equals the cell's instructionSize hides
 * its bar view and clears the text padding.
 */
package com.seltafen.fitness.ui.workout.exercisedetail.adapter.delegate

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseInstructionCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class ExerciseInstructionDelegate : AbsListItemAdapterDelegate<ExerciseInstructionCell, Cell, ExerciseInstructionDelegate.CardAdapterViewHolder>() {
    /**
     * Both fields are overwritten on every isForViewType call, so they hold the position and list
     * size of the last item checked.
     */
    var pos = 0
    var size = 0

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        pos = position
        size = items.size
        return item is ExerciseInstructionCell
    }

    override fun onBindViewHolder(item: ExerciseInstructionCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.card_exercise_instruction_item, parent, false)
        return CardAdapterViewHolder(v)
    }

    class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(exerciseInstructionCell: ExerciseInstructionCell) {
            val textView: AppCompatTextView = itemView.findViewById(R.id.pointNoText)
            // adapterPosition is 0-based, so the row at position 0 shows "1".
            textView.text = "${adapterPosition + 1}"
            val instructionText: AppCompatTextView = itemView.findViewById(R.id.instructionDescText)
            instructionText.text = exerciseInstructionCell.instruction
            // For example, with instructionSize 4, only the row at adapterPosition 3 (showing "4")
            // matches and loses its bar and padding.
            if (adapterPosition + 1 == exerciseInstructionCell.instructionSize) {
                val bar: View = itemView.findViewById(R.id.bar)
                bar.visibility = View.GONE
                instructionText.setPadding(0, 0, 0, 0)
            }


        }
    }
}
