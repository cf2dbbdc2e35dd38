/*
 * Renders a workout summary row in a RecyclerView from a WorkoutStatsCell: date, duration,
 * calories, heart rate, a feedback icon, notes and a two-tab strip. The adapter asks isForViewType
 * to claim the item, onCreateViewHolder inflates layout_workout_stats, and onBindViewHolder hands
 * the cell to the holder's bind. Each bind fills the views and replaces the tab listener, which
 * reports the selected tab to the OnTabSelectListener given to the constructor. Tab text is bolded
 * through HTML when the holder is created and when a tab is selected.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutStatsCell
import com.seltafen.fitness.modules.workout.utils.WorkoutFeedback
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.utils.getMinuteSecond
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.google.android.material.tabs.TabLayout
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.layout_workout_stats.view.*

class WorkoutStatsDelegate(private val listener: OnTabSelectListener) :
    AbsListItemAdapterDelegate<WorkoutStatsCell, Cell, WorkoutStatsDelegate.WorkoutStatsViewHolder>() {

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        // Only WorkoutStatsCell items are routed to this delegate; other cells are left to other
        // delegates.
        return item is WorkoutStatsCell
    }

    override fun onBindViewHolder(
        item: WorkoutStatsCell,
        holder: WorkoutStatsViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind redraws all fields.
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup): WorkoutStatsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView attaches the row itself; parent only
        // supplies layout params.
        return WorkoutStatsViewHolder(
            inflater.inflate(
                R.layout.layout_workout_stats,
                parent,
                false
            )
        )
    }

    // Declared inner so the tab listener built in bind can reach the delegate's listener.
    inner class WorkoutStatsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Show the initially selected tab in bold
            val tabSelected = itemView.tabLayout.getTabAt(itemView.tabLayout.selectedTabPosition)
            // The two-argument fromHtml needs API 24 (N); older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tabSelected?.text = Html.fromHtml("<b>" + tabSelected?.text + "</b>",Html.FROM_HTML_MODE_LEGACY)
            } else {
                tabSelected?.text = Html.fromHtml("<b>" + tabSelected?.text + "</b>")
            }
        }

        fun bind(
            stats: WorkoutStatsCell
        ) {

            // A null date or conversion makes the safe-call chain yield null, leaving the date
            // text empty.
            itemView.tvWorkoutDate.text =
                stats.date?.toDate()?.getTimeInFormat(" hh:mm aaa , dd MMM yyyy")

            itemView.tvDurationValue.text = getMinuteSecond(stats.duration)

            // Zero or negative calories are shown as "--".
            itemView.tvCalValue.text = if (stats.cal > 0) stats.cal.toString() else "--"

            itemView.tvHeartRateValue.text =
                if (stats.avgHeartRate > 0) stats.avgHeartRate.toString() else "--"

            // The average heart rate label is shown only when an average exists.
            Visibility(stats.avgHeartRate > 0, itemView.tvHeartRateAvg)

            // A range appears only when both bounds are positive, e.g. min 90 and max 150 give "90
            // - 150 bpm"; otherwise the generic heart rate string is shown.
            if (stats.minHeartRate>0&&stats.maxHeartRate>0) {
                itemView.tvHeartRateLabel.text = "${stats.minHeartRate} - ${stats.maxHeartRate} bpm"
            } else {
                itemView.tvHeartRateLabel.text = itemView.context.getString(com.seltafen.fitness.ui.R.string.heartRate)
            }

            // Feedback is stored as an ordinal of WorkoutFeedback; a value matching none of the
            // three branches leaves the image unchanged.
            when (stats.feedback) {
                WorkoutFeedback.EASY.ordinal -> itemView.ivWorkoutFeedback.setImageResource(R.drawable.ic_easy)
                WorkoutFeedback.JUST_RIGHT.ordinal -> itemView.ivWorkoutFeedback.setImageResource(R.drawable.ic_happy)
                WorkoutFeedback.HARD.ordinal -> itemView.ivWorkoutFeedback.setImageResource(R.drawable.ic_sad)
            }

            // Notes that are empty or only whitespace hide the whole feedback group.
            if (stats.notes.isBlank()) {
                Visibility(false, itemView.g_feedback)
            } else {
                Visibility(true, itemView.g_feedback)
                itemView.tv_review.text = stats.notes
            }

            Visibility(stats.showTabs, itemView.tabLayout)



            // Clearing first keeps a recycled holder from piling up listeners and firing the
            // callback once per earlier bind.
            itemView.tabLayout.clearOnTabSelectedListeners()
            itemView.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                // toString drops the bold span, so re-parsing the plain string shows the tab in
                // normal weight again.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val tabSelected = tab

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tabSelected?.text =
                            Html.fromHtml(tab?.text.toString(), Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        tabSelected?.text = Html.fromHtml(tab?.text.toString())
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Position 0 maps to EXERCISES and 1 to REP_N_WEIGHT; any other position sends
                    // no callback.
                    if (tab?.position == 0) {
                        listener.onTabSelected(OnTabSelectListener.EXERCISES)
                    } else if (tab?.position == 1) {
                        listener.onTabSelected(OnTabSelectListener.REP_N_WEIGHT)
                    }

                    val tabSelected = tab


                    // The selected tab's text is wrapped in b tags to bold it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tabSelected?.text = Html.fromHtml(
                            "<b>" + tab?.text + "</b>", Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        tabSelected?.text = Html.fromHtml("<b>" + tab?.text + "</b>")
                    }
                }

            })


        }
    }
}
