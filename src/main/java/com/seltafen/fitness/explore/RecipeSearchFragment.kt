/*
 * Shows a searchable list of explore recipes and routes taps on them to a purchase screen, an info
 * dialog or a food detail screen. The explore type from the fragment arguments goes to the view
 * model. The keyboard's search action runs viewModel.searchData, and reaching the bottom of the
 * list runs fetchData. Results come back through mCellListLive, which feeds the adapter and
 * switches between the list and the no-results panel, while the loader event drives the progress
 * bar. viewInitialization runs setupView before the observers are registered, so mAdapter already
 * exists when results arrive.
 */
package com.seltafen.fitness.explore

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreFavoriteAdapter
import com.seltafen.fitness.explore.cell.ExploreFavoriteCell
import com.seltafen.fitness.explore.viewmodel.RecipeSearchViewModel
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.nutrition.activities.RC_FOOD_DETAILS
import com.seltafen.fitness.nutrition.vms.SECTION
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.data.LaunchSource
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.util.AnalyticsUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class RecipeSearchFragment : BaseFragment<RecipeSearchViewModel>(), FragmentNavigation,
    ExploreFavoriteAdapter.ExploreCellClickListener {
    override val viewModel: RecipeSearchViewModel by viewModel()
    /**
     * Created in setupRecyclerView; the results observer calls it through ?., so any update
     * delivered while it is still null is dropped.
     */
    var mAdapter: ExploreFavoriteAdapter? = null

    companion object {
        const val EXPLORE_TYPE = "explore_type"

        /**
         * The type is stored under EXPLORE_TYPE, and setupView reads it back; a fragment built any
         * other way has no arguments, so no explore type is set.
         */
        fun newInstance(type: String): RecipeSearchFragment {
            val fragment = RecipeSearchFragment()
            val args = Bundle()
            args.putString(EXPLORE_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_explore_search
    }

    override fun statusBarColor(): Int {
        return R.color.title_view_background
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // The safe cast gives null for any host other than HomeActivity, so the bottom navigation
        // is hidden only inside HomeActivity.
        var activity = activity as? HomeActivity
        activity?.hideBottomNavigation()
        setupView()
        setupListener()
        setupViewModelObserver()
    }

    private fun setupView() {
        // setExploreData is called only when a type string is present in the arguments.
        arguments?.getString(EXPLORE_TYPE)?.let {
            this.viewModel.setExploreData(it)
        }
        setupRecyclerView()
        requireView().findViewById<AppCompatTextView>(R.id.tvHeaderText)
            .setText(getString(R.string.searchRecipes))
    }

    private fun setupListener() {
        requireView().findViewById<AppCompatEditText>(R.id.etSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    Visibility(
                        count > 0,
                        requireView().findViewById<AppCompatImageView>(R.id.closeSearch)
                    )
                }

                override fun afterTextChanged(p0: Editable?) {
                }

            })
        // Clearing the text does not start a new search, so the list keeps the previous results
        // until the next search action.
        requireView().findViewById<AppCompatImageView>(R.id.closeSearch).setSafeOnClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.etSearch).setText("")
        }
        // A search runs only on the keyboard's search action, not on each keystroke. Returning
        // true consumes that action; any other action returns false and is left to the default
        // handling.
        requireView().findViewById<AppCompatEditText>(R.id.etSearch)
            .setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    viewModel.searchData(view?.text.toString())
                    KeyboardUtil.hideKeyboard(requireActivity())
                    true
                } else {
                    false
                }
            }
        requireView().findViewById<AppCompatImageView>(R.id.ivBack).setSafeOnClickListener {
            this.activity?.onBackPressed()
        }
    }

    private fun setupViewModelObserver() {
        // The progress bar follows each loader event from the view model, independently of the
        // list and the state panel.
        viewModel.loader.observe(viewLifecycleOwner, EventObserver {
            Visibility(it, requireView().findViewById<ProgressBar>(R.id.loader))
        })
        // The adapter gets every result list, including an empty one. An empty list switches to
        // the no-results panel; otherwise the panel is hidden and the list is shown.
        viewModel.mCellListLive.observe(viewLifecycleOwner, EventObserver {
            mAdapter?.updateItems(it)
            if (it.isEmpty()) {
                noResultState()
            } else {
                Visibility(false, requireView().findViewById(R.id.includeSearchState))
                Visibility(true, requireView().findViewById(R.id.rv))
            }
        })
    }

    /**
     * Passing true shows the panel with the searching title and hides the list; passing false
     * swaps the visibility but leaves the panel's icon and text as set here.
     */
    private fun showLoadingState(loading: Boolean) {
        Visibility(loading, requireView().findViewById(R.id.includeSearchState))
        Visibility(!loading, requireView().findViewById(R.id.rv))
        requireView().findViewById<View>(R.id.includeSearchState)
            .findViewById<AppCompatImageView>(R.id.iv_error)
            .setImageResource(R.drawable.ic_search_glass)
        requireView().findViewById<View>(R.id.includeSearchState)
            .findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.searching)
        requireView().findViewById<View>(R.id.includeSearchState)
            .findViewById<AppCompatTextView>(R.id.tv_subtitle).text = ""
    }

    /**
     * includeSearchState is a shared panel whose icon and texts are rewritten by each state, so
     * its child views are looked up through the panel.
     */
    private fun noResultState() {
        Visibility(true, requireView().findViewById(R.id.includeSearchState))
        Visibility(false, requireView().findViewById(R.id.rv))
        requireView().findViewById<View>(R.id.includeSearchState)
            .findViewById<AppCompatImageView>(R.id.iv_error)
            .setImageResource(R.drawable.ic_no_results)
        requireView().findViewById<View>(R.id.includeSearchState)
            .findViewById<AppCompatTextView>(R.id.tv_title).text =
            getString(R.string.noSearchResultsTitle)
        requireView().findViewById<View>(R.id.includeSearchState)
            .findViewById<AppCompatTextView>(R.id.tv_subtitle).text = ""
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv)
            .setLayoutManager(LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rv).context))
        requireView().findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            DividerItemDecoration(
                requireView().findViewById<RecyclerView>(R.id.rv).context,
                DividerItemDecoration.VERTICAL
            )
        )
        // The lock flag is read once, when the adapter is built, and is false when there is no
        // current user; onItemClick reads the lock again at tap time.
        mAdapter = ExploreFavoriteAdapter(
            this,
            UserRepository.getCurrentUser()?.isExploreLocked() ?: false
        )
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load the next page once the list has been scrolled to the bottom
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    viewModel.fetchData()
                }
            }
        })
    }

    override fun onItemBookmarkClicked(exploreCell: ExploreFavoriteCell) {

    }

    /**
     * A locked user whose showExplorePurchase is true goes to the plan purchase screen, and any
     * other locked user gets a pending-activation dialog. An unlocked user, or a missing user,
     * goes on to the detail screen.
     */
    override fun onItemClick(cell: ExploreFavoriteCell) {
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true) {
            if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
                openPlanPurchase()
            } else {
                DialogPopup.setTitle(getString(R.string.pendingActivation))
                    .setMessage(getString(R.string.exploreContentSelectMessage))
                    .isCancellable(true).setNegativeButtonText(getString(R.string.okay)) {}
                    .show(childFragmentManager)
            }
        } else {
            // If the view model finds no item for the cell's exploreId, the tap does nothing.
            viewModel.getSelectedFood(cell.exploreId)?.let { item ->
                val intent = Intent(activity, FoodDetailActivity::class.java)
                // The extras are written into the fragment's own arguments bundle, so they remain
                // there and the whole bundle, explore type included, is copied into the intent.
                // With no arguments, the intent carries no extras.
                arguments?.let {
                    it.putParcelable("key_food_item", item)
                    it.putString(
                        "key_selected_date", DateHelper.getCurrentDate("yyyyMMdd")
                    )
                    it.putString("source", LaunchSource.EXPLORE.value)
                    // The mode is sent as the enum's ordinal, so the value passed depends on the
                    // declaration order of SECTION.
                    it.putInt("key_mode", SECTION.BROWSE_RECIPE.ordinal)
                    intent.putExtras(it)
                }
                startActivityForResult(intent, RC_FOOD_DETAILS)
            }
        }
    }

    private fun openPlanPurchase() {
        // The analytics event is logged before the purchase screen is launched, with the source
        // fixed to app.
        AnalyticsUtils.logEvent("screen_launched_explore_plans", hashMapOf("source" to "app"))
        val intent = Intent(requireActivity(), PlanPurchaseActivity::class.java)
        intent.putExtra("planFromExplore", true)
        startActivity(intent)
    }
}
