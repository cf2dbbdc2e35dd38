/*
 * Shows the detail screen for one body measurement: a header with the latest value and its change,
 * a line chart of past entries, and a list of logged values. The base fragment's view model
 * receives the measurement list from the fragment arguments. It then calls back into
 * onHeaderLoaded, onGraphLoaded and onLogLoaded, which fill the header, chart and list. Tapping
 * the add button or an eligible log cell opens AddMeasurementFragment for the selected measurement
 * key, with a prefilled cell when editing. newInstance writes the two argument keys that setupView
 * later reads, so both must keep the same names and types.
 */
package com.seltafen.fitness.ui.progress.progression

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.R as UiR
import com.seltafen.fitness.modules.progress.adapter.DetailLogListAdapter
import com.seltafen.fitness.modules.progress.cell.GraphLogCell
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.model.ProgressionMeasurementModel
import com.seltafen.fitness.modules.progress.view.AbstractMeasurementProgressionDetailFragment
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.view.AddMeasurementFragment
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.helper.StringAdapter
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.ProgressionValueFormatter
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.util.ConfigUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class MeasurementProgressionDetailFragment : AbstractMeasurementProgressionDetailFragment(),
    FragmentNavigation, DetailLogListAdapter.CellListener {

    /**
     * Stays null until setupRecyclerView runs, so onLogLoaded does nothing before the list exists.
     */
    var mAdapter: DetailLogListAdapter? = null
    var typePopup: PopupWindow? = null


    override fun viewInitialization(view: View) {
        // The base setup runs first, then argument handling and list creation, and only after that
        // the click listeners.
        super.viewInitialization(view)
        setupView()
        setupListener()
    }

    override fun onAttach(context: Context) {
        // The host must be a HomeActivity; the unchecked cast throws for any other activity.
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    private fun setupListener() {
        (requireView().findViewById<View>(R.id.iv_back) as AppCompatImageView).setSafeOnClickListener {
            activity?.onBackPressed()
        }
        (requireView().findViewById<View>(R.id.iv_add) as AppCompatImageView).setSafeOnClickListener {
            openAddMeasurement()
        }
    }

    /**
     * With a null logValue the add screen opens for a new entry; with a cell it opens for that
     * existing log. The selected key is read from the view model at call time, so it follows the
     * current selection.
     */
    private fun openAddMeasurement(logValue: GraphLogCell? = null) {
        addFragments(
            activity as BaseActivity<*>,
            AddMeasurementFragment.newInstance(
                viewModel.getSelectedMeasurementKey(), logValue
            ), R.id.fl_content, true, false, true, true
        )
    }


    /**
     * The list is stored as an array by newInstance and cast back here. If the argument is missing
     * or has another type, the view model gets no measurements and the title is left unchanged.
     */
    private fun setupView() {
        val measurementSelected =
            arguments?.getString(MEASUREMENT_SELECTED)
        (arguments?.getSerializable(MEASUREMENT_LIST) as? Array<ProgressionMeasurementModel>?)?.toMutableList()
            ?.let {
                viewModel.setMeasurement(it, measurementSelected)
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
                    measurementSelected
            }
        Visibility(false, requireView().findViewById<AppCompatImageView>(R.id.iv_add))
        setupRecyclerView()
    }

    private fun openSpinner() {
        val measurementList = viewModel.getMeasurementSpinnerList()
        val popupView = layoutInflater.inflate(
            R.layout.layout_popup_recycler_view, requireView().findViewById(R.id.clTopView), false
        )
        val recyclerViewDevice = popupView.findViewById<RecyclerView>(R.id.rv_devices)
        recyclerViewDevice.adapter =
            StringAdapter(measurementList) { measurementType: String ->
                viewModel.changeSelectedMeasurementType(measurementType)
                requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text = measurementType
                typePopup?.dismiss()
            }
        popupView.findViewById<RecyclerView>(R.id.rv_devices).addItemDecoration(
            DividerItemDecoration(
                popupView.findViewById<RecyclerView>(R.id.rv_devices).context, DividerItemDecoration.VERTICAL
            )
        )
        typePopup = PopupWindow(
            popupView, (getScreenWidth() * 0.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true
        )
        typePopup?.elevation = 12f
        typePopup?.showAsDropDown(requireView().findViewById(R.id.tvTitle))
    }


    /**
     * Only installs the layout manager and adapter when the layout contains rvLogs. The adapter is
     * created once and receives this fragment as its cell listener.
     */
    private fun setupRecyclerView() {
        if (requireView().findViewById<RecyclerView>(R.id.rvLogs) != null) {
            requireView().findViewById<RecyclerView>(R.id.rvLogs).layoutManager =
                LinearLayoutManager(context)
            mAdapter = DetailLogListAdapter(this@MeasurementProgressionDetailFragment)
            requireView().findViewById<RecyclerView>(R.id.rvLogs).adapter = mAdapter
        }
    }

    /**
     * Editing a log is allowed only for users whose plan state is Activated or InGrace. Clicks by
     * other users, and clicks on cells that are not GraphLogCell, are ignored.
     */
    override fun onCellClick(cell: Cell) {
        if (UserRepository.getCurrentUser()?.planState() == PlanState.Activated || UserRepository.getCurrentUser()?.planState() == PlanState.InGrace) {
            (cell as? GraphLogCell)?.let { openAddMeasurement(it) }
        }
    }

    /**
     * The no-logs string is passed together with the data so the adapter has a message to show
     * when the list is empty.
     */
    override fun onLogLoaded(logs: List<GraphLogCell>) {
        mAdapter?.setData(
            logs?.toMutableList() ?: mutableListOf(),
            resources.getString(UiR.string.noLogsAvailable)
        )
    }

    /**
     * Styles the header texts from the model. Up to the first space, the latest value is bold;
     * from that space on it is drawn at half size.
     */
    override fun onHeaderLoaded(
        headerModel: GraphHeaderModel,
        isPositiveChange: Boolean?,
        isEndValueMax: Boolean
    ) {
        // For example, "72.5 kg" has its first space at index 4. "72.5" becomes bold and " kg"
        // half size. Text with no space is bold in full, and no size span is added.
        val latestValue = SpannableString(headerModel.leftTitle)
        latestValue.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            if (latestValue.indexOf(" ") == -1) latestValue.length else latestValue.indexOf(" "),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        if (latestValue.contains(" ")) {
            latestValue.setSpan(
                RelativeSizeSpan(0.5f),
                latestValue.indexOf(" "),
                latestValue.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else if (latestValue.contains(" ")) {
            latestValue.setSpan(
                RelativeSizeSpan(0.5f),
                latestValue.indexOf(" "),
                latestValue.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvLatestValue).text = latestValue
        requireView().findViewById<AppCompatTextView>(R.id.tvDateLabel).text =
            headerModel.leftSubTitle
        // When rightTitle is null, the change and duration views keep whatever text they already
        // had.
        if (headerModel.rightTitle != null) {
            val targetSpan = SpannableString(headerModel.rightTitle)
            // For a target such as "70/75 kg", the slash is at index 2. "70" is bold, and "/75 kg"
            // is drawn at half size.
            if (targetSpan.contains("/") && headerModel.hasTarget) {
                val indexOfSlash = targetSpan.indexOf("/")
                targetSpan.setSpan(
                    StyleSpan(Typeface.BOLD), 0, indexOfSlash, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                targetSpan.setSpan(
                    RelativeSizeSpan(0.5f),
                    indexOfSlash,
                    targetSpan.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            } else {
                // Bold up to the second space, shrink the rest
                val changeInValue = targetSpan.indexOf(" ") + 1
                val changeInTime =
                    targetSpan.subSequence(changeInValue, targetSpan.length).indexOf(" ") + changeInValue
                targetSpan.setSpan(
                    StyleSpan(Typeface.BOLD), 0, if (changeInTime == -1)targetSpan.length else changeInTime, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // changeInTime is -1 only when the text has no space at all. In that case the
                // whole text is bold and nothing is shrunk.
                if (changeInTime != -1) {
                    targetSpan.setSpan(
                        RelativeSizeSpan(0.5f),
                        changeInTime,
                        targetSpan.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE

                    )
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvChangeInValue).text = targetSpan
            requireView().findViewById<AppCompatTextView>(R.id.tvChangeDuration).text =
                headerModel.rightSubTitle
        }
        // When a direction is known, the arrow depends only on isEndValueMax: up when true, down
        // otherwise. The arrow is tinted with the neutral progression theme.
        if (isPositiveChange != null) {
            requireView().findViewById<AppCompatTextView>(R.id.tvChangeInValue)
                .apply {
                    setCompoundDrawablesWithIntrinsicBounds(
                        getDrawableWithTheme(
                            requireContext(),
                            if (isEndValueMax) UiR.drawable.ic_up_arrow_full_circular else UiR.drawable.ic_down_arrow_full_circular,
                            R.style.Custom_View_Theme_NeutralProgression
                        ), null, null, null
                    )
                }
        } else {
            // With no direction, a text that is still empty gets no icon at all. Otherwise it gets
            // the no-progression icon.
            requireView().findViewById<AppCompatTextView>(R.id.tvChangeInValue).apply {
                setCompoundDrawablesWithIntrinsicBounds(
                    if (requireView().findViewById<AppCompatTextView>(R.id.tvChangeInValue).text.isEmpty()) 0 else UiR.drawable.ic_no_progression_circular,
                    0,
                    0,
                    0
                )
            }
        }
    }

    override fun onGraphLoaded(graph: List<GraphEntryModel>, goal: Double?) {
        // The goal is truncated to an Int, so 72.8 becomes 72. A null goal becomes 0, and
        // inflateGraphData then draws no goal marker.
        inflateGraphData(graph, goal?.toInt() ?: 0)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_measurement_progression_detail
    }

    /**
     * Rebuilds the whole chart on every call. Offsets and old data are reset first so nothing from
     * a previous measurement remains.
     */
    private fun inflateGraphData(graphEntriesList: List<GraphEntryModel>, goal: Int) {
        requireView().findViewById<LineChart>(R.id.lineChart).resetViewPortOffsets()
        requireView().findViewById<LineChart>(R.id.lineChart).clear()
        // Also repaints the header and chart backgrounds. The returned colours are used below for
        // the goal marker.
        val colorList = setupViewBackGround()
        val typeface: Typeface? =
            ResourcesCompat.getFont(requireContext(), R.font.montserratmedium)
        requireView().findViewById<LineChart?>(R.id.lineChart)?.let { lineChart ->
            lineChart.animateXY(800, 800)
            lineChart.setDrawMarkers(true)
            lineChart.setPinchZoom(false)
            lineChart.xAxis.setAvoidFirstLastClipping(true)
            lineChart.setScaleYEnabled(false)
            lineChart.setDoubleTapToZoomEnabled(false)
            val rightAxis = lineChart.axisRight
            rightAxis.isEnabled = false
            lineChart.xAxis.setDrawGridLines(false)
            val legend = lineChart.legend
            legend.isEnabled = false
            val description = lineChart.description
            description.isEnabled = false
            lineChart.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            val xMarkers: MutableList<String> = ArrayList()
            // Each label is taken from the entry at the same index, because the data points below
            // use that index as their x value. A date that formatDate cannot convert from yyyyMMdd
            // to MM/dd is labelled "N/A".
            for (i in graphEntriesList.indices) {
                val displayDate = DateHelper.formatDate(
                    "yyyyMMdd",
                    "MM/dd",
                    graphEntriesList.get(i).date
                ) ?: "N/A"
                xMarkers.add(displayDate)
            }
            val xAxis = lineChart.xAxis
            xAxis.setValueFormatter(ProgressionValueFormatter(xMarkers))
            // Caps the axis at eight labels. For example, 12 entries give 8 labels and 3 entries
            // give 3, which matches the eight-point visible range set at the end.
            xAxis.setLabelCount(minOf(xMarkers.size, 8));
            xAxis.setGranularity(1f)
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            xAxis.setGranularityEnabled(true)
            xAxis.setTextColor(R.color.white)
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setDrawLabels(true)
            xAxis.setAvoidFirstLastClipping(true)
            xAxis.axisLineColor = Color.WHITE
            val context = lineChart.context
            if (context != null) {
                xAxis.textSize = 10.toFloat()
                xAxis.textColor = ContextCompat.getColor(context, R.color.white)
            }
            xAxis.typeface = typeface
            val leftAxis = lineChart.axisLeft
            leftAxis.removeAllLimitLines()
            leftAxis.resetAxisMaximum()
            leftAxis.setDrawAxisLine(false)
            leftAxis.setDrawGridLines(true)
            leftAxis.textColor = ContextCompat.getColor(lineChart.context, R.color.white)
            leftAxis.axisLineColor = ContextCompat.getColor(lineChart.context, R.color.white)
            leftAxis.gridColor = ContextCompat.getColor(lineChart.context, R.color.white)
            // A chart with no entries gets a single y label; otherwise seven are requested.
            leftAxis.setLabelCount(if (xMarkers.isEmpty()) 1 else 7)
            // Starts the y axis at zero. This value is the lower bound that the goal adjustment
            // below compares against.
            leftAxis.axisMinimum = 0f
            leftAxis.isGranularityEnabled = true
            leftAxis.granularity = 1f
            leftAxis.typeface = typeface
            leftAxis.textSize = 10.toFloat()
        }
        val values: MutableList<Entry> = ArrayList()
        // Points are spaced one x unit apart in list order, not by elapsed time. For example,
        // entries taken on days one and thirty sit next to each other.
        for (i in 0 until graphEntriesList.size) {
            val value = graphEntriesList[i].value.toFloat()
            values.add(Entry(i.toFloat(), value))
        }
        val set1: LineDataSet
        set1 = LineDataSet(values, "")
        set1.setDrawFilled(true)
        set1.fillDrawable = ContextCompat.getDrawable(
            requireContext(), R.drawable.gradient_progress_line_set
        )
        set1.highLightColor = ContextCompat.getColor(requireContext(), R.color.white)
        set1.lineWidth = 2f
        set1.setDrawCircles(true)
        set1.circleHoleRadius = 0f
        set1.circleRadius = 4f
        set1.valueTextSize = 10.toFloat()
        set1.setDrawValues(true)
        set1.circleHoleColor = ContextCompat.getColor(requireContext(), R.color.white)
        set1.color = ContextCompat.getColor(requireContext(), R.color.white)
        set1.valueTextColor = ContextCompat.getColor(requireContext(), R.color.white)
        set1.setCircleColor(ContextCompat.getColor(requireContext(), R.color.white))
        set1.isDrawHorizontalHighlightIndicator = false
        set1.isDrawVerticalHighlightIndicator = false
        set1.valueTypeface = typeface
        // Built with an empty label list, so the point values are formatted without date labels.
        set1.valueFormatter = ProgressionValueFormatter(emptyList())
        val dataSets1: MutableList<ILineDataSet?> = ArrayList()
        dataSets1.add(set1)
        // A positive goal adds a one-point set at the last entry's x position, so the goal marker
        // sits above or below the newest value. With no entries, that x is -1.
        if (goal > 0) {
            val set2: LineDataSet
            set2 = LineDataSet(
                listOf(
                    Entry((values.size - 1).toFloat(), goal.toFloat())
                ), ""
            )
            // The marker's hole uses the first configured colour, so at least one colour is needed
            // whenever a goal is drawn.
            set2.setCircleHoleColor(colorList[0])
            set2.setCircleColor(ContextCompat.getColor(requireContext(), R.color.white))
            set2.setCircleHoleRadius(3f)
            set2.setCircleRadius(8f)
            set2.setValueTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            set2.setValueTextSize(10.toFloat())
            set2.valueTypeface = typeface
            set2.isDrawHorizontalHighlightIndicator = false
            set2.isDrawVerticalHighlightIndicator = false
            // Replaces the numeric label of the goal point with the localized goal text.
            set2.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return getString(UiR.string.goal)
                }
            }
            dataSets1.add(set2)
        }
        val data = LineData(dataSets1)
        requireView().findViewById<LineChart>(R.id.lineChart).data = data
        val leftAxis = requireView().findViewById<LineChart>(R.id.lineChart).axisLeft
        // With entries and a goal, the axis is widened so the goal stays in view with 10 units of
        // margin. For example, an axis maximum of 80 and a goal of 90 give a maximum of 100. The
        // minimum stays 0 unless the goal is below 10; a goal of 5 lowers it to -5.
        if (values.isNotEmpty()) {
            if (goal > 0) {
                val maxY = maxOf(leftAxis.axisMaximum, goal.toFloat() + 10)
                val minY = minOf(leftAxis.axisMinimum, goal.toFloat() - 10)
                leftAxis.axisMinimum = minY
                leftAxis.axisMaximum = maxY
            }
        } else {
            // With no entries, a fixed 0 to 10 range keeps the empty chart drawable.
            leftAxis.axisMinimum = 0f
            leftAxis.axisMaximum = 10f
        }
        // At most eight x units are shown at once, and longer histories scroll. fitScreen then
        // resets any earlier zoom before the chart is redrawn.
        requireView().findViewById<LineChart>(R.id.lineChart).setVisibleXRangeMinimum(1f)
        requireView().findViewById<LineChart>(R.id.lineChart).setVisibleXRangeMaximum(8f)
        requireView().findViewById<LineChart>(R.id.lineChart).fitScreen()
        requireView().findViewById<LineChart>(R.id.lineChart).isAutoScaleMinMaxEnabled = true
        requireView().findViewById<LineChart>(R.id.lineChart).extraLeftOffset = 5f
        requireView().findViewById<LineChart>(R.id.lineChart).notifyDataSetChanged()
        requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
    }

    /**
     * Colour index 1 tints the status bar. getOrNull passes null when fewer than two colours are
     * configured. The header and the chart both get the same right-to-left gradient.
     */
    private fun setupViewBackGround(): IntArray {
        val colorList = ConfigUtils.getProgressionMeasurementColors()
        initStatusAndNavigationBar(statusParsedColor = colorList.getOrNull(1))
        requireView().findViewById<ConstraintLayout>(R.id.headerView).background =
            ViewUtils.getGradientDrawable(colorList, GradientDrawable.Orientation.RIGHT_LEFT)
        requireView().findViewById<ConstraintLayout>(R.id.layoutChart).background =
            ViewUtils.getGradientDrawable(colorList, GradientDrawable.Orientation.RIGHT_LEFT)
        return colorList
    }

    companion object {
        private const val MEASUREMENT_LIST = "measurement_list"
        private const val MEASUREMENT_SELECTED = "measurement_selected"

        /**
         * The list is stored as a serializable array, and the selected name becomes both the
         * screen title and the view model's initial selection.
         */
        fun newInstance(
            measurement: List<ProgressionMeasurementModel>, selected: String
        ): MeasurementProgressionDetailFragment {
            val fragment = MeasurementProgressionDetailFragment()
            val args = Bundle()
            args.putSerializable(MEASUREMENT_LIST, measurement.toTypedArray())
            args.putString(MEASUREMENT_SELECTED, selected)
            fragment.arguments = args
            return fragment
        }
    }
}
