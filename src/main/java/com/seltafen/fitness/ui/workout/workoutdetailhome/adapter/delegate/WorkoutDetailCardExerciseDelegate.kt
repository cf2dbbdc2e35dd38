/*
 * Shows one exercise of a workout detail list as a row with its name, a circular thumbnail and a
 * styled amount line, and forwards taps on the row to the callback given to the delegate. The
 * delegate matches WorkoutDetailCardExerciseCell items, inflates the exercise layout together with
 * the callback, and on bind passes the cell to its view holder. The holder builds the amount text
 * from a side label read from the tags repository and a format chosen by the cell's exercise type,
 * with unit words drawn smaller through spanSmall.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardExerciseCell
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.loadCircularImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.TagWrap
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.toberemoved.TAGS
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import java.util.Locale

/**
 * onBackClick is the handler for taps on the exercise row; it is passed unchanged to each view
 * holder, where it is called onExerciseClick.
 */
class WorkoutDetailCardExerciseDelegate(private val onBackClick: (WorkoutDetailCardExerciseCell) -> Unit) : AbsListItemAdapterDelegate<WorkoutDetailCardExerciseCell, Cell, WorkoutDetailCardExerciseDelegate.WorkoutDetailCardHeaderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): WorkoutDetailCardHeaderViewHolder {
        return WorkoutDetailCardHeaderViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.workout_detail_card_exercise, parent, false), onBackClick
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WorkoutDetailCardExerciseCell
    }

    override fun onBindViewHolder(
        item: WorkoutDetailCardExerciseCell,
        holder: WorkoutDetailCardHeaderViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class WorkoutDetailCardHeaderViewHolder(
        itemView: View,
        private val onExerciseClick: (WorkoutDetailCardExerciseCell) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(cell: WorkoutDetailCardExerciseCell) {
            val tvExerciseType = itemView.findViewById<AppCompatTextView>(R.id.tvExerciseType)
            tvExerciseType.text = cell.name
            val ivWorkoutImage = itemView.findViewById<AppCompatImageView>(R.id.ivWorkoutImage)
            ivWorkoutImage.loadCircularImage(cell.thumbnail, PlaceHolderVariant.SMALL, PlaceHolderVariant.LOGO)
            // The inner layout and the whole row get the same handler, set again on each bind, so
            // a recycled holder reports the cell it now shows.
            itemView.findViewById<ConstraintLayout>(R.id.clExerciseLayout).setOnClickListener {
                onExerciseClick(cell)
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvExerciseReps).text = getExerciseTypeInfoSpanned(itemView.context, cell)

            Visibility(cell.showBottomBar, itemView.findViewById(R.id.bVerticalBar))

            itemView.setOnClickListener {
                onExerciseClick(cell)
            }
        }

        private fun getExerciseTypeInfoSpanned(context: Context, cell: WorkoutDetailCardExerciseCell): CharSequence {
            var info: CharSequence = ""

            // Side label from the SIDES tag, with "per" shortened to "/"
            val tagWrap: TagWrap? = TagsRepository.getTagWrap(TAGS.SIDES.value)
            // Null when the SIDES tag or a value for cell.suffix is missing; otherwise "per" is
            // replaced ignoring case and the result is lowercased, so a value such as "Per Side"
            // becomes "/ side".
            val suffix = tagWrap?.valueOf(cell.suffix)?.replace("per", "/", true)?.lowercase(Locale.getDefault())

            val repetitions = cell.repetitions

            // With no suffix the label is the reps string alone; otherwise the suffix follows it
            // after a space.
            val repetition = if (suffix.isNullOrEmpty()) context.getString(com.seltafen.fitness.ui.R.string.reps) else "${context.getString(com.seltafen.fitness.ui.R.string.reps)} $suffix"

            val duration = cell.repetitions
            val secondsRepetition = if (suffix.isNullOrEmpty()) context.getString(R.string.sec) else "${context.getString(R.string.sec)} $suffix"

            val weightRepetition = cell.weightRepetition
            val weightRepetitionUnit = "weight".localUnit()

            val dotChar = context.getString(R.string.bullet)

            // Example for REPS with repetitions "12" and suffix "/ side": the result is "12 "
            // followed by the reps string and " / side" drawn at 70% size. Any type not listed
            // leaves info as the empty string.
            info = when (cell.exerciseType) {

                ExerciseType.REPS.value -> {
                    TextUtils.concat(
                        repetitions,
                        " ",
                        spanSmall(repetition)
                    )
                }
                ExerciseType.REPS_W_WEIGHT.value -> {
                    // Without a weight the text ends after the reps label and a trailing space;
                    // with weight "20" it adds the bullet, "20" and the small unit from
                    // localUnit().
                    val sufix = if (weightRepetition.isNullOrEmpty()) {
                        ""
                    } else {
                        TextUtils.concat(dotChar, " ", weightRepetition, " ", spanSmall(weightRepetitionUnit))
                    }
                    TextUtils.concat(
                        repetitions,
                        " ",
                        spanSmall(repetition),
                        " ",
                        sufix
                    )
                }
                // The count comes from duration, and the label is the sec string, followed by the
                // suffix when there is one.
                ExerciseType.DURATION.value -> {
                    TextUtils.concat(
                        duration,
                        " ",
                        spanSmall(secondsRepetition)
                    )
                }
                else -> info
            }

            return info
        }

        /**
         * Gives s a normal style and a RelativeSizeSpan of 0.7 over its full length;
         * TextUtils.concat keeps both spans, so the unit is drawn at 70% of the text size.
         */
        private fun spanSmall(s: String): CharSequence {
            val span = SpannableString(s).apply {
                setSpan(StyleSpan(android.graphics.Typeface.NORMAL), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }

            span.setSpan(RelativeSizeSpan(.7f), 0, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            return span
        }
    }
}

const val EXERCISE_REP_DISPLAY_TEXT = "reps"

const val EXERCISE_DURATION_DISPLAY_TEXT = "sec"
