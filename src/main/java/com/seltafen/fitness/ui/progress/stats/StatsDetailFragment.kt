/*
 * Shows detailed stats for one selected cell over a date range, as a header, an optional row of
 * type tabs, a bar chart and a log list. newInstance packs a StatsTabModel, the Cell and an
 * optional type into arguments; viewInitialization reads them, passes them to viewModel.setValues,
 * and wires the tab and back listeners. The overridden callbacks onHeaderInfoLoaded, onTabLoaded,
 * onGraphLoaded and onLogLoaded then fill the views. Selecting a tab hands its integer tag to
 * viewModel.changeLogType. While attached, the host must be a HomeActivity, whose bottom
 * navigation is hidden until detach.
 */
package com.seltafen.fitness.ui.progress.stats

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.adapter.DetailLogListAdapter
import com.seltafen.fitness.modules.progress.cell.GraphLogCell
import com.seltafen.fitness.modules.progress.cell.StatsActivityCell
import com.seltafen.fitness.modules.progress.cell.StatsNutritionCell
import com.seltafen.fitness.modules.progress.cell.StatsWaterCell
import com.seltafen.fitness.modules.progress.cell.StatsWorkoutCell
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.view.AbstractStatsDetailFragment
import com.seltafen.fitness.modules.progress.viewmodel.StatsTabModel
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.BarValueFormatter
import com.seltafen.fitness.ui.progress.DayAxisValueFormatter
import com.seltafen.fitness.views.RoundedBarChart
import com.seltafen.repository.util.ConfigUtils
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.material.tabs.TabLayout

import java.math.RoundingMode

