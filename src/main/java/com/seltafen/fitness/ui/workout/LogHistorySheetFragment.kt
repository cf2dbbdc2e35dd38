/*
 * Shows the logged sets of one exercise in a bottom sheet, reading them from a
 * LiveWorkoutViewModel shared with the screen that opened it. onViewCreated gets that view model,
 * adds one row per set to logsContainer, and fills in the updated-on date and the exercise title.
 * Each row's text comes from getSetInfoSpannedText, which picks its format from the exercise type
 * at the end of exInfoId. spanLarge makes the numbers bold and larger. Dismissing the sheet calls
 * requestResume on the same view model.
 */
package com.seltafen.fitness.ui.workout

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.TimeUnits
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.data.ExLogs
import com.seltafen.repository.data.ExerciseType
import com.seltafen.repository.prefs.AppPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject

class LogHistorySheetFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Takes no arguments, because everything shown is read from the shared view model.
         */
        fun instance(): LogHistorySheetFragment {
            return LogHistorySheetFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_exercise_log_history, container, false)
    }

    /**
     * Koin injects this, and it is handed to the view model factory below.
     */
    val appPreference: AppPreference by inject()

    /**
     * Stays null until onViewCreated, so onDismiss uses a safe call and skips requestResume if the
     * view was never created.
     */
    var liveViewModel: LiveWorkoutViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The parent fragment is used first, and the fragment in R.id.workout_details is the
        // fallback. This scopes the view model to the opening screen's owner; if neither exists,
        // the !! below throws.
        val parent = parentFragment
            ?: requireActivity().supportFragmentManager.findFragmentById(
                R.id.workout_details
            )
        // With the same owner and class, ViewModelProviders returns the instance already stored
        // for that owner, so the history read here is the one the workout screen holds.
        liveViewModel = ViewModelProviders.of(
            parent!!,
            LiveWorkoutViewModel.PrefViewModelFactory(requireActivity().application, appPreference)
        )
            .get(LiveWorkoutViewModel::class.java)
        // A null history leaves the layout as inflated, and a null sets list adds no rows.
        liveViewModel?.getExerciseLogHistory()?.let { history ->
            history.exInfo.sets?.forEachIndexed { index, it ->
                val logView = LayoutInflater.from(requireContext()).inflate(
                    R.layout.item_log_history_set,
                    requireView().findViewById(R.id.logsContainer),
                    false
                )
                // Set numbers start at 1, so index 0 is shown as "1.".
                logView.findViewById<TextView>(R.id.setTitle).text = "${index + 1}."
                val exInfo = logView.findViewById<TextView>(R.id.setInfo)
                // The type key is the text after the last colon, e.g. "a:b" gives "b". An id
                // without a colon is used whole, and a key matching no type gives empty text.
                history.exInfoId.split(":").lastOrNull()?.let { key ->
                    exInfo.text = getSetInfoSpannedText(key, it)
                }
                requireView().findViewById<LinearLayout>(R.id.logsContainer).addView(logView)
            }
            // A missing date leaves whatever text the layout already has.
            history.exInfo.date?.let {
                requireView().findViewById<AppCompatTextView>(R.id.updatedOnTv).text =
                    DateHelper.format(
                        it.toDate(),
                        "dd MMM yyyy"
                    )
            }
            requireView().findViewById<AppCompatTextView>(R.id.titleTv).text = history.exName
        }
    }

    /**
     * Builds one set's text from the type. Rep types show reps and, for REPS_W_WEIGHT, a bullet
     * and a weight; DURATION shows hours, minutes and seconds. Any other type returns an empty
     * string.
     */
    private fun getSetInfoSpannedText(type: String, exLog: ExLogs): CharSequence {
        var spanned: CharSequence = ""
        if (type == ExerciseType.REPS.value || type == ExerciseType.REPS_W_WEIGHT.value) {
            // A null or non-positive rep count is shown as "-".
            val rep = exLog.value ?: 0
            spanned = TextUtils.concat(
                spanLarge((if (rep <= 0) "-" else exLog.value.toString())),
                " " + getString(com.seltafen.fitness.ui.R.string.reps)
            )

            if (type == ExerciseType.REPS_W_WEIGHT.value) {
                // A null or non-positive weight shows "-". Otherwise the value is converted with
                // localUnit("weight"), rounded, and formatted to two decimals, followed by the
                // unit label.
                val weight =
                    if (exLog.weight ?: 0.0 <= 0.0) "-" else exLog.weight?.let {
                        it.localUnit("weight").roundToDecimalForth().format(2)
                    } ?: "-"

                spanned = TextUtils.concat(
                    spanned, "  ", getString(R.string.bullet), "  ", spanLarge(weight),
                    " " + "weight".localUnit()
                )

            }
        } else if (type == ExerciseType.DURATION.value) {
            val duration = exLog.duration ?: 600

            // A zero duration shows "- " and the seconds unit, with no large span.
            if (duration == 0) {
                spanned = TextUtils.concat(
                    "- ",
                    TimeUnits.SEC.value
                )
            } else {
                // Splits the duration into parts, e.g. 3725 gives hours 1, minutes 62 % 60 = 2 and
                // seconds 5, shown as "1 h  2 min  5 s" in the TimeUnits labels. A part that is
                // zero is left out.
                val seconds: Int = duration % 60
                val minutes = (duration / 60).let { if (it >= 60) it % 60 else it }
                val hours = duration / 3600
                if (hours > 0) {

                    spanned = TextUtils.concat(
                        spanLarge(hours.toString()), " ",
                        TimeUnits.HOUR.value
                    )
                }
                if (minutes > 0) {

                    spanned = TextUtils.concat(
                        spanned, "  ",
                        spanLarge(minutes.toString()), " ",
                        TimeUnits.MIN.value
                    )
                }
                if (seconds > 0) {

                    spanned = TextUtils.concat(
                        spanned, "  ",
                        spanLarge(seconds.toString()), " ",
                        TimeUnits.SEC.value
                    )
                }
            }
        }
        return spanned
    }

    /**
     * Applies a 1.6x relative size and bold to the whole text. Because both spans cover the full
     * range, the caller gets the number emphasized and the plain unit text beside it.
     */
    private fun spanLarge(text: String): SpannableString {
        val spannable = SpannableString(text)
        spannable.setSpan(
            RelativeSizeSpan(1.6f),
            0,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            spannable.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannable
    }

    /**
     * Runs however the sheet is closed, so the shared view model is asked to resume each time.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        liveViewModel?.requestResume()
    }
}
