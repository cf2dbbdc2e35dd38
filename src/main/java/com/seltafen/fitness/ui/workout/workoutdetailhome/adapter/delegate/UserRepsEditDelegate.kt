/*
 * Renders each RepWeightEditCell as an editable set row in a RecyclerView and writes every
 * keystroke straight back into that cell. Duration cells split cell.duration (seconds) into a
 * minutes field and a seconds field and recombine them on each change; other cells edit cell.rep
 * and cell.weight. Each view keeps its current TextWatcher in its tag, and every bind removes that
 * watcher before attaching a new one, so a recycled view stops writing into the cell it showed
 * before. isForViewType records the list size in itemCount, and bind later reads it to choose the
 * keyboard action, so the adapter's type check must run before binding for that value to be
 * current.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.helper.IntegerFilterMinMax
import com.seltafen.fitness.ui.views.DecimalDigitsInputFilter
import com.seltafen.fitness.ui.workout.RepWeightEditCell
import com.seltafen.repository.components.localUnit
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.workout_edit_reps.view.*

class UserRepsEditDelegate :
    AbsListItemAdapterDelegate<RepWeightEditCell, Cell, UserRepsEditDelegate.ExerciseRepsEditHolder>() {
    // Size of the whole item list, including cells of other types, as last seen by isForViewType;
    // bind compares it with adapterPosition.
    var itemCount = 0
    // Besides matching the type, every call refreshes itemCount as a side effect.
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        itemCount = items.size
        return item is RepWeightEditCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): ExerciseRepsEditHolder {
        return ExerciseRepsEditHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.workout_edit_reps,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        item: RepWeightEditCell,
        holder: ExerciseRepsEditHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    // Inner so that bind can read the delegate's itemCount.
    inner class ExerciseRepsEditHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(cell: RepWeightEditCell) {
            with(itemView) {
                // The number comes from the position in the whole adapter list, so any non-set
                // cells before this row shift it.
                tvKeyName.text = "Set ${adapterPosition + 1}"
                if (cell.exerciseRefType == ExerciseType.DURATION.value) {
                    // Duration is kept in seconds: the rep field edits minutes, the weight field seconds
                    tvRepNotation.text = context.getString(R.string.min)
                    tvWeightNotation.text = context.getString(R.string.sec)
                    // The seconds field, its notation and the dot get a fixed true here, while the
                    // other branch passes a type check.
                    Visibility(true, tvWeightValue, tvWeightNotation, dot)
                    tvWeightValue.inputType = InputType.TYPE_CLASS_NUMBER
                    // Seconds are capped at 59 and minutes at 120, so the largest duration the
                    // fields can hold is 120 * 60 + 59 = 7259 seconds.
                    tvWeightValue.filters = arrayOf(IntegerFilterMinMax(0, 59))
                    tvRepValue.inputType = InputType.TYPE_CLASS_NUMBER
                    tvRepValue.filters = arrayOf(IntegerFilterMinMax(0, 120))
                    // The tag holds the watcher from this view's previous bind; without removing
                    // it, the setText calls below would also write into the old cell.
                    tvRepValue.getTag()?.let { tag ->
                        tvRepValue.removeTextChangedListener(tag as TextWatcher)
                    }
                    val textWatcher: TextWatcher = object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // The minutes watcher rebuilds the total from both fields, reading
                            // seconds from the other view: "2" minutes with "30" seconds gives
                            // 150.
                            val seconds = tvWeightValue.text.toString().toSafeInt()
                            // Blank minutes count as 0, so the duration becomes just the seconds.
                            val min = if (s?.trim().isNullOrEmpty()) 0 else s.toString()
                                .toSafeInt()
                            cell.duration = (min * 60) + seconds
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    }
                    tvRepValue.addTextChangedListener(textWatcher)
                    // The watcher is stored in the tag so the next bind can find and detach it.
                    tvRepValue.setTag(textWatcher)
                    tvWeightValue.getTag()?.let { tag ->
                        tvWeightValue.removeTextChangedListener(tag as TextWatcher)
                    }
                    val weightTextWatcher: TextWatcher = object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // Mirror of the minutes watcher: blank seconds count as 0, minutes
                            // come from tvRepValue.
                            val seconds =
                                if (s?.trim().isNullOrEmpty()) 0 else s.toString().toSafeInt()
                            val min = tvRepValue.text.toString().toSafeInt()
                            cell.duration = (min * 60) + seconds

                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    }
                    tvWeightValue.addTextChangedListener(weightTextWatcher)
                    tvWeightValue.setTag(weightTextWatcher)
                    // Null or non-zero durations are split into fields, for example 125 gives "2"
                    // and "5"; null gives two empty strings. Since the watchers are already
                    // attached, these setText calls fire them, so a null duration ends as 0 once
                    // both empty texts are applied.
                    if (cell.duration == null || cell.duration != 0) {
                        val min = (cell.duration?.div(60))
                        val seconds = (cell.duration?.rem(60))
                        tvRepValue.setText(min?.toString() ?: "")
                        tvWeightValue.setText(seconds?.toString() ?: "")
                    } else {
                        // A zero duration shows empty fields rather than "0".
                        tvRepValue.setText("")
                        tvWeightValue.setText("")
                    }
                } else {
                    // The weight field, notation and dot follow the type check, so only
                    // REPS_W_WEIGHT cells pass true.
                    Visibility(
                        cell.exerciseRefType == ExerciseType.REPS_W_WEIGHT.value,
                        tvWeightValue, tvWeightNotation, dot
                    )
                    // The input type is reset here, so a view first bound as a duration cell
                    // accepts decimal weights again.
                    tvWeightValue.inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    tvWeightValue.filters =
                        arrayOf(
                            DecimalDigitsInputFilter(
                                2,
                                3
                            )
                        )
                    // Same detach step as in the duration branch, needed because a view may switch
                    // between cell types when recycled.
                    tvRepValue.getTag()?.let { tag ->
                        tvRepValue.removeTextChangedListener(tag as TextWatcher)
                    }
                    val textWatcher: TextWatcher = object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // Blank text stores 0 reps; other text goes through toSafeInt.
                            cell.rep = if (s?.trim().isNullOrEmpty()) 0 else s.toString()
                                .toSafeInt()
                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    }

                    tvRepValue.addTextChangedListener(textWatcher)
                    tvRepValue.setTag(textWatcher)
                    tvWeightValue.getTag()?.let { tag ->
                        tvWeightValue.removeTextChangedListener(tag as TextWatcher)
                    }
                    val weightTextWatcher: TextWatcher = object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // Blank text stores 0.0; other text is parsed with localeDouble.
                            cell.weight = if (s?.trim().isNullOrEmpty()) 0.0 else s.toString()
                                .localeDouble()

                        }

                        override fun afterTextChanged(s: Editable?) {
                        }
                    }

                    tvWeightValue.addTextChangedListener(weightTextWatcher)
                    tvWeightValue.setTag(weightTextWatcher)
                    // A zero rep count shows as empty; a null count also shows empty, and that
                    // setText fires the watcher above, which stores 0.
                    if (cell.rep == null || cell.rep != 0) {
                        tvRepValue.setText(cell.rep?.toString() ?: "")
                    } else {
                        tvRepValue.setText("")
                    }

                    // A zero weight shows as empty. Other weights pass through roundToDecimalForth
                    // and toDecimalOrIntString; a null weight shows empty and the watcher then
                    // stores 0.0.
                    if (cell.weight == 0.0) {
                        tvWeightValue.setText("")
                    } else {
                        tvWeightValue.setText(cell.weight?.roundToDecimalForth()
                            ?.toDecimalOrIntString() ?: "")
                    }
                    // This label is set only in this branch; the duration branch sets its own
                    // seconds label instead.
                    tvWeightNotation.text = "weight".localUnit()
                }
                // Only the row whose position equals itemCount minus 3 gets the Done action, for
                // example position 5 in an 8-item list; every other row gets Next. The option is
                // written on every bind, so a recycled view never keeps a stale action.
                if (itemCount - 3 == adapterPosition) tvWeightValue.imeOptions =
                    EditorInfo.IME_ACTION_DONE
                else tvWeightValue.imeOptions = EditorInfo.IME_ACTION_NEXT
            }
        }
    }
}
