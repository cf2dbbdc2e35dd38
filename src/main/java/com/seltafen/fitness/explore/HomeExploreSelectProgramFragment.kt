/*
 * Shows a list of explore programs in a grid, with the header cells spanning full rows.
 * viewInitialization builds the view and click handling, registers observers on the
 * activity-shared view model, then asks that model to enqueue program data. The observers push
 * loader visibility, the screen title and the cell list into the view; each new list also resets
 * the grid span lookup. Tapping a schedule item opens a detail screen for a result and closes the
 * host activity when it returns OK. Tapping a meal plan opens a detail screen with no result
 * expected.
 */
package com.seltafen.fitness.explore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreAdapter
import com.seltafen.fitness.explore.adapter.ExploreGridMultiAdapter
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.ExploreCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.viewmodel.HomeExploreSelectProgramViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.data.ExploreEntryType
import kotlinx.android.synthetic.main.fragment_explore_program_list.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import android.view.View

class HomeExploreSelectProgramFragment : BaseFragment<HomeExploreSelectProgramViewModel>(),
    FragmentNavigation, ExploreAdapter.ExploreCellClickListener {

    /**
     * Created in setupRecyclerView; the safe call in the list observer skips the update while this
     * is still null.
     */
    var mListAdapter: ExploreGridMultiAdapter? = null
    override val viewModel: HomeExploreSelectProgramViewModel by sharedViewModel()

    companion object {
        // A null flag is stored as false; the "iswelcome" key must match the one read in
        // setupView.
        fun newInstance(isWelcome: Boolean?): HomeExploreSelectProgramFragment {
            val fragment = HomeExploreSelectProgramFragment()
            val bundle = Bundle()
            bundle.putBoolean("iswelcome", isWelcome ?: false)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_explore_program_list
    }


    override fun statusBarColor(): Int {
        return R.color.title_view_background
    }


    /**
     * setupView runs before the observers are registered because they write into the adapter it
     * creates, and data is requested last so the first emission finds the adapter and grid ready.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        setupView()
        setupListener()
        setupViewModelObserver()

        viewModel.enqueueProgramData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 235 is the request code passed for schedule items in onItemClick; results for any other
        // code are ignored here.
        if (requestCode == 235) {
            handleScheduleRequest(resultCode)
        }
    }

    private fun handleScheduleRequest(resultCode: Int) {
        // Only an OK result closes the host activity; a cancelled detail screen leaves the user on
        // this list.
        if (resultCode == Activity.RESULT_OK) {
            activity?.finish()
        }
    }

    private fun setupViewModelObserver() {

        viewModel.loader.observe(viewLifecycleOwner, EventObserver {
            Visibility(it, loader)
        })

        viewModel.mCellListLive.observe(viewLifecycleOwner, EventObserver {

            // Counts leading header cells; find stops at the first match, so each header type adds
            // at most one, giving 0, 1 or 2.
            var gridStartPosition = 0
            if (it.find { it is DetailTitleCell } != null)
                gridStartPosition += 1

            if (it.find { it is DetailDescriptionCell } != null)
                gridStartPosition += 1

            if (gridStartPosition > 0) {
                val layoutManager =
                    rv.layoutManager as? GridLayoutManager
                // Falls back to 2 only when the layout manager is not a grid, and then the lookup
                // below is never set because of the null-safe assignment.
                val spanSize = layoutManager?.spanCount ?: 2

                // Header cells take the whole row, the rest one column each
                layoutManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // With a title and a description present, gridStartPosition is 2: positions 0
                    // and 1 return the span count, position 2 onward returns 1.
                    override fun getSpanSize(position: Int): Int {
                        return if (position < gridStartPosition)
                            spanSize
                        else
                            1
                    }
                }
            }

            // The lookup is set before the items are replaced, so the new list is laid out with
            // the updated spans.
            mListAdapter?.updateItems(it)
        })

        viewModel.mTitleLive.observe(viewLifecycleOwner, Observer {
            tv_title.text = it
        })

        viewModel.mExploreResponseLive.observe(viewLifecycleOwner, EventObserver {

        })

    }

    private fun setupView() {
        // Without arguments, welcome mode is left as the view model holds it and the back button
        // keeps its layout visibility.
        arguments?.let {
            val isIsWelcome = it.getBoolean("iswelcome")
            viewModel.mIsWelcomeMode = isIsWelcome
            iv_back.visibility = if (isIsWelcome)
                View.INVISIBLE else View.VISIBLE
        }

        // Starts as a single-column grid; the span count read in the list observer comes from this
        // layout manager.
        setupRecyclerView(1)
    }


    private fun setupRecyclerView(spanSize: Int) {
        rv.layoutManager =
            GridLayoutManager(context, spanSize)
        mListAdapter = ExploreGridMultiAdapter(listOf(), this)
        rv.adapter = mListAdapter
    }

    private fun setupListener() {
        iv_back.setSafeOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun openOnBoardingClick() {

    }

    override fun calorieInfoClick() {

    }

    override fun onItemClick(cell: ExploreItemCell) {

        // Item types other than schedules and meal plans do nothing.
        when (cell.type) {
            ExploreEntryType.SCHEDULES.value -> {

                val intent = Intent(requireContext(), ProgramScheduleDetailsActivity::class.java)
                intent.putExtra("explore_item_cell", cell)
                startActivityForResult(intent, 235)
            }
            ExploreEntryType.MEAL_PLANS.value -> {
                val intent = Intent(requireContext(), MealPlanDetailsActivity::class.java)
                // Meal plans send only the id under the same extra key that schedules use for the
                // whole cell.
                intent.putExtra("explore_item_cell", cell.exploreId)
                startActivity(intent)
            }
        }

    }

    override fun onItemBookmarkClicked(exploreCell: ExploreItemCell) {

    }

    override fun onSeeMoreClicked(exploreItemCell: ExploreCell) {

    }

    override fun onSkipClicked() {
        // Skipping closes the host activity directly, with no result set.
        activity?.finish()
    }

}
