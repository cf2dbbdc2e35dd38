/*
 * Shows the progression of one exercise: a header with the latest value and its change, one tab
 * per log type, a line chart and a list of log rows. setupView passes the exercise and preferred
 * type from the arguments bundle to viewModel, and the overridden callbacks (onTabLoaded,
 * onHeaderInfoLoaded, onGraphLoaded, onLogLoaded) then fill each part of the screen. Selecting a
 * tab passes its type tag to viewModel.changeLogType. The header and chart code branch on
 * viewModel.getLogType, so duration values get their own unit styling and minute scaling. The
 * arguments bundle also holds a flag so the caller's preferred tab is selected only once.
 */
package com.seltafen.fitness.ui.progress.progression

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.adapter.DetailLogListAdapter
import com.seltafen.fitness.modules.progress.cell.GraphLogCell
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.view.AbstractExerciseProgressionDetailFragment
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.ProgressionValueFormatter
import com.seltafen.repository.util.ConfigUtils
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_exercise_progression_detail.*
import kotlin.math.max
import kotlin.math.min

/**
 * Acts as the DetailLogListAdapter.CellListener for its own log list, because setupRecyclerView
 * builds the adapter with this fragment as listener.
 */
class ExerciseProgressionDetailFragment :
    AbstractExerciseProgressionDetailFragment(),
    FragmentNavigation, DetailLogListAdapter.CellListener {

    /**
     * Stays null until setupRecyclerView runs, and stays null if rvLogs is missing from the
     * layout; onLogLoaded uses a safe call, so logs that arrive then are dropped.
     */
    var mAdapter: DetailLogListAdapter? = null

    companion object {

        /**
         * Argument key for the ProgressionExerciseCell; setupView reads it back with
         * getSerializable, so the model must survive Bundle serialization.
         */
        const val EXERCISE_MODEL = "exercise"
        /**
         * Argument key for the preferred log type string, used both by setupView and by
         * onTabLoaded to choose the initial tab.
         */
        const val EXERCISE_TYPE = "type"
        /**
         * Flag key that onTabLoaded writes into the same arguments bundle once the preferred type
         * has been applied.
         */
        private const val EXERCISE_TYPE_APPLIED = "type_applied"

        // Chart max visible entry's
        const val GRAPH_MAX_ENTRY_SIZE_X = 8f
        const val GRAPH_MAX_ENTRY_SIZE_Y = 6f

        /**
         * Builds the fragment with its arguments bundle. type may be null here, but setupView
         * casts it to a non-null String, so a null type makes that cast throw.
         */
        fun newInstance(
            model: ProgressionExerciseCell,
            type: String?
        ): ExerciseProgressionDetailFragment {
            return ExerciseProgressionDetailFragment().apply {
                arguments = bundleOf(
                    EXERCISE_MODEL to model,
                    EXERCISE_TYPE to type
                )
            }
        }
    }

    /**
     * Runs the base initialisation first, then hands the arguments to viewModel in setupView, and
     * only then registers the tab and back listeners.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        setupListener()
    }

    /**
     * Casts the host to HomeActivity, so attaching to any other activity throws; the bottom
     * navigation is hidden while this screen is shown.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    private fun setupView() {
        // Both casts are non-nullable, so a missing argument fails here rather than later.
        val model = arguments?.getSerializable(EXERCISE_MODEL) as ProgressionExerciseCell
        val type = arguments?.getString(EXERCISE_TYPE) as String
        // The model and type go to viewModel before the list is built.
        viewModel.setValues(model, type)
        tvTitle.text = model.exercise.exName
        setupRecyclerView()
    }

    /**
     * Skips all setup when rvLogs is null, which leaves mAdapter null.
     */
    private fun setupRecyclerView() {
        if (rvLogs != null) {
            rvLogs.layoutManager = LinearLayoutManager(context)
            mAdapter = DetailLogListAdapter(this)
            rvLogs.adapter = mAdapter
        }
    }

    private fun setupListener() {
        // Only selection matters; reselecting or leaving a tab does nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.tag as? String)?.let {
                    viewModel.changeLogType(it)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })

        // The click goes through setSafeOnClickListener rather than a plain click listener.
        iv_back.setSafeOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Maps each pair to a GraphLogCell, first element then second, and passes the placeholder
     * string to the adapter alongside the list.
     */
    override fun onLogLoaded(logs: List<Pair<String, String>>) {
        mAdapter?.setData(
            logs.map { GraphLogCell(it.first, it.second) }.toMutableList(),
            resources.getString(com.seltafen.fitness.ui.R.string.stats_empty_log_placeholder)
        )
    }

    /**
     * Styles both header values so the numbers stand out and the unit text is shown at half size.
     * Duration titles style each standalone "m" or "s" token; other titles are split at spaces.
     * isPositive picks an up or down arrow, and null shows a neutral icon.
     */
    override fun onHeaderInfoLoaded(headerModel: GraphHeaderModel, isPositive: Boolean?) {
        val leftModelSpan =
            SpannableString(headerModel.leftTitle.trim().toString())
        var isTimeType = false

        // This check uses the workout-module ExerciseType, while the tab and chart code compare
        // against the repository ExerciseType.
        if (viewModel.getLogType() == ExerciseType.DURATION.value) {
            // Set as soon as the type is duration, even if no unit token is found, so the
            // space-based styling below is then skipped.
            isTimeType = true
            // For "12 m 30 s" the tokens are "12", "m", "30", "s": "m" is found at index 3 and "s"
            // at index 8, and each single character gets bold and half-size spans.
            for (value in leftModelSpan.split(" ")) {
                if (value.equals("m", ignoreCase = true) || value.equals(
                        "s",
                        ignoreCase = true
                    )
                ) {
                    leftModelSpan.indexOf(value)
                        .let {
                            // indexOf finds the first occurrence of the token text, and endSpan is
                            // one character past it; when the token is not found, the start is -1
                            // and the span is skipped.
                            val endSpan =
                                if (leftModelSpan.indexOf(value) + 1 <= leftModelSpan.length) (leftModelSpan.indexOf(
                                    value
                                ) + 1) else it
                            if (it > -1) {
                                leftModelSpan.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    it,
                                    endSpan,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                )
                                leftModelSpan.setSpan(
                                    RelativeSizeSpan(0.5f),
                                    it,
                                    endSpan,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                )
                            }
                        }
                }
            }
        }
        // Numbers come before the first space and units after it. "80 kg" gets bold on 0..2 and
        // half size on 2..5; text with no space is bold throughout.
        if (!isTimeType) {
            leftModelSpan.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                if (leftModelSpan.indexOf(" ") == -1) leftModelSpan.length else leftModelSpan.indexOf(
                    " "
                ),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            if (leftModelSpan.contains(" ")) {
                leftModelSpan.setSpan(
                    RelativeSizeSpan(0.5f),
                    leftModelSpan.indexOf(" "),
                    leftModelSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else if (leftModelSpan.contains(" ")) {
                leftModelSpan.setSpan(
                    RelativeSizeSpan(0.5f),
                    leftModelSpan.indexOf(" "),
                    leftModelSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        tvLatestValue.text = leftModelSpan
        // The subtitle is used as plain text, with no spans.
        tvDateLabel.text = headerModel.leftSubTitle.trim().toString()

        // When rightTitle is null or empty, tvChangeInValue and tvChangeDuration keep whatever
        // text they had before.
        headerModel.rightTitle?.let {
            if (it.isNotEmpty()) {
                val rightModelSpan =
                    SpannableString(headerModel.rightTitle?.trim())
                var isTimeTypeRight = false

                if (viewModel.getLogType() == ExerciseType.DURATION.value) {
                    isTimeTypeRight = true
                    for (value in rightModelSpan.split(" ")) {
                        if (value.equals("m", ignoreCase = true) || value.equals(
                                "s",
                                ignoreCase = true
                            )
                        ) {
                            rightModelSpan.indexOf(value).let {
                                val endSpan =
                                    if (rightModelSpan.indexOf(value) + 1 <= rightModelSpan.length)
                                        (rightModelSpan.indexOf(value) + 1)
                                    else it
                                if (it > -1) {
                                    rightModelSpan.setSpan(
                                        StyleSpan(Typeface.BOLD),
                                        it,
                                        endSpan,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                    )
                                    rightModelSpan.setSpan(
                                        RelativeSizeSpan(0.5f),
                                        it,
                                        endSpan,
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                                    )
                                }
                            }
                        }
                    }
                }
                if (!isTimeTypeRight) {
                    // The bold part runs up to the second space. For "+ 5 kg", index is 2, "5 kg"
                    // has its space at 1, so subStringIndex is 3: "+ 5" is bold and " kg" is half
                    // size. For "+5 kg", subStringIndex is -1 + 3 = 2.
                    val index = rightModelSpan.indexOf(" ") + 1
                    val subStringIndex = rightModelSpan.subSequence(index, rightModelSpan.length)
                        .toString().indexOf(" ") + index

                    rightModelSpan.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        if (subStringIndex == -1) rightModelSpan.length else subStringIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // subStringIndex is -1 only when the text has no space at all (index 0), and
                    // then the whole text stays bold with no half-size part.
                    if (subStringIndex != -1)
                        rightModelSpan.setSpan(
                            RelativeSizeSpan(0.5f),
                            subStringIndex,
                            rightModelSpan.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                }
                tvChangeInValue.text = rightModelSpan
                tvChangeDuration.text = headerModel.rightSubTitle?.trim()
            }
        }

        // Both arrows are themed with the same neutral progression style; only the drawable
        // changes with the sign.
        if (isPositive != null) {
            val greenUp =
                if (isPositive) requireContext().getDrawableWithTheme(
                    com.seltafen.fitness.ui.R.drawable.ic_up_arrow_full_circular,
                    R.style.Custom_View_Theme_NeutralProgression
                )
                else requireContext().getDrawableWithTheme(
                    com.seltafen.fitness.ui.R.drawable.ic_down_arrow_full_circular,
                    R.style.Custom_View_Theme_NeutralProgression
                )
            tvChangeInValue.setCompoundDrawablesWithIntrinsicBounds(greenUp, null, null, null)
        } else {
            // Resource id 0 clears the left drawable, so an empty change value shows no icon
            // rather than the no-progression one.
            val noProgression = tvChangeInValue.let {
                if (it.text.isEmpty()) 0 else com.seltafen.fitness.ui.R.drawable.ic_no_progression_circular
            }
            tvChangeInValue.setCompoundDrawablesWithIntrinsicBounds(
                noProgression,
                0,
                0,
                0
            )
        }
    }

    /**
     * Clears old tabs on every load. No tabs hides the bar. One type also hides the bar, but calls
     * changeLogType directly because no selection event would fire.
     */
    override fun onTabLoaded(tabList: List<String>) {
        tabLayout.removeAllTabs()

        if (tabList.isEmpty()) {
            Visibility(false, tabLayout)
            return
        }

        if (tabList.size == 1) {
            Visibility(false, tabLayout)
            viewModel.changeLogType(tabList.first())
            return
        }

        // Tabs are added in the order of tabList; adding the first tab to the empty layout makes
        // it the selected tab.
        tabList.map { getTabByType(it) }
            .forEach {
                tabLayout.addTab(it)
            }

        tabLayout.invalidate()
        Visibility(true, tabLayout)

        // EXERCISE_TYPE is read once and then marked as applied, so the caller's preferred tab is selected
        // only on the first tab load; later reloads keep whatever tab the user picked.
        val type = if (arguments?.getBoolean(EXERCISE_TYPE_APPLIED) == true) null
            else (arguments?.getSerializable(EXERCISE_TYPE) as? String)
        // Written before the search below, so even a type with no matching tab is not retried on
        // later loads.
        arguments?.putBoolean(EXERCISE_TYPE_APPLIED, true)

        if (type != null)
            // Compares each tab's tag with the preferred type and stops at the first match;
            // getTabAt returns null past the last tab, and that never equals a non-null type.
            // selectTab goes through the listener from setupListener.
            for (i in 0..tabLayout.tabCount) {
                if (tabLayout.getTabAt(i)?.tag != type)
                    continue
                tabLayout.selectTab(tabLayout.getTabAt(i))
                break
            }
    }

    /**
     * Maps a repository type value to a labelled tab whose tag is the raw type string, which
     * onTabSelected later passes to changeLogType.
     */
    private fun getTabByType(type: String): TabLayout.Tab {
        when (type) {

            com.seltafen.repository.data.ExerciseType.REPS_W_WEIGHT.value -> tabLayout.newTab()
                .apply {
                    text = getString(R.string.weight)
                    tag = type
                }

            com.seltafen.repository.data.ExerciseType.REPS.value -> tabLayout.newTab().apply {
                text = getString(com.seltafen.fitness.ui.R.string.reps).capitalize()
                tag = type
            }

            com.seltafen.repository.data.ExerciseType.DURATION.value -> tabLayout.newTab()
                .apply {
                    text = getString(R.string.duration)
                    tag = type
                }

            else -> tabLayout.newTab().apply {
                // Unknown types still get a tab, with an empty label, so their tag can still be
                // selected.
                text = ""
                tag = type
            }
        }.also {
            return it
        }
    }

    override fun onGraphLoaded(graph: List<GraphEntryModel>, goal: Int) {
        inflateGraphData(graph, goal)
    }

    @SuppressLint("WrongConstant")
    private fun inflateGraphData(graphEntriesList: List<GraphEntryModel>, goal: Int) {
        // Duration histories switch to minutes when any value exceeds 120 (seconds, by this
        // division). Values 90 and 150 then plot as 1.5 and 2.5, and the goal is divided the same
        // way below.
        val toMin =
            viewModel.getLogType() == com.seltafen.repository.data.ExerciseType.DURATION.value && graphEntriesList.any { it.value > 120 }

        // Clears the previous chart state first, because this runs again on every graph load.
        lineChart.resetViewPortOffsets()
        lineChart.clear()
        setupViewBackGround()
        val font = ResourcesCompat.getFont(requireContext(), R.font.montserratmedium)
        lineChart?.apply {

            /** Initialize the basic Properties on Graph View */
            animateXY(800, 800)
            setDrawMarkers(true)
            setPinchZoom(false)
            xAxis.setAvoidFirstLastClipping(true)
            setScaleYEnabled(false)
            setDoubleTapToZoomEnabled(false)
            axisRight.isEnabled = false //disable the right side values.
            xAxis.setDrawGridLines(false)

            // Hide description and legend
            val description: Description = this.description
            description.isEnabled = false
            legend.isEnabled = false
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER)

            val months = ArrayList<String>()

            // Builds one label per entry, converting yyyyMMdd to MM/dd, with "N/A" when formatDate
            // returns null; label i matches entry x value i.
            graphEntriesList.forEach {
                months.add(
                    DateHelper.formatDate(
                        "yyyyMMdd",
                        "MM/dd",
                        it.date
                    ) ?: "N/A"
                )
            }

            //Update X Axis
            xAxis.apply {
                // Shows at most 8 labels, the same number as GRAPH_MAX_ENTRY_SIZE_X visible
                // entries.
                setLabelCount(min(months.size, 8))
                valueFormatter = ProgressionValueFormatter(months)
                granularity = 1f
                setDrawAxisLine(false)
                setDrawGridLines(false)
                isGranularityEnabled = true
                setTextColor(R.color.white)
                position = XAxis.XAxisPosition.BOTTOM
                setDrawLabels(true)
                setAvoidFirstLastClipping(true)
                val tempColor = Color.WHITE
                axisLineColor = tempColor
                context?.let {
                    textSize = 10f
                    setTextColor(ContextCompat.getColor(it, R.color.white))
                }
                typeface = font
            }

            //Update Y Axis Left
            axisLeft.apply {
                removeAllLimitLines()
                resetAxisMaximum()
                setDrawAxisLine(false)
                setDrawGridLines(true)
                setTextColor(ContextCompat.getColor(context, R.color.white))
                axisLineColor = ContextCompat.getColor(context, R.color.white)
                gridColor = context.let { ContextCompat.getColor(it, R.color.white) }
                // An empty history gets a single label; otherwise 7.
                setLabelCount(if (months.size == 0) 1 else 7)
                axisMinimum = 0f
                isGranularityEnabled = true
                granularity = 1f
                typeface = font
                textSize = 10f
            }
        }

        // Data to show on Chart
        val yVals1 = java.util.ArrayList<Entry>()

        // The x value is the list index, not a date, so entries are evenly spaced whatever their
        // real gaps.
        for (i in graphEntriesList.indices) {
            yVals1.add(
                Entry(
                    i.toFloat(),
                    (if (toMin) (graphEntriesList[i].value.toFloat() / 60) else graphEntriesList[i].value.toFloat())
                )
            )
        }

        // Chart Data Set initialise with value
        val set1 = LineDataSet(yVals1, "").apply {
            setDrawFilled(true)
            fillDrawable =
                ContextCompat.getDrawable(requireContext(), R.drawable.gradient_progress_line_set)
            highLightColor = ContextCompat.getColor(requireContext(), R.color.white)

            lineWidth = 2f
            setDrawCircles(true)
            circleHoleRadius = 0f
            circleRadius = 4f
            valueTextSize = 10f
            setDrawValues(true)
            circleHoleColor = ContextCompat.getColor(requireContext(), R.color.white)
            color = ContextCompat.getColor(requireContext(), R.color.white)
            valueTextColor = ContextCompat.getColor(requireContext(), R.color.white)
            setCircleColor(ContextCompat.getColor(requireContext(), R.color.white))
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(false)
            valueTypeface = font
            valueFormatter = ProgressionValueFormatter(emptyList())
        }

        val dataSets = java.util.ArrayList<ILineDataSet>()
        dataSets.add(set1)
        // create a data object with the data sets
        val data = LineData(dataSets)
        // set data
        lineChart.data = data
        val yValueLeft: YAxis = lineChart.axisLeft
        // A positive goal widens the axis to leave 10 units around it. With toMin and a goal of
        // 300, the goal is 5, the maximum becomes at least 15, and the minimum drops from 0 to -5.
        if (yVals1.isNotEmpty()) {
            if (goal > 0) {
                val tempMaxLimit = yValueLeft.axisMaximum
                yValueLeft.apply {
                    axisMaximum = max(tempMaxLimit, (if (toMin) goal / 60f else goal.toFloat()) + 10f)
                    axisMinimum = min(axisMinimum, (if (toMin) goal / 60f else goal.toFloat()) - 10f)
                }
            }
        } else {
            // With no entries the axis is fixed at 0..10, so the empty chart still has a scale.
            yValueLeft.apply {
                axisMinimum = 0f
                axisMaximum = 10f
            }
        }
        lineChart.setVisibleXRangeMinimum(1f) //In Number of Entries.
        // Shows 1 to 8 entries at a time, so longer histories have to be scrolled horizontally.
        lineChart.setVisibleXRangeMaximum(GRAPH_MAX_ENTRY_SIZE_X)
        lineChart.fitScreen()
        lineChart.setAutoScaleMinMaxEnabled(true)
        lineChart.setExtraLeftOffset(5f)

        lineChart.notifyDataSetChanged()
        lineChart.invalidate()
    }

    /**
     * Colours the header and chart container with the configured workout gradient. The navigation
     * bar takes the second colour, or null when there are fewer than two. Without a context the
     * array stays empty and is still passed to getGradientDrawable.
     */
    private fun setupViewBackGround(): IntArray {
        var colorPrimary = intArrayOf()
        context?.let {
            colorPrimary = ConfigUtils.getWorkoutColors()
            initStatusAndNavigationBar(
                navigationParsedColor = colorPrimary.getOrNull(1)
            )
        }
        headerView.background =
            ViewUtils.getGradientDrawable(colorPrimary, GradientDrawable.Orientation.RIGHT_LEFT)

        layoutChart.background =
            ViewUtils.getGradientDrawable(colorPrimary, GradientDrawable.Orientation.RIGHT_LEFT)
        return colorPrimary
    }

    override fun onCellClick(cell: Cell) {

    }

    override fun getLayoutRes(): Int = R.layout.fragment_exercise_progression_detail

}
