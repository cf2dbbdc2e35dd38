/*
 * Renders a WorkoutUserRepCell as one RecyclerView row, using the AdapterDelegates library. The
 * row shows the exercise name and thumbnail, a one-line target summary with the units drawn
 * slightly smaller, and either a list of logged sets or an add button. onCreateViewHolder inflates
 * the row, and onBindViewHolder passes each cell to the holder's bind. bind picks the reps path or
 * the duration path from exerciseType, rebuilds the child rows inside clUserRepsLayout, and sends
 * taps to the constructor's onClick callback. Rows are recycled, so bind sets visibility on both
 * branches and the inflate helpers clear old child rows before adding new ones.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutUserRepCell
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.loadCircularImage
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.toberemoved.TAGS
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import java.util.Locale

/**
 * onClick receives the bound cell when either the add button or the logged-set list is tapped.
 */
class WorkoutDetailsUserRepsDelegate(private val onClick: (WorkoutUserRepCell) -> Unit) :
        AbsListItemAdapterDelegate<WorkoutUserRepCell, Cell, WorkoutDetailsUserRepsDelegate.WorkoutUserRepsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): WorkoutUserRepsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.workout_user_reps_delegate,
                parent,
                false
        )

        return WorkoutUserRepsViewHolder(view, onClick)
    }

    /**
     * Only the item's type is checked, so every WorkoutUserRepCell in the list is handled here
     * whatever its position.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WorkoutUserRepCell
    }

    /**
     * Payloads are ignored, so each partial update still runs a full bind.
     */
    override fun onBindViewHolder(
            item: WorkoutUserRepCell,
            holder: WorkoutUserRepsViewHolder,
            payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    /**
     * onExerciseClick is stored once per holder, and the listeners set in bind capture whichever
     * cell was bound last.
     */
    class WorkoutUserRepsViewHolder(itemView: View, private val onExerciseClick:(WorkoutUserRepCell) -> Unit) : RecyclerView.ViewHolder(itemView) {
        /**
         * Order matters here: the first when sets which of addBtn and clUserRepsLayout is visible,
         * and the apply block after it sets the summary text, the connector bar and the button
         * label.
         */
        fun bind(cell: WorkoutUserRepCell){

            itemView.findViewById<AppCompatTextView>(R.id.tvExerciseType).text = cell.name
            itemView.findViewById<AppCompatImageView>(R.id.ivWorkoutImage).loadCircularImage(cell.thumbnail,PlaceHolderVariant.SMALL,PlaceHolderVariant.LOGO)
            // exerciseType is compared with each ExerciseType's value. Any other value matches no
            // branch, so neither view's visibility is changed here.
            when(cell.exerciseType){
                ExerciseType.REPS_W_WEIGHT.value,ExerciseType.REPS.value -> {
                    // With logged reps the add button is hidden and the rows are built. With none,
                    // the list is hidden and the button opens the callback. Each branch sets both
                    // views because a recycled holder may still show the other state.
                    if (cell.repsList.isNotEmpty()) {
                        itemView.findViewById<TextView>(R.id.addBtn).visibility = View.GONE
                        itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).visibility = View.VISIBLE
                        inflateRepLogs(itemView, cell)
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.addBtn).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.addBtn).setOnClickListener{
                            onExerciseClick.invoke(cell)
                        }
                    }
                }
                ExerciseType.DURATION.value->{
                    if (cell.durationList.isNotEmpty()) {
                        itemView.findViewById<TextView>(R.id.addBtn).visibility = View.GONE
                        itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).visibility = View.VISIBLE
                        inflateDurationLogs(itemView, cell)
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.addBtn).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.addBtn).setOnClickListener{
                            onExerciseClick.invoke(cell)
                        }
                    }
                }
            }

            itemView.apply {
                itemView.findViewById<AppCompatTextView>(R.id.tvExerciseReps).text = getExerciseTypeInfoSpanned(context,cell)
                // INVISIBLE rather than GONE keeps the bar's space on the group's last item, so
                // layout alignment does not shift.
                if (cell.lastGroupIndex) {
                    findViewById<View>(R.id.vVerticalBar).visibility = View.INVISIBLE
                } else {
                    findViewById<View>(R.id.vVerticalBar).visibility = View.VISIBLE
                }
                // REPS and REPS_W_WEIGHT get the addReps label, and every other type, including
                // unknown ones, gets addDuration.
                when(cell.exerciseType){
                    ExerciseType.REPS_W_WEIGHT.value -> {
                        findViewById<TextView>(R.id.addBtn).text = context.getString(com.seltafen.fitness.ui.R.string.addReps)
                    }
                    ExerciseType.REPS.value ->{
                        findViewById<TextView>(R.id.addBtn).text = context.getString(com.seltafen.fitness.ui.R.string.addReps)
                    }
                    else -> {
                        findViewById<TextView>(R.id.addBtn).text = context.getString(com.seltafen.fitness.ui.R.string.addDuration)
                    }
                }
            }
        }
        /**
         * Builds the summary from repetitions plus an optional side suffix taken from the SIDES
         * tag. In the suffix, "per" is replaced by "/" ignoring case, then the text is lowercased.
         * For example, a tag value "Per Side" would become "/ side" and be appended after the unit
         * with a space.
         */
        private fun getExerciseTypeInfoSpanned(context: Context, cell: WorkoutUserRepCell): CharSequence {
            val tagList = TagsRepository.getTagWrap(TAGS.SIDES.value)
            val suffixes = tagList?.valueOf(cell.suffix)
                ?.replace("per","/",true)
                ?.lowercase(Locale.getDefault())
            val reps = cell.repetitions
            val repsNotation = if (suffixes.isNullOrEmpty()) context.getString(com.seltafen.fitness.ui.R.string.reps) else context.getString(com.seltafen.fitness.ui.R.string.reps) +" "+ suffixes
            // The duration summary reads the same repetitions field as the reps summary and labels
            // it with the sec string instead.
            val repsDuration = cell.repetitions
            val durationNotation = if (suffixes.isNullOrEmpty()) context.getString(R.string.sec) else context.getString(R.string.sec) +" "+ suffixes

            val weightRepetition = cell.weightRepetition
            val weightUnit = "weight".localUnit()

            val bullet = context.getString(R.string.bullet)

            val repsAndWeight: CharSequence =
                when (cell.exerciseType) {
                    ExerciseType.REPS.value -> {
                        TextUtils.concat(reps, " ", spanSmall(repsNotation))
                    }
                    ExerciseType.REPS_W_WEIGHT.value -> {
                        // The bullet, the weight and its unit appear only when weightRepetition is
                        // non-empty. Otherwise the weight part is an empty string, leaving a
                        // trailing space.
                        val weightPart: CharSequence =
                            if (weightRepetition.isNullOrEmpty()) "" else TextUtils.concat(bullet, " ", weightRepetition, " ", spanSmall(weightUnit))
                        TextUtils.concat(reps, " ", spanSmall(repsNotation), " ", weightPart)
                    }
                    ExerciseType.DURATION.value -> {
                        TextUtils.concat(repsDuration, " ", spanSmall(durationNotation))
                    }
                    else -> {
                        ""
                    }
                }
            return repsAndWeight
        }
        /**
         * Both spans cover the whole string. The 0.9 relative size is what makes unit labels
         * render smaller than the numbers concatenated beside them.
         */
        private fun spanSmall(s:String) = SpannableString(s).apply {
            setSpan(StyleSpan(Typeface.NORMAL), 0, length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(RelativeSizeSpan(0.9f), 0, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        /**
         * removeAllViews runs first so that rebinding a recycled holder does not stack new rows on
         * old ones.
         */
        private fun inflateRepLogs(itemView: View, cell: WorkoutUserRepCell) {
            itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).removeAllViews()
            val inflater = LayoutInflater.from(itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).context)
            // CIRCUIT and AMRAP groups label rows with the round string. Any other type, or a null
            // group, uses the set string.
            val tag = if (cell.group?.type == WorkoutSetType.CIRCUIT.value) {
                itemView.resources.getString(com.seltafen.fitness.ui.R.string.round)
            } else if (cell.group?.type == WorkoutSetType.AMRAP.value) {
                itemView.resources.getString(com.seltafen.fitness.ui.R.string.round)
            } else {
                itemView.context.getString(com.seltafen.fitness.ui.R.string.set)
            }
            // Each rep count becomes one child row numbered from 1. For example, repsList [10, 0]
            // gives rows "label 1" showing 10 and "label 2" showing "--", because a zero count is
            // displayed as a dash.
            for ((index, reps) in cell.repsList.withIndex()) {
                val child = inflater.inflate(R.layout.child_user_reps, itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout), false) as ConstraintLayout
                child.findViewById<AppCompatTextView>(R.id.setsValue).text = (tag + " " + (index + 1)).toString()
                child.findViewById<AppCompatTextView>(R.id.tvRepsValue).text =
                    if (reps == 0)
                        "--"
                    else
                        "${reps}"
                child.findViewById<AppCompatTextView>(R.id.tvRepsNotation).text = " " + itemView.context.getString(com.seltafen.fitness.ui.R.string.reps)
                // Weight is shown only for REPS_W_WEIGHT and only while weightList has an entry at
                // this index. If weightList is shorter than repsList, the later rows have no
                // weight columns.
                if (cell.exerciseType == ExerciseType.REPS_W_WEIGHT.value
                    && cell.weightList.isNotEmpty() && cell.weightList.size > index) {
                    child.findViewById<AppCompatTextView>(R.id.tvDotChild).visibility = View.VISIBLE
                    child.findViewById<AppCompatTextView>(R.id.tvWeight).visibility = View.VISIBLE

                    // An exact 0.0 weight shows "--". Any other weight is rounded with
                    // roundToDecimalForth and formatted with toDecimalOrIntString.
                    child.findViewById<AppCompatTextView>(R.id.tvWeight).text =
                        if (cell.weightList[index] == 0.00)
                            "--"
                        else
                            "${(cell.weightList[index]).roundToDecimalForth().toDecimalOrIntString()}"
                    child.findViewById<AppCompatTextView>(R.id.tvWeightUnit).text = "weight".localUnit()
                } else {
                    child.findViewById<AppCompatTextView>(R.id.tvDotChild).visibility = View.GONE
                    child.findViewById<AppCompatTextView>(R.id.tvWeight).visibility = View.GONE
                    child.findViewById<AppCompatTextView>(R.id.tvWeightUnit).visibility = View.GONE
                }
                itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).addView(child)
            }
            // Tapping the filled list opens the same callback as the add button, with this cell.
            itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).setOnClickListener {
                onExerciseClick.invoke(cell)
            }
        }

        /**
         * Reuses the child_user_reps row: the reps columns hold minutes, and the weight columns
         * hold seconds with the sec label.
         */
        private fun inflateDurationLogs(itemView: View, cell: WorkoutUserRepCell) {
            itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).removeAllViews()
            val inflater = LayoutInflater.from(itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).context)
            val tag = if (cell.group?.type == WorkoutSetType.CIRCUIT.value) {
                itemView.resources.getString(com.seltafen.fitness.ui.R.string.round)
            } else if (cell.group?.type == WorkoutSetType.AMRAP.value) {
                itemView.resources.getString(com.seltafen.fitness.ui.R.string.round)
            } else {
                itemView.context.getString(com.seltafen.fitness.ui.R.string.set)
            }
            for ((index, duration) in cell.durationList.withIndex()) {
                // Splits seconds into minutes and remainder. For example, 125 gives mins 2 and sec
                // 5. A negative duration such as -125 gives -2 and -5, which maxOf clamps to 0 and
                // 0.
                val mins = maxOf(0, duration / 60)
                val sec = maxOf(0, duration % 60)
                val child = inflater.inflate(R.layout.child_user_reps, itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout), false) as ConstraintLayout
                child.findViewById<AppCompatTextView>(R.id.setsValue).text = (tag + " " + (index + 1)).toString()
                // The minutes fields and the dot are passed to Visibility with conditions on mins
                // and sec. The seconds fields get no such call, so an entry of 60 (mins 1, sec 0)
                // shows "--" in the seconds column.
                Visibility(mins != 0, child.findViewById(R.id.tvRepsValue), child.findViewById(R.id.tvRepsNotation))
                child.findViewById<AppCompatTextView>(R.id.tvRepsValue).text = if (mins == 0) "--" else "$mins"
                child.findViewById<AppCompatTextView>(R.id.tvRepsNotation).text = " " + itemView.context.getString(R.string.min)
                child.findViewById<AppCompatTextView>(R.id.tvWeight).text = if (sec == 0) "--" else "$sec"
                child.findViewById<AppCompatTextView>(R.id.tvWeightUnit).text = " " + itemView.context.getString(R.string.sec)
                Visibility(mins != 0 && sec != 0, child.findViewById(R.id.tvDotChild))

                itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).addView(child)
            }

            // The same click routing as in inflateRepLogs, so logged durations are also opened
            // through onExerciseClick.
            itemView.findViewById<LinearLayout>(R.id.clUserRepsLayout).setOnClickListener {
                onExerciseClick.invoke(cell)
            }
        }
    }
}
