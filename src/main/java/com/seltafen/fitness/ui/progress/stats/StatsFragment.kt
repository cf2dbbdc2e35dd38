/*
 * Shows one stats tab as a list of cards for a date range passed in as a StatsTabModel.
 * readArguments copies the tab model, title, start and end dates and day count into the view
 * model, and cuts a range that reaches past today back to today. setupRecyclerView builds a
 * StatsCardAdapter from the view model's cells. Four LiveData streams then push updated cells into
 * that adapter, and activity cells are first filtered by the allowed activity list. Tapping a card
 * opens StatsDetailFragment on the back stack.
 */
package com.seltafen.fitness.ui.progress.stats

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.adapter.StatsCardAdapter
import com.seltafen.fitness.modules.progress.view.AbstractStatsFragment
import com.seltafen.fitness.modules.progress.viewmodel.StatsRangeType
import com.seltafen.fitness.modules.progress.viewmodel.StatsTabModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.data.ActivityViewType
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import java.util.Calendar

class StatsFragment : AbstractStatsFragment(), FragmentNavigation, StatsCardAdapter.CellListener {
    /**
     * Created in setupRecyclerView, which runs before the observers are registered, so cell
     * updates reach an existing adapter.
     */
    var mAdapter: StatsCardAdapter? = null


    companion object {
        /**
         * Bundle key that newInstance writes the StatsTabModel under and readArguments reads it
         * back from.
         */
        const val TAB_MODEL = "tab_model"


        fun newInstance(tabModel: StatsTabModel): StatsFragment {
            return StatsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TAB_MODEL, tabModel)
                }
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_progress_stats
    }

    /**
     * readArguments must run first, because setupRecyclerView reads the tab type it stores in the
     * view model, and the observers need the adapter that setupView creates.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        readArguments()
        setupView()
        setupViewModelObserver()
    }

    private fun setupViewModelObserver() {
        // Asks for the target data, then each of the four cell streams hands its cell to the
        // adapter's updateCell.
        viewModel.readTargetData()
        viewModel.mWorkoutCell.observe(viewLifecycleOwner, EventObserver {
        mAdapter?.updateCell(it) })
        viewModel.mNutritionCell.observe(viewLifecycleOwner, EventObserver { mAdapter?.updateCell(it) })
        viewModel.mWaterCell.observe(viewLifecycleOwner, EventObserver { mAdapter?.updateCell(it) })
        viewModel.mActivityCell.observe(viewLifecycleOwner, EventObserver {
            // User overrides take precedence over the trainer's configured activities
            val trainerAllowedActivities =
                UserRepository.getCurrentUser()?.user?.overrides?.activities
                    ?: TrainerRepository.getTrainer()?.trainer?.appConfig?.activities ?: listOf()
            // An empty allowed list means no filtering, so every activity model is kept. This also
            // applies when the override list exists but is empty, because a non-null override list
            // still wins over the trainer list.
            if (trainerAllowedActivities.isNotEmpty()) {
                // Keeps only models whose type key appears in the allowed list, in their original
                // order.
                it.activityModels =
                    it.activityModels.filter { model -> trainerAllowedActivities.contains(model.type?.key) }
                        .toMutableList()
            }
            mAdapter?.updateCell(it)
        })
    }

    private fun setupView() {
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_stats).layoutManager =
            LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rv_stats).context)
        // Without a tab model, the adapter falls back to the weekly range type.
        mAdapter = StatsCardAdapter(this, viewModel.mStatsTabModel?.tabType?: StatsRangeType.STATS_WEEKLY)
        requireView().findViewById<RecyclerView>(R.id.rv_stats).adapter = mAdapter
        // The first set of cells comes from the view model; later changes arrive through
        // updateCell.
        mAdapter?.setData(viewModel.statsCells.toMutableList())
    }

    /**
     * Does nothing if no tab model was passed, so the view model's date fields keep their previous
     * values.
     */
    private fun readArguments() {
        val statsTabModel = arguments?.getParcelable<StatsTabModel>(TAB_MODEL)
        statsTabModel?.let {
            val pageTitle = it.tabTitle
            val mStartDate = it.tabStartDate
            // Today in the same yyyyMMdd form as the tab dates, so all three can be compared as
            // integers, whose order matches calendar order for that format.
            val currentDate = DateHelper.format("yyyyMMdd", Calendar.getInstance().time)
            // A range that contains today ends today
            val mEndDate = if (mStartDate.toIntOrNull() != null && it.tabEndDate.toIntOrNull() != null
                && currentDate.toIntOrNull() != null &&
                mStartDate.toInt() <= currentDate.toInt() && it.tabEndDate.toInt() >= currentDate.toInt()){
                // If any of the three strings is not numeric, the tab's own end date is kept. A
                // range that lies wholly in the past or wholly in the future is also left
                // unchanged.
                currentDate
            }else it.tabEndDate

            viewModel.mStatsTabModel = statsTabModel
            viewModel.mPageTitle = pageTitle
            viewModel.mStartDate = mStartDate
            viewModel.mEndDate = mEndDate
            // Adds one to the helper's day difference between the end and start dates, so a zero
            // difference gives a duration of 1.
            viewModel.mDuration =
                (DateHelper.getDaysDifference(mEndDate, mStartDate, "yyyyMMdd") + 1).toDouble()
            // Throws only when the helper's difference is below -1, and by then the view model
            // fields above have already been assigned.
            if (viewModel.mDuration < 0) {
                throw IllegalArgumentException("end date should be after start date")
            }
        }
    }

    /**
     * Opens the detail screen for the tapped cell in fl_content and adds it to the back stack;
     * nothing happens without a tab model.
     */
    override fun onCellClick(cell: Cell) {
        viewModel.mStatsTabModel?.let {
            startFragment(requireActivity() as BaseActivity<*>,
                R.id.fl_content,
                StatsDetailFragment.newInstance(it, cell),
                addToBackStack = true
            )
        }
    }

    override fun onActivityCellClick(cell: Cell, activityType: ActivityViewType) {
        viewModel.mStatsTabModel?.let {
            startFragment(requireActivity() as BaseActivity<*>,
                R.id.fl_content,
                StatsDetailFragment.newInstance(it, cell, when (activityType) {
                    ActivityViewType.STEPS -> 9
                    ActivityViewType.FLIGHTS_CLIMBED -> 10
                    ActivityViewType.MOVE_MINUTES -> 11
                    ActivityViewType.DISTANCE_TRAVELLED -> 12
                    ActivityViewType.ENERGY_BURNED -> 13
                }),
                addToBackStack = true
            )
        }
    }
}
