/*
 * Shows a bottom sheet with two wheels for picking a week and a day within a plan whose total
 * length is given in days, then reports the pick to a listener. newInstance packs the length, its
 * type and the current week and day into the arguments. setupLoops turns the length into per-week
 * day counts, fills both wheels and refills the day wheel whenever the week changes. onAttach
 * finds the listener in the host activity or the parent fragment. onDismiss sends either the wheel
 * positions, when Done set isSubmit, or the original arguments, in both cases as 1-based numbers.
 */
package com.seltafen.fitness.explore.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.viewmodel.PreferredDayViewModel
import com.seltafen.fitness.modules.profile.utils.DurationType
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weigan.loopview.LoopView
import com.weigan.loopview.OnItemSelectedListener
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PreferredDayDialogFragment : BottomSheetDialogFragment() {

    private val TAG_WEEK_LOOP = "weekloop"
    private val TAG_DAY_LOOP = "dayloop"

    val viewModel: PreferredDayViewModel by sharedViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

    }

    companion object {
        const val PREFERRED_DAY = "pref_day"
        const val PREFERRED_WEEK = "pref_week"
        const val PREFERRED_DURATION = "duration"
        const val PREFERRED_DURATION_TYPE = "duration_type"

        /**
         * Week and day are 1-based here, and setupLoops and onDismiss subtract one to get wheel
         * positions.
         */
        fun newInstance(
            weeksCount: Int,
            type: String,
            selectedWeek: Int,
            selectedDay: Int
        ): PreferredDayDialogFragment {
            val fragment = PreferredDayDialogFragment()
            fragment.arguments = Bundle().apply {
                putInt(PREFERRED_DURATION, weeksCount)
                putString(PREFERRED_DURATION_TYPE, type)
                putInt(PREFERRED_WEEK, selectedWeek)
                putInt(PREFERRED_DAY, selectedDay)
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_preferred_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        setupView()
    }

    var mOnPreferredDayListener: OnPreferredDayListener? = null

    interface OnPreferredDayListener {
        fun onPreferredDaySelected(weekValue: Int, dayValue: Int)
    }


    /**
     * The activity takes precedence, and the parent fragment is checked only when the activity
     * does not implement the listener. If neither implements it, selections are not reported.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is OnPreferredDayListener) {
            mOnPreferredDayListener = activity as OnPreferredDayListener
        }
        if (mOnPreferredDayListener == null) {
            if (parentFragment is OnPreferredDayListener) {
                mOnPreferredDayListener = parentFragment as? OnPreferredDayListener
            }
        }
    }

    private fun setupView() {
        // getInt yields 0 rather than null when the key is absent, so the wheels are skipped only
        // when there are no arguments at all.
        val duration = arguments?.getInt(PREFERRED_DURATION)
        if (duration != null) {
            val type = arguments?.getString(PREFERRED_DURATION_TYPE) ?: DurationType.DAYS.value
            setupLoops(duration, type)
        }

        requireView().findViewById<AppCompatButton>(R.id.btnDone).setSafeOnClickListener {
            // Marks the dismissal as a submit, so onDismiss reads the wheels instead of restoring
            // the arguments.
            isSubmit = true
            dismiss()
        }
        // Closing without Done leaves isSubmit false, so the listener receives the originally
        // passed week and day.
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setSafeOnClickListener {
            dismiss()

        }
    }

    private fun setupLoops(duration: Int, durationType: String) {

        // Maps each 1-based week number to the number of days in that week.
        val dayList = HashMap<Int, Int>()

        // Rounds the week count up. For 17 days, 17 / 7 is 2 but 17 / 7.0 is about 2.43, so
        // weekCount becomes 3 and the last week gets 17 % 7 = 3 days, giving {1:7, 2:7, 3:3}. For
        // 14 days the division is exact, so there are 2 weeks of 7 days.
        var weekCount = duration / 7
        var modulo = 7

        val remainder = (duration / 7.0)

        if (remainder > weekCount) {
            weekCount++
            modulo = duration % 7
        }

        // Only the final week takes modulo. With a duration of 0 the range is empty and the week
        // wheel gets no items.
        for (i in 1..weekCount) {
            if (i == weekCount) {
                dayList[i] = modulo
            } else {
                dayList[i] = 7
            }
        }

        val weekLoop = requireView().findViewById<LoopView>(R.id.loopWeek)
        val weekList = ArrayList<String>(dayList.size)

        for (entry in dayList.entries) {
            weekList.add(("${getString(R.string.week)} " + entry.key).capitalize())
        }

        weekLoop.setItems(weekList)
        weekLoop.tag = TAG_WEEK_LOOP

        val dayLoop = requireView().findViewById<LoopView>(R.id.loopDay)
        // The day wheel starts out sized for the preferred week, because that week is shown
        // before any selection is made.
        val days = dayList[arguments?.getInt(PREFERRED_WEEK) ?: 1] ?: 7
        // If the preferred week is beyond the computed weeks, the lookup misses and the wheel
        // shows 7 days.
        val dayItems = ArrayList<String>(10)
        for (i in 1..days) {
            dayItems.add(("${getString(R.string.day)} " + i).capitalize())
        }
        dayLoop.setItems(dayItems)
        dayLoop.tag = TAG_DAY_LOOP

        (requireView().findViewById<LoopView>(R.id.loopWeek)).setListener(object :
            OnItemSelectedListener {
            override fun onItemSelected(index: Int) {

                // The wheel index is 0-based, so index + 1 is the week number. For example, index
                // 2 in a 17-day plan looks up week 3 and shows 3 days.
                val selectedDays = dayList[index + 1] ?: 7

                val dayLoop = requireView().findViewById<LoopView>(R.id.loopDay)
                val dayItems = ArrayList<String>(10)
                for (i in 1..selectedDays) {
                    dayItems.add(("${getString(R.string.day)} " + i).capitalize())
                }
                dayLoop.setItems(dayItems)
            }
        })
        (requireView().findViewById<LoopView>(R.id.loopWeek)).setCurrentPosition(
            arguments?.getInt(
                PREFERRED_WEEK
            )?.minus(1) ?: 0
        )
        (requireView().findViewById<LoopView>(R.id.loopDay)).setCurrentPosition(
            arguments?.getInt(
                PREFERRED_DAY
            )?.minus(1) ?: 0
        )

    }

    /**
     * Set only by Done and cleared at the end of onDismiss, so a later dismissal of the same
     * instance starts as a cancel again.
     */
    var isSubmit = false
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // selectedItem is a 0-based wheel index and the argument fallback is shifted down by one,
        // so both branches share the + 1 applied below.
        val week = if (isSubmit) {
            (requireView().findViewById<LoopView>(R.id.loopWeek)).selectedItem
        } else {
            arguments?.getInt(PREFERRED_WEEK, 0)?.minus(1) ?: 0
        }
        val day = if (isSubmit) {
            (requireView().findViewById<LoopView>(R.id.loopDay)).selectedItem
        } else {
            arguments?.getInt(PREFERRED_DAY, 0)?.minus(1) ?: 0
        }

        // Reports 1-based values; for example, wheel positions 2 and 0 become week 3, day 1.
        mOnPreferredDayListener?.onPreferredDaySelected(week + 1, day + 1)

        isSubmit = false
    }

}
