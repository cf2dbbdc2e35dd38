/*
 * Presents the detail screen for one progress comparison. Arguments from newInstance select a
 * ProgressViewType and a ComparisonValueModel; viewInitialization wires the listeners and the log
 * list, then asks the view model for data and reacts to its graph LiveData. Each emission fills
 * the header, replaces the log rows, stores the goal and calls setGraph, which draws a line chart
 * for MEASUREMENT or a bar chart for NUTRITION and hides the other. Both chart paths copy the
 * chart's viewport offsets into the margins of overlay layouts so those overlays line up with the
 * plotting area, and setupViewBackGround paints the top bar and chart area with the matching
 * gradient.
 */
package com.seltafen.fitness.ui.progress.comparison

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.models.ComparisonValueModel
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.MeasurementModel
import com.seltafen.fitness.modules.progress.view.AbstractComparisonDetailFragment
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.data.ProgressViewType
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.DayAxisValueFormatter
import com.seltafen.fitness.ui.progress.adapter.ComparisonLogAdapter
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.ArrayList
import kotlin.math.max
import kotlin.math.min

/**
 * Patterns for turning stored yyyyMMdd dates into readable header dates; the header and click code
 * pass equal string literals rather than these constants.
 */
const val SOURCE_DATE_FORMAT = "yyyyMMdd"
const val TARGET_DATE_FORMAT = "dd MMM yyyy"

/**
 * Shows the details of a single progress comparison: header values,
 * the list of logs and a line or bar graph depending on the progress view type.
 */
