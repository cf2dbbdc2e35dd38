/*
 * Searches workouts and lists the results. The explore type from the fragment's arguments goes to
 * the view model, the keyboard's search action sends the typed query, and the view model's loader
 * and cell-list events switch between the spinner, the result list and a no-results panel. Letting
 * the list settle at its bottom asks the view model for more data. Tapping a row opens the
 * workout's details, unless the current user's explore content is locked, in which case it opens
 * plan purchase or a pending-activation dialog. The list's adapter must exist before results
 * arrive, so the recycler view is set up before the observers.
 */
package com.seltafen.fitness.explore

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreFavoriteAdapter
import com.seltafen.fitness.explore.cell.ExploreFavoriteCell
import com.seltafen.fitness.explore.viewmodel.WorkoutSearchViewModel
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.workout.WorkoutDetailActivity
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.android.synthetic.main.fragment_explore_search.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class WorkoutSearchFragment : BaseFragment<WorkoutSearchViewModel>(), FragmentNavigation,
    ExploreFavoriteAdapter.ExploreCellClickListener {

    companion object {
        const val EXPLORE_TYPE = "explore_type"

        /**
         * Stores the type under EXPLORE_TYPE, where setupView reads it back. If a fragment is made
         * without this argument, setExploreData is never called.
         */
        fun newInstance(type: String): WorkoutSearchFragment {
            return WorkoutSearchFragment().apply {
                arguments = Bundle().apply {
                    putString(EXPLORE_TYPE, type)
                }
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_explore_search
    }

    override val viewModel: WorkoutSearchViewModel by viewModel()

    /**
     * Null until setupRecyclerView runs. The list observer uses a safe call, so results that
     * arrived before then would be dropped.
     */
    var mAdapter: ExploreFavoriteAdapter?=null

    /**
     * The safe cast means that only a HomeActivity host gets its bottom navigation hidden, and any
     * other host skips that step.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        (activity as? HomeActivity)?.hideBottomNavigation()
        setupView()
        setupListener()
        setupViewModelObserver()
    }

    private fun setupView() {
        arguments?.getString(EXPLORE_TYPE)?.let {
           viewModel.setExploreData(it)
        }
        setupRecyclerView()
        tvHeaderText.text = getString(R.string.searchWorkouts)
    }

    private fun setupListener() {
        etSearch.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // p3 is the number of characters inserted by this edit. Typing "a" gives 1 and shows
            // the clear button, while a backspace gives 0 and hides it, even if text remains.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Visibility(p3 > 0, closeSearch)
            }

        })
        // Clearing the text reports zero inserted characters, so the clear button hides itself. No
        // new search is started.
        closeSearch.setSafeOnClickListener { etSearch.setText("") }
        // Only the IME search action runs a query. It returns true to consume the action, and
        // other actions return false so their default handling still applies.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.searchData(v?.text.toString())
                KeyboardUtil.hideKeyboard(requireActivity())
                true
            } else
                false
        }
        ivBack.setSafeOnClickListener {
            activity?.onBackPressed()
        }

    }

    private fun setupViewModelObserver() {
        // The loader view's visibility follows each boolean that the view model emits.
        viewModel.loader.observe(viewLifecycleOwner, EventObserver {
            Visibility(it, loader)
        })
        // The adapter always receives the new list first. An empty list then shows the no-results
        // panel, and anything else hides the panel and shows the list.
        viewModel.mCellListLive.observe(viewLifecycleOwner, EventObserver {
            mAdapter?.updateItems(it)
            if (it.isEmpty()){
                noResultState()
            }else{
                Visibility(false, includeSearchState)
                Visibility(true, rv)
            }
        })
    }

    private fun showLoadingState(it: Boolean) {
        Visibility(it, includeSearchState)
        Visibility(!it, rv)
        includeSearchState.findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(R.drawable.ic_search_glass)
        includeSearchState.findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.searching)
        includeSearchState.findViewById<AppCompatTextView>(R.id.tv_subtitle).text = ""

    }
    /**
     * Reuses the shared state panel with the no-results icon and title, and blanks the subtitle.
     */
    private fun noResultState() {
        Visibility(true, includeSearchState)
        Visibility(false, rv)
        includeSearchState.findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(R.drawable.ic_no_results)
        includeSearchState.findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.noSearchResultsTitle)
        includeSearchState.findViewById<AppCompatTextView>(R.id.tv_subtitle).text = ""

    }

    private fun setupRecyclerView() {
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.addItemDecoration(
            DividerItemDecoration(
                rv.context,
                DividerItemDecoration.VERTICAL
            )
        )
        // The lock flag is read once, when the adapter is built, and a missing user counts as
        // unlocked. onItemClick checks the lock again on every tap.
        mAdapter = ExploreFavoriteAdapter(
            this, UserRepository.getCurrentUser()?.isExploreLocked() ?: false
        )
        rv.adapter = mAdapter
        // Load the next page once the list is scrolled to the bottom and settles
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The check runs only when the scroll state changes, not on every scrolled pixel.
            // canScrollVertically(1) is false once nothing is left below.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
                ) {
                    viewModel.fetchData()
                }
            }
        })
    }

    override fun onItemClick(cell: ExploreFavoriteCell) {
        // A missing current user makes this false, so the details screen opens. A locked user who
        // may purchase goes to plan purchase, and any other locked user gets a dialog whose okay
        // button only dismisses it.
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true) {
            if (UserRepository.getCurrentUser()?.showExplorePurchase() == true)
                openPlanPurchase()
            else
                DialogPopup.setTitle(getString(R.string.pendingActivation))
                    .setMessage(getString(R.string.exploreContentSelectMessage))
                    .isCancellable(true)
                    .setNegativeButtonText(getString(R.string.okay)) {
                    }.show(childFragmentManager)

        } else {
            val intent = Intent(requireContext(), WorkoutDetailActivity::class.java)
            intent.putExtra("workoutId", cell.exploreId)
            // Passes today's date as an eight-digit year, month and day string.
            intent.putExtra("selectedDate", DateHelper.getCurrentDate("yyyyMMdd")
            )
            // Maps "workouts" to the WORKOUT value and "cardios" to the CARDIO value. Any other
            // type string is passed through unchanged.
            intent.putExtra(
                "workout_type",
                if (cell.type == "workouts") HomeDataUtils.WorkoutTypes.WORKOUT.value
                else if (cell.type == "cardios") HomeDataUtils.WorkoutTypes.CARDIO.value
                else cell.type
            )
            intent.putExtra("workoutSource", "explore")
            startActivity(intent)
        }
    }

    private fun openPlanPurchase() {
        // The analytics event is logged before the purchase screen is launched, with the source
        // set to "app".
        AnalyticsUtils.logEvent("screen_launched_explore_plans", hashMapOf("source" to "app"))
        val intent = Intent(requireActivity(), PlanPurchaseActivity::class.java)
        intent.putExtra("planFromExplore", true)
        startActivity(intent)
    }

    override fun onItemBookmarkClicked(exploreCell: ExploreFavoriteCell) {
    }

    /**
     * Returns a colour resource id, not a resolved colour value.
     */
    override fun statusBarColor(): Int {
        return R.color.title_view_background
    }
}