class StatsDetailFragment :
    AbstractStatsDetailFragment(),
    FragmentNavigation,
    DetailLogListAdapter.CellListener {
    /**
     * Stays null when the layout has no rvLogs view, so onLogLoaded's safe call then does nothing.
     */
    var mAdapter: DetailLogListAdapter? = null

    /**
     * setupView must run before setupListener: it hands the arguments to viewModel first, and
     * setupListener only attaches listeners.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        setupListener()
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by any activity other than
     * HomeActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as HomeActivity).showBottomNavigation()
        // Called with no arguments, unlike the cell-colored calls in setupViewBackGround, so the
        // bars are no longer themed for this screen after it leaves.
        initStatusAndNavigationBar()
    }

    /**
     * Requires the arguments written by newInstance; a missing title becomes an empty string, but
     * a missing cell, start date or end date throws.
     */
    private fun setupView() {
        val tabModel = arguments?.getParcelable<StatsTabModel>(TAB_MODEL)

        val title = tabModel?.tabTitle
        val startDate = tabModel?.tabStartDate
        val endDate = tabModel?.tabEndDate

        val cell = arguments?.getSerializable(CELL) as? Cell
        if (cell == null || startDate == null || endDate == null) {
            throw IllegalArgumentException("CELL, START_DATE and END_DATE should present in argument")
        }
        viewModel.setValues(title ?: "", cell, startDate, endDate)

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The log list is optional in the layout; without it no adapter is created.
        if (requireView().findViewById<RecyclerView?>(R.id.rvLogs) == null) return

        requireView().findViewById<RecyclerView>(R.id.rvLogs).layoutManager =
            LinearLayoutManager(context)
        mAdapter = DetailLogListAdapter(this@StatsDetailFragment)
        requireView().findViewById<RecyclerView>(R.id.rvLogs).adapter =
            mAdapter
    }

    private fun setupListener() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tag = tab?.tag
                // Only Int tags are forwarded; every tab built by getTabByType carries its type
                // code as an Int tag.
                if (tag is Int) {
                    viewModel.changeLogType(tag)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setSafeOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onCellClick(cell: Cell) {
        // Do nothing
    }

    /**
     * Each log pair becomes a GraphLogCell of (first, second), and the adapter also gets the
     * placeholder text to show when the list is empty.
     */
    override fun onLogLoaded(logs: List<Pair<String, String>>) {
        mAdapter?.setData(
            modelList = logs.map { GraphLogCell(it.first, it.second) }.toMutableList(),
            message = resources.getString(com.seltafen.fitness.ui.R.string.stats_empty_log_placeholder),
        )
    }

    override fun onHeaderInfoLoaded(graphHeaderModel: GraphHeaderModel) {
        val leftTitle = SpannableString(graphHeaderModel.leftTitle)
        // Bolds the text before the first "/", or all of it when there is none. For "1200/2000"
        // the bold part is "1200".
        leftTitle.setSpan(StyleSpan(Typeface.BOLD), 0, leftTitle.indexOf("/").let { if (it == -1) leftTitle.length else it }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The tail from "/" on is drawn at half size, so "/2000" appears smaller than "1200".
        // Without "/", the tail from the first space is halved instead. "45 min" stays fully bold,
        // with " min" at half size.
        if (leftTitle.contains("/")) {
            leftTitle.setSpan(
                RelativeSizeSpan(0.5f),
                leftTitle.indexOf("/"),
                leftTitle.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        } else if (leftTitle.contains(" ")) {
            leftTitle.setSpan(
                RelativeSizeSpan(0.5f),
                leftTitle.indexOf(" "),
                leftTitle.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvTotalValue).text = leftTitle
        requireView().findViewById<AppCompatTextView>(R.id.tvTotalValueLabel).text = graphHeaderModel.leftSubTitle
        // A null rightTitle hides both compliance views. Otherwise "85%" becomes a bold "85" and a
        // half-size "%"; without "%" the whole text is bold at normal size.
        if (graphHeaderModel.rightTitle != null) {
            val rightTitle = SpannableString(graphHeaderModel.rightTitle)
            rightTitle.setSpan(StyleSpan(Typeface.BOLD), 0, rightTitle.indexOf("%").let { if (it == -1) rightTitle.length else it }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (rightTitle.contains("%")) {
                rightTitle.setSpan(
                    RelativeSizeSpan(0.5f),
                    rightTitle.indexOf("%"),
                    rightTitle.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            Visibility(true, requireView().findViewById(R.id.tvComplianceValue), requireView().findViewById(R.id.tvComplianceLabel))
            requireView().findViewById<AppCompatTextView>(R.id.tvComplianceValue).text = rightTitle
            requireView().findViewById<AppCompatTextView>(R.id.tvComplianceLabel).text = graphHeaderModel.rightSubTitle
        } else {
            Visibility(false, requireView().findViewById(R.id.tvComplianceValue), requireView().findViewById(R.id.tvComplianceLabel))
        }
    }

    /**
     * Tabs are removed first, so repeated calls rebuild the row rather than appending duplicates.
     */
    override fun onTabLoaded(typeList: List<Int>) {
        requireView().findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        val tabList = mutableListOf<TabLayout.Tab>()
        if (typeList.isEmpty()) {
            Visibility(false, requireView().findViewById<TabLayout>(R.id.tabLayout))
            return
        } else if (typeList.size == 1) {
            Visibility(false, requireView().findViewById<TabLayout>(R.id.tabLayout))
            viewModel.changeLogType(typeList.first())
            return
        }
        // Tabs are built in typeList order, each tagged with its type code. TabLayout selects the
        // first tab added to an empty row on its own.
        typeList.forEach { tab ->
            getTabByType(tab).run {
                tabList.add(this)
            }
        }
        tabList.forEach {
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(it)
            requireView().findViewById<TabLayout>(R.id.tabLayout).invalidate()
        }
        Visibility(true, requireView().findViewById<TabLayout>(R.id.tabLayout))

        // Bundle.getInt yields 0 when the key is absent, so type is null only when there are no
        // arguments at all.
        val type = arguments?.getInt(ACTIVITY_TYPE)
        // The key is removed right after reading, so only the first onTabLoaded preselects from it
        // and later reloads keep whatever tab is current.
        arguments?.remove(ACTIVITY_TYPE)

        if (type != null) {
            // select tab type
            for (index in 0..requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
                val tab = requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)
                if (tab?.tag == type) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).selectTab(requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index))
                    break
                }
            }
        }
    }

    /**
     * Maps a type code to a labelled tab whose tag is that same code, for the tab listener and for
     * preselection in onTabLoaded. Codes 3 and 13 share the energy label. Any unlisted code, 8
     * included, gets the sessions label but still keeps its own code as the tag.
     */
    private fun getTabByType(it: Int): TabLayout.Tab {
        when (it) {
            1 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(com.seltafen.fitness.ui.R.string.sessions)
                    tag = it
                }
            }

            2 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(R.string.duration)
                    tag = it
                }
            }

            3 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(R.string.energy)
                    tag = it
                }
            }

            4 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(com.seltafen.fitness.ui.R.string.calories)
                    tag = it
                }
            }

            5 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(com.seltafen.fitness.ui.R.string.protein)
                    tag = it
                }
            }

            6 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(com.seltafen.fitness.ui.R.string.fat)
                    tag = it
                }
            }

            7 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(com.seltafen.fitness.ui.R.string.carb)
                    tag = it
                }
            }

            9 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(R.string.steps)
                    tag = it
                }
            }
            10 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(R.string.flights)
                    tag = it
                }
            }
            11 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(com.seltafen.fitness.ui.R.string.stats_tab_mov_min)
                    tag = it
                }
            }
            12 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(R.string.distance)
                    tag = it
                }
            }
            13 -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(R.string.energy)
                    tag = it
                }
            }
            else -> {
                return requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    text = getString(com.seltafen.fitness.ui.R.string.sessions)
                    tag = it
                }
            }
        }
    }

    override fun onGraphLoaded(
        graph: List<GraphEntryModel>,
        goal: Int,
    ) {
        // Both dates are converted from yyyyMMdd to "dd MMM". When they are equal the title shows
        // one date instead of a range.
        val start =
            DateHelper.formatDate("yyyyMMdd", "dd MMM", viewModel.mStartDate)
        val end =
            DateHelper.formatDate("yyyyMMdd", "dd MMM", viewModel.mEndDate)
        val dateRange = if (start == end) start.toString() else "$start - $end"

        // A non-empty page title is prefixed with " · ". When the title is empty, the end date's
        // year is appended instead, so the range still shows its year.
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            "${(if (!viewModel.mPageTitle.isNullOrEmpty()) viewModel.mPageTitle + " · " else "")} $dateRange ${(if (viewModel.mPageTitle.isNullOrEmpty()) DateHelper.formatDate("yyyyMMdd", "yyyy", viewModel.mEndDate) else "")}"

        inflateGraphData(graph, goal)
    }

    /**
     * The goal, when non-zero, sets the left axis maximum and a "GOAL" limit line; a goal of 0
     * adds neither.
     */
    private fun inflateGraphData(
        graphEntryList: List<GraphEntryModel>,
        goal: Int,
    ) {
        // Resetting offsets and clearing removes the previous chart before new data arrives, since
        // this runs on every graph load.
        requireView().findViewById<RoundedBarChart>(R.id.barChart).resetViewPortOffsets()
        requireView().findViewById<RoundedBarChart>(R.id.barChart).clear()
        val tf = ResourcesCompat.getFont(requireContext(), R.font.montserratmedium)

        // Work inside post runs later on the UI thread, after the view's pending layout, so the
        // chart is configured once it has its size.
        requireView().findViewById<RoundedBarChart>(R.id.barChart).post {
            val values = ArrayList<BarEntry>()
            val dateList = ArrayList<String>()
            // The headroom starts at the goal plus a tenth of it, truncated to Int. A goal of 2000
            // gives 2000 + 200 = 2200; a goal of 0 gives 0.
            var max: Int = goal + (goal / 10.0).format(1, RoundingMode.CEILING).localeDouble().toInt()

            requireView().findViewById<RoundedBarChart>(R.id.barChart).apply {
                animateXY(800, 800)
                setDrawMarkers(true)
                setPinchZoom(false)
                axisRight.isEnabled = false
                xAxis.setDrawGridLines(false)
                legend.isEnabled = false
                setScaleYEnabled(false)
                isDoubleTapToZoomEnabled = false
                description.isEnabled = false
                setTextAlignment(View.TEXT_ALIGNMENT_CENTER)

                // Bar x positions are the list indices 0, 1, 2 and so on. dateList is filled at
                // the same index, so the axis formatter can look up each label by x value.
                graphEntryList.forEachIndexed { index, graphEntryModel ->
                    values.add(BarEntry(index.toFloat(), graphEntryModel.value.toFloat()))

                    val dateString =
                        DateHelper.formatDate("yyyyMMdd", "MM/dd", graphEntryModel.date) ?: ""
                    dateList.add(dateString)
                    // Any value above the current max raises max to that value plus a tenth of it.
                    // A value of 3000 over a goal of 2000 makes max 3000 + 300 = 3300.
                    if (max < graphEntryModel.value) max = (graphEntryModel.value + (graphEntryModel.value / 10.0).format(1, RoundingMode.CEILING).localeDouble().toInt()).toInt()
                }

                val set1 = BarDataSet(values, "")
                set1.valueFormatter = BarValueFormatter()
                set1.setDrawIcons(false)
                set1.setDrawValues(false)
                // Also sets the status bar color and the header and chart backgrounds for the
                // selected cell type, on every graph load; the returned array is not used here.
                setupViewBackGround()
                set1.color = resources.getColor(R.color.white)
                set1.setGradientColor(resources.getColor(R.color.transparent_semiwhite), resources.getColor(R.color.white))
                val dataSets = ArrayList<IBarDataSet>()
                dataSets.add(set1)
                val data = BarData(dataSets)
                data.highlightEnabled = false
                data.setValueTextSize(10f)
                data.setValueTextColor(resources.getColor(R.color.white))
                // Bar width is 0.4 × min(n, 8) / 8 in x units. With 4 entries it is 0.2 and with 8
                // or more it is 0.4. Since fewer entries also stretch each x unit wider on screen,
                // bars keep roughly the same on-screen width.
                data.barWidth = ((0.4 * values.size.coerceAtMost(GRAPH_MAX_ENTRY_SIZE_X.toInt())) / GRAPH_MAX_ENTRY_SIZE_X).toFloat()
                setData(data)
            }

            val xAxis = requireView().findViewById<RoundedBarChart>(R.id.barChart).xAxis
            xAxis.granularity = 1f
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(true)
            xAxis.enableGridDashedLine(10f, 10f, 10f)
            xAxis.gridColor = ContextCompat.getColor(requireView().findViewById<RoundedBarChart>(R.id.barChart).context, R.color.white)
            xAxis.isGranularityEnabled = true
            xAxis.valueFormatter = DayAxisValueFormatter(dateList)
            xAxis.typeface = tf
            // One x label per bar, up to the eight bars visible at once.
            xAxis.labelCount = values.size.coerceAtMost(GRAPH_MAX_ENTRY_SIZE_X.toInt())
            xAxis.textColor = R.color.white
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawLabels(true)
            xAxis.axisLineColor = Color.WHITE
            val context = requireView().findViewById<RoundedBarChart>(R.id.barChart).context
            if (context != null) {
                xAxis.textSize = 10f
                // Replaces the text color set above with the resolved white color int.
                xAxis.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            val leftAxis = requireView().findViewById<RoundedBarChart>(R.id.barChart).axisLeft
            leftAxis.removeAllLimitLines()
            // The maximum is reset to automatic first. It is then fixed to max only when a goal
            // exists or max is above 1000, so small goal-free charts keep the library's own
            // scaling.
            leftAxis.resetAxisMaximum()
            leftAxis.setDrawAxisLine(false)
            leftAxis.setDrawGridLines(true)
            leftAxis.enableGridDashedLine(10f, 10f, 10f)
            leftAxis.xOffset = 8F
            if (goal != 0) {
                leftAxis.axisMaximum = max.toFloat()
            }
            if (max > 1000) {
                leftAxis.axisMaximum = max.toFloat()
            }
            // An empty chart gets a single y label; otherwise seven labels span 0 to the maximum.
            leftAxis.labelCount = if (values.size == 0) 1 else 7
            leftAxis.axisMinimum = 0f
            leftAxis.isGranularityEnabled = true
            // Granularity 1 keeps y labels on whole steps even when values are small.
            leftAxis.granularity = 1f
            leftAxis.textColor = ContextCompat.getColor(requireView().findViewById<RoundedBarChart>(R.id.barChart).context, R.color.white)
            leftAxis.axisLineColor = ContextCompat.getColor(requireView().findViewById<RoundedBarChart>(R.id.barChart).context, R.color.white)
            leftAxis.gridColor = ContextCompat.getColor(requireView().findViewById<RoundedBarChart>(R.id.barChart).context, R.color.white)

            leftAxis.setValueFormatter(BarValueFormatter())
            leftAxis.typeface = tf

            if (goal != 0) {
                // The goal line is drawn at the raw goal, below the axis maximum, which carries
                // the extra tenth of headroom.
                val limitLine = LimitLine(goal.toFloat(), "GOAL")
                limitLine.lineColor = resources.getColor(R.color.white)
                limitLine.lineWidth = 1f
                limitLine.textColor = resources.getColor(R.color.white)
                limitLine.textSize = 12f
                leftAxis.addLimitLine(limitLine)
            }

            // Makes the number of bars in a screen to 8
            requireView().findViewById<RoundedBarChart>(R.id.barChart).setVisibleXRangeMinimum(1f)
            // With more than eight entries the user scrolls sideways; fitScreen then clears any
            // earlier zoom so the new range starts unzoomed.
            requireView().findViewById<RoundedBarChart>(R.id.barChart).setVisibleXRangeMaximum(GRAPH_MAX_ENTRY_SIZE_X)
            requireView().findViewById<RoundedBarChart>(R.id.barChart).fitScreen()
            requireView().findViewById<RoundedBarChart>(R.id.barChart).isAutoScaleMinMaxEnabled = true
            requireView().findViewById<RoundedBarChart>(R.id.barChart).setExtraLeftOffset(5F)

            // Needed because axis and range settings changed after setData; invalidate then
            // redraws with them.
            requireView().findViewById<RoundedBarChart>(R.id.barChart).notifyDataSetChanged()
            requireView().findViewById<RoundedBarChart>(R.id.barChart).invalidate()
        }
    }

    /**
     * Picks the status bar color and background gradient from the type of viewModel.mSelectedCell;
     * any other type falls back to the workout colors. With no context, no color is chosen and an
     * empty array is passed on. Header and chart share the same right-to-left gradient.
     */
    private fun setupViewBackGround(): IntArray {
        var gradientArray = intArrayOf()
        context?.let {
            when (viewModel.mSelectedCell) {
                is StatsWorkoutCell -> {
                    initStatusAndNavigationBar(statusParsedColor = ConfigUtils.getWorkoutColor())
                    gradientArray = ConfigUtils.getWorkoutColors()
                }

                is StatsNutritionCell -> {
                    initStatusAndNavigationBar(statusParsedColor = ConfigUtils.getMealColor())
                    gradientArray = ConfigUtils.getMealColors()
                }

                is StatsWaterCell -> {
                    initStatusAndNavigationBar(statusParsedColor = ConfigUtils.getWaterColor())
                    gradientArray = ConfigUtils.getWaterColors()
                }

                is StatsActivityCell -> {
                    initStatusAndNavigationBar(statusParsedColor = ConfigUtils.getGoogleFitColor())
                    gradientArray = ConfigUtils.getGoogleFitColors()
                }

                else -> {
                    initStatusAndNavigationBar(statusParsedColor = ConfigUtils.getWorkoutColor())
                    gradientArray = ConfigUtils.getWorkoutColors()
                }
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.headerView).background =
            ViewUtils.getGradientDrawable(gradientArray, orientation = GradientDrawable.Orientation.RIGHT_LEFT)
        requireView().findViewById<ConstraintLayout>(R.id.layoutChart).background =
            ViewUtils.getGradientDrawable(gradientArray, orientation = GradientDrawable.Orientation.RIGHT_LEFT)
        return gradientArray
    }

    override fun getLayoutRes(): Int = R.layout.fragment_progress_stats_detail

    companion object {
        const val CELL = "cell"
        const val TAB_MODEL = "tab_model"

        // The entries which should be visible on a one screen
        const val GRAPH_MAX_ENTRY_SIZE_X = 8f

        /**
         * Not read anywhere in this class.
         */
        const val GRAPH_MAX_ENTRY_SIZE_Y = 6f
        const val ACTIVITY_TYPE = "activity_type"

        /**
         * type is stored only when given. onTabLoaded uses it to preselect the tab with that tag,
         * then removes it.
         */
        fun newInstance(
            tabModel: StatsTabModel,
            cell: Cell,
            type: Int? = null,
        ): StatsDetailFragment {
            val fragment = StatsDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable(TAB_MODEL, tabModel)
            bundle.putSerializable(CELL, cell)
            if (type != null) {
                bundle.putInt(ACTIVITY_TYPE, type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