class ComparisonDetailFragment :
    AbstractComparisonDetailFragment(), FragmentNavigation, View.OnClickListener {
    /**
     * Assigned in setAdapter, which must run before the graph observer fires, since that observer
     * calls setData on it.
     */
    private lateinit var rvAdapter: ComparisonLogAdapter
    /**
     * Defaults to MEASUREMENT until getBundleArguments reads the argument; it selects both the
     * data request and the chart type.
     */
    private var progressViewType: ProgressViewType = ProgressViewType.MEASUREMENT
    /**
     * Null when no arguments were given; its unitType supplies the unit suffix shown in the
     * header.
     */
    private var comparisonValueModel: ComparisonValueModel? = null
    /**
     * Copied from each graph emission before setGraph runs, because setupLineChart reads this
     * field for the goal checks and the y-axis range.
     */
    private var goal: Float? = null
    /**
     * Null if the fragment has no context at init; it is assigned to the line chart's x axis.
     */
    private var regularTypeFace: Typeface? = null

    /**
     * Reads the two keys written by newInstance. A missing type key falls back to MEASUREMENT, but
     * a stored name that matches no ProgressViewType constant makes valueOf throw
     * IllegalArgumentException.
     */
    private fun getBundleArguments() {
        arguments?.let {
            progressViewType =
                ProgressViewType.valueOf(
                    it.getString(
                        "progressViewType",
                        ProgressViewType.MEASUREMENT.name
                    )
                )
            comparisonValueModel = it.getParcelable(
                "comparisonModel"
            )
        }
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Loads the medium font for axis labels; the following cast requires the host to be
        // HomeActivity, otherwise it throws ClassCastException.
        regularTypeFace = context?.let { ResourcesCompat.getFont(it, R.font.montserratmedium) }
        (activity as HomeActivity).hideBottomNavigation()
        // Arguments must be read before getData is called below, since that call passes
        // progressViewType and comparisonValueModel.
        getBundleArguments()
        setListeners()
        // The adapter is created before observing so the lateinit rvAdapter is ready when the
        // first emission arrives.
        setAdapter()
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed. Each
        // emission rewrites the header, logs and graph; the log rows are copied from
        // viewModel.cellList rather than taken from the emission.
        viewModel.getGraphLiveData()?.observe(
            viewLifecycleOwner
        ) {
            // header view data
            setHeaderViewData(it.measurementModel)
            // logs data
            rvAdapter.setData(viewModel.cellList.toMutableList())
            // The goal must be stored before setGraph, which reads the field rather than a
            // parameter.
            this.goal = it.goal
            setGraph(it.graphValues.toMutableList())
        }

        // Starts loading; results arrive through the graph LiveData observed above.
        viewModel.getData(progressViewType, comparisonValueModel)
    }

    /**
     * return layout
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_progress_detail
    }

    /**
     * return color in int for status bar
     */
    override fun statusBarColor(): Int {
        return R.color.weight_card_end_color
    }

    /**
     * set styles and data to header view
     */
    private fun setHeaderViewData(measurementModel: MeasurementModel) {
        // The title view is looked up inside the tv_log view, not directly in the fragment root.
        requireView().findViewById<View>(R.id.tv_log).findViewById<AppCompatTextView>(R.id.tv_title)
            .text = getString(com.seltafen.fitness.ui.R.string.title_logs)
        // A null latest value shows "-" instead of a formatted number.
        requireView().findViewById<AppCompatTextView>(R.id.tvUserWeight)
            .text = measurementModel.latestValue?.let { NumberFormatter.formatNumber(it) }
                ?: "-"

        requireView().findViewById<TextView>(R.id.tv_measurement_type)
            .text = measurementModel.title

        // Converts the latest yyyyMMdd date to dd MMM yyyy; a null date is passed to DateHelper as
        // an empty string.
        requireView().findViewById<AppCompatTextView>(R.id.tvWeightDate).text =
            DateHelper.formatDate(
                "yyyyMMdd",
                "dd MMM yyyy",
                measurementModel.latestDate ?: ""
            )
        requireView().findViewById<AppCompatTextView>(R.id.tvProgressDuration)
            .text = getString(com.seltafen.fitness.ui.R.string.title_in_days, measurementModel.daysCount)

        // Empty when the comparison model or its unit type is null, so the unit labels below then
        // show nothing after the space.
        val units = comparisonValueModel?.unitType?.unit ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.tvDay)
            .text = getString(com.seltafen.fitness.ui.R.string.string_with_space, units)

        requireView().findViewById<AppCompatTextView>(R.id.totalProgress)
            .text = getString(
                com.seltafen.fitness.ui.R.string.text_progress_change_value,
                measurementModel.targetChangeValue,
                units
            )

        // Builds the change label: the "_" placeholder is shown as is, a value that parses above
        // zero through localeDouble gets a "+ " prefix (for example "2.5" becomes "+ 2.5"), and
        // zero or negative values keep their own text, such as "-1".
        val changeStr = if (measurementModel.progressValue == "_") {
            measurementModel.progressValue.toString()
        } else if (measurementModel.progressValue?.localeDouble()!! > 0) {
            "+ ${measurementModel.progressValue}"
        } else {
            measurementModel.progressValue.toString()
        }

        requireView().findViewById<AppCompatTextView>(R.id.avlProgress)
            .text = changeStr

        requireView().findViewById<AppCompatTextView>(R.id.avlProgress_unit)
            .text = " $units"
    }

    /**
     * set view click listeners
     */
    private fun setListeners() {
        // All three views share onClick, which branches on the view id.
        requireView().findViewById<ConstraintLayout>(R.id.topBarView).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivAddData).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
    }

    /**
     * set adapter on log recyclerview
     */
    private fun setAdapter() {
        // Vertical, non-reversed list; nested scrolling is left on so the log list takes part in
        // nested scrolling with its parent layouts.
        rvAdapter = ComparisonLogAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvLogs).layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.rvLogs).adapter = rvAdapter
        requireView().findViewById<RecyclerView>(R.id.rvLogs).isNestedScrollingEnabled = true
    }

    /**
     * set graph according to the progress view type
     */
    private fun setGraph(graphEntriesList: List<GraphEntryModel>) {
        // Each branch configures one chart, hides the other and colours the goal label to match;
        // types other than MEASUREMENT and NUTRITION leave the charts untouched.
        when (progressViewType) {
            ProgressViewType.MEASUREMENT -> {
                setupLineChart(graphEntriesList)
                context?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.tvGoal)
                        .setTextColor(ContextCompat.getColor(it, R.color.white))
                }
            }
            ProgressViewType.NUTRITION -> {
                setupBarGraph()
                context?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.tvGoal).setTextColor(
                        ContextCompat.getColor(
                            it,
                            R.color.nutrition_goal_text_color
                        )
                    )
                }
            }
            else -> {

            }
        }
    }

    /**
     * click listeners for views
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.phytgurl.app.R.id.iv_back -> activity?.onBackPressed()
            com.phytgurl.app.R.id.topBarView -> {
                // Tapping the top bar restores the header to the last graph entry; with three
                // entries it shows graphEntries[2]'s value and date, and an empty list leaves the
                // header unchanged.
                val size = viewModel.graphEntries.size
                if (size > 0) changeCurrentValues(
                    NumberFormatter.formatNumber(viewModel.graphEntries[size - 1].value),
                    DateHelper.formatDate(
                        "yyyyMMdd",
                        "dd MMM yyyy",
                        viewModel.graphEntries[size - 1].date
                    )
                )
            }
        }
    }

    /**
     * set all style and gradients data to bar graph
     */
    private fun setupBarGraph() {
        // The "per leg" key selects the nutrition gradient in setupViewBackGround; the string must
        // match exactly.
        setupViewBackGround("per leg")
        /** disable line chart*/
        val lineChart = requireView().findViewById<LineChart>(R.id.lineChart)
        // INVISIBLE keeps the line chart's space in the layout while the bar chart is shown in its
        // place.
        lineChart.visibility = View.INVISIBLE
        /** enable bar chart*/
        val barChart = requireView().findViewById<BarChart>(R.id.barChart)
        barChart?.apply {
            visibility = View.VISIBLE
            // Animates both axes over 800 ms; double-tap and pinch zoom are off and Y scaling is
            // locked so the bars keep their scale.
            animateXY(800, 800)
            setDrawMarkers(true)
            setDoubleTapToZoomEnabled(false)
            setPinchZoom(false)
            val yAxis = axisRight
            yAxis.isEnabled = false
            xAxis.setDrawGridLines(false)
            legend.isEnabled = false
            isScaleYEnabled = false
        }
        /** setup the bar data */
        val values = ArrayList<BarEntry>()
        values.add(BarEntry(1f, 4f))
        values.add(BarEntry(2f, 5f))
        values.add(BarEntry(3f, 6f))
        values.add(BarEntry(10f, 7f))
        values.add(BarEntry(11f, 8f))
        values.add(BarEntry(32f, 10f))

        val set1 = BarDataSet(values, "")
        set1.setDrawIcons(false)
        // A missing context gives colour value 0 for either end of the gradient.
        val startColor = context?.let { ContextCompat.getColor(it, R.color.nutrition_card_end_color) } ?: 0
        val endColor = context?.let { ContextCompat.getColor(it, R.color.nutrition_card_start_color) } ?: 0
        set1.setGradientColor(startColor, endColor)

        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)

        val data = BarData(dataSets)
        data.setValueTextSize(10f)
        // Bar width is measured in x-axis units, so each bar is a tenth of the gap between
        // consecutive integer x positions.
        data.barWidth = 0.1f
        requireView().findViewById<BarChart>(R.id.barChart).data = data
        set1.setDrawValues(false)
        requireView().findViewById<BarChart>(R.id.barChart).description.isEnabled = false

        requireView().findViewById<BarChart>(R.id.barChart).xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            // Granularity 1 keeps x labels on whole numbers; the formatter receives an empty label
            // list.
            granularity = 1f
            valueFormatter = DayAxisValueFormatter(listOf())
        }

        requireView().findViewById<BarChart>(R.id.barChart)
            .setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    val xValue = (e?.x)
                    val yValue = e?.y
                    activity?.let {
                        it.showLongToast("x=$xValue y= $yValue")
                    }
                }

                override fun onNothingSelected() {
                }
            })

        /** set graph limit view and dash line */
        requireView().findViewById<View>(R.id.viewLineGraph).visibility = View.INVISIBLE
        // Hides the line chart's goal overlays, which share this layout with the bar chart.
        requireView().findViewById<View>(R.id.verticalLimitLine).visibility = View.INVISIBLE
        // The viewport offsets are the padding between the chart's edges and its plotting area;
        // copying them into margins aligns the horizontal line container vertically and the limit
        // bar horizontally with the bars.
        val top = requireView().findViewById<BarChart>(R.id.barChart).viewPortHandler.offsetTop()
        val bottom =
            requireView().findViewById<BarChart>(R.id.barChart).viewPortHandler.offsetBottom()
        val right =
            requireView().findViewById<BarChart>(R.id.barChart).viewPortHandler.offsetRight()
        val left = requireView().findViewById<BarChart>(R.id.barChart).viewPortHandler.offsetLeft()
        val lineChartLayoutParams =
            requireView().findViewById<ConstraintLayout>(R.id.horizontalLineContainerLayout).layoutParams as ConstraintLayout.LayoutParams
        val horizontalLimitLineBarLayoutParams =
            requireView().findViewById<View>(R.id.horizontalLimitLineBar).layoutParams as ConstraintLayout.LayoutParams
        lineChartLayoutParams.setMargins(0, top.toInt(), 0, bottom.toInt())
        horizontalLimitLineBarLayoutParams.setMargins(left.toInt(), 0, right.toInt(), 0)
        requireView().findViewById<ConstraintLayout>(R.id.horizontalLineContainerLayout).layoutParams =
            lineChartLayoutParams
        requireView().findViewById<View>(R.id.horizontalLimitLineBar).layoutParams =
            horizontalLimitLineBarLayoutParams
        val yAxisLeft = requireView().findViewById<BarChart>(R.id.barChart).axisLeft
        // Forcing six labels over 0 to 10 places them at 0, 2, 4, 6, 8 and 10.
        yAxisLeft.setLabelCount(6, true)
        yAxisLeft.axisMinimum = 0f
        yAxisLeft.axisMaximum = 10f
        // Places the bar guideline 65 percent of the way down its layout.
        requireView().findViewById<Guideline>(R.id.glHorizontalBar).setGuidelinePercent(0.65f)
    }

    /**
     * set all style and gradients data to line chart
     */
    private fun setupLineChart(graphEntriesList: List<GraphEntryModel>) {
        // With fewer than two points or no non-zero goal, the goal views are removed with GONE,
        // yet the chart itself is still drawn below.
        if (graphEntriesList.size <= 1 || goal == null || goal == 0f) {
            requireView().findViewById<View>(R.id.viewLineGraph).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvGoal).visibility =  View.GONE
            requireView().findViewById<View>(R.id.verticalLimitLine).visibility = View.GONE
        }

        /** disable bar chart*/
        requireView().findViewById<BarChart>(R.id.barChart).visibility = View.INVISIBLE
        // Selects the measurement gradient; the key must equal "Measurements" exactly.
        setupViewBackGround("Measurements")
        /** setting up the line chart */
        requireView().findViewById<LineChart>(R.id.lineChart)?.apply {

            /** enable LineChart*/
            visibility = View.VISIBLE
            animateY(800)
            setDrawMarkers(true)
            isScaleYEnabled = false
            setDoubleTapToZoomEnabled(false)
            setPinchZoom(false)

            val yAxis = axisRight
            yAxis.isEnabled = false
            xAxis.setDrawGridLines(false)
            legend.isEnabled = false
            isScaleYEnabled = false
            // Keeps the first and last x labels inside the chart edges.
            xAxis.setAvoidFirstLastClipping(true)
            /**setup of labels for x axis*/
            val xAxisValues: ArrayList<String> = arrayListOf()
            // One MM/dd label per entry, in list order; the !! throws if DateHelper returns null
            // for an entry's date.
            graphEntriesList.forEach {
                xAxisValues.add(
                    DateHelper.formatDate(
                        "yyyyMMdd",
                        "MM/dd",
                        it.date
                    )!!
                )
            }
            xAxis.valueFormatter = DayAxisValueFormatter(xAxisValues)
            // Forcing exactly one label per entry lines the labels up with the integer x positions
            // used below, for example four entries give x from 0 to 3 and labels at 0, 1, 2 and 3.
            xAxis.setLabelCount(xAxisValues.size, true)
            xAxis.textColor = R.color.white
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawLabels(true)
            xAxis.setAvoidFirstLastClipping(true)
            xAxis.axisLineColor = Color.WHITE
            context?.let {
                xAxis.textSize = 10f
                xAxis.textColor = ContextCompat.getColor(it, R.color.white)
            }

            xAxis.typeface = regularTypeFace

            val leftAxis = axisLeft
            leftAxis?.apply {
                // Starting at zero makes the axis minimum 0, which matters to the goal range code
                // below when it takes the smaller of the axis minimum and goal minus 10.
                leftAxis.setStartAtZero(true)
                textColor = ContextCompat.getColor(context, R.color.white)
                axisLineColor = ContextCompat.getColor(context, R.color.white)
                gridColor = ContextCompat.getColor(context, R.color.white)
            }
        }

        /** setup of the values for the graph*/
        val values = ArrayList<Float>()
        var dataSets: ArrayList<Entry> = arrayListOf()

        // Entry x is the list index, so entry i sits at x = i - 1; values collects the same y
        // values so the range code can test for emptiness.
        for (i in 1..graphEntriesList.size) {
            dataSets.add(Entry((i - 1).toFloat(), graphEntriesList[i - 1].value.toFloat()))
            values.add(graphEntriesList[i - 1].value.toFloat())
        }

        val set1 = LineDataSet(dataSets, "")
        with(set1) {
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(false)
            setDrawCircles(true)
            circleHoleColor = ContextCompat.getColor(requireContext(), R.color.white)
            color = ContextCompat.getColor(requireContext(), R.color.white)
            setCircleColor(ContextCompat.getColor(requireContext(), R.color.white))
            circleRadius = 3f
            circleHoleRadius = 0f
            setValueTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            setHighLightColor(ContextCompat.getColor(requireContext(), R.color.white))
            setDrawValues(false)

            // The gradient drawable fills the area under the line.
            setFillDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.gradient_progress_line_set)
            )
            setDrawFilled(true)
        }

        val dataSet: ArrayList<ILineDataSet> = arrayListOf()
        dataSet.add(set1)

        val lineData = LineData(dataSet)

        requireView().findViewById<LineChart>(R.id.lineChart).data = lineData
        requireView().findViewById<LineChart>(R.id.lineChart).description.isEnabled = false

        /** set graph limit view and dash line */
        requireView().findViewById<View>(R.id.viewBarGraph).visibility = View.INVISIBLE
        // Hides the bar chart's overlays while the line chart is shown.
        requireView().findViewById<View>(R.id.horizontalLimitLineBar).visibility = View.INVISIBLE
        // The line chart's top and bottom viewport offsets become the vertical margins of the
        // vertical line container, aligning it with the plotting area.
        val top = requireView().findViewById<LineChart>(R.id.lineChart).viewPortHandler.offsetTop()
        val bottom =
            requireView().findViewById<LineChart>(R.id.lineChart).viewPortHandler.offsetBottom()
        val verticalLineLayoutParams =
            requireView().findViewById<ConstraintLayout>(R.id.verticalLineContainerLayout).layoutParams as ConstraintLayout.LayoutParams
        verticalLineLayoutParams.setMargins(
            0, top.toInt(), 0, bottom.toInt()
        )
        requireView().findViewById<ConstraintLayout>(R.id.verticalLineContainerLayout).layoutParams =
            verticalLineLayoutParams
        val axis = requireView().findViewById<LineChart>(R.id.lineChart).axisLeft
        context?.let {
            axis.axisLineColor = ContextCompat.getColor(it, R.color.color_white)
        }
        // y axis range widened so the goal stays visible
        var yMax = 0f
        var yMin = 0f
        // Example: with an axis range of 0 to 80 and goal 70, yMax = max(80, 80) = 80 and yMin =
        // min(0, 60) = 0; a goal of 5 instead gives yMin = -5, keeping the goal 10 units above the
        // bottom.
        if (values.isNotEmpty() && goal != null) {
            val goal = goal!!
            yMax = max(axis.axisMaximum, goal + 10.0f)
            yMin = min(axis.axisMinimum, goal - 10.0f)
            axis.axisMinimum = yMin
            axis.axisMaximum = yMax
        }

        val xAxis = requireView().findViewById<LineChart>(R.id.lineChart).xAxis
        xAxis.typeface = regularTypeFace
        context?.let {
            axis.textSize = 10f
        }
        // Converts the goal into a guideline fraction measured from the top: for goal 70 in 0 to
        // 80, per = 70, height = 80 and percentage = 1 - 0.875 = 0.125.
        goal?.let {
            val per = it - yMin
            val height = yMax - yMin
            val percentage = 1 - (per / height)
            requireView().findViewById<Guideline>(R.id.glHorizontal).setGuidelinePercent(percentage)
        }

        /* set goal layout limit specs*/
        requireView().findViewById<Guideline>(R.id.glHorizontal).visibility = View.GONE
        // invalidate redraws the chart with the new data and axis limits.
        requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
    }

    /**
     * change UI values
     */
    private fun changeCurrentValues(weight: String?, date: String?) {
        // Used by the top bar click to overwrite the header value and date.
        requireView().findViewById<AppCompatTextView>(R.id.tvUserWeight).apply {
            text = weight
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvWeightDate).apply {
            text = date
        }
    }

    /**
     * set all styling and gradient to background
     */
    private fun setupViewBackGround(chartType: String) {
        // Stays empty when chartType matches neither key or the context is null, and that empty
        // array is what reaches getGradientDrawable.
        var gradientColor: IntArray = intArrayOf()
        when (chartType) {
            "per leg" -> context?.let {
                gradientColor = intArrayOf(
                    ContextCompat.getColor(it, R.color.nutrition_card_start_color),
                    ContextCompat.getColor(it, R.color.nutrition_card_end_color)
                )
            }

            "Measurements" -> context?.let {
                gradientColor = intArrayOf(
                    ContextCompat.getColor(
                        it,
                        R.color.weight_card_start_color
                    ),
                    ContextCompat.getColor(it, R.color.weight_card_end_color)
                )
            }
        }
        // The same right-to-left gradient paints both the top bar and the chart area.
        requireView().findViewById<ConstraintLayout>(R.id.topBarView).apply {
            background = ViewUtils.getGradientDrawable(
                gradientColor,
                GradientDrawable.Orientation.RIGHT_LEFT
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.chartLayout).apply {
            background = ViewUtils.getGradientDrawable(
                gradientColor,
                GradientDrawable.Orientation.RIGHT_LEFT
            )
        }
    }

    companion object {

        /**
         * Stores the view type by enum name and the model as a Parcelable under the keys
         * getBundleArguments reads; renaming a key on one side breaks the other.
         */
        fun newInstance(
            progressViewType: ProgressViewType,
            comparisonValueModel: ComparisonValueModel
        ): ComparisonDetailFragment {
            val comparisonDetailFragment = ComparisonDetailFragment()
            val bundle = Bundle()
            bundle.putString(
                "progressViewType",
                progressViewType.name
            )
            bundle.putParcelable(
                "comparisonModel",
                comparisonValueModel
            )
            comparisonDetailFragment.arguments = bundle
            return comparisonDetailFragment
        }
    }
}
