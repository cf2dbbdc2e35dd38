/*
 * Builds a tabbed pager screen from the tab list supplied by a view model shared with the host
 * activity, and wires a back button. During view initialization the pager gets an adapter over
 * that list. A tab layout is attached that labels each tab by matching its entry key against the
 * workout and nutrition tab types. The tab strip's visibility is toggled by whether more than one
 * tab exists. The list is read once, so tab positions and adapter pages index the same data.
 */
package com.seltafen.fitness.explore

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreFavoritePagerAdapter
import com.seltafen.fitness.explore.viewmodel.ExploreFavoritePagerViewModel
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.ExploreTabType
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ExploreFavoritePagerFragment : BaseFragment<ExploreFavoritePagerViewModel>(),
    FragmentNavigation {

    var mPagerAdapter: ExploreFavoritePagerAdapter? = null
    /**
     * sharedViewModel scopes the view model to the host activity, so the tab list reflects state
     * the activity's other screens also reach.
     */
    override val viewModel by sharedViewModel<ExploreFavoritePagerViewModel>()
    override fun getLayoutRes(): Int = R.layout.fragment_explore_favorite_pager
    override fun statusBarColor(): Int = R.color.title_view_background
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        setupListener()
        setupViewModelObserver()
    }

    private fun setupView() {
        setupViewPager()
    }

    private fun setupViewPager() {
        val tabList: List<ExploreConfig> = viewModel.getPagerTabList()
        // Returns early if the pager is not found, leaving the adapter null and no tabs attached.
        val viewPager: ViewPager2 = requireView().findViewById(R.id.vp_favorite) ?: return
        viewPager.apply {
            mPagerAdapter = ExploreFavoritePagerAdapter(this@ExploreFavoritePagerFragment, tabList)
            adapter = mPagerAdapter
            // Keeps up to two pages on each side alive off screen, so moving between nearby tabs
            // does not recreate them.
            offscreenPageLimit = 2
        }

        // The mediator indexes tabList by position, so it must use the same list given to the
        // adapter; any key other than the two tab types gets an empty label.
        TabLayoutMediator(requireView().findViewById(R.id.tabLayout), viewPager) { tab, position ->
            tab.text = when (tabList[position].key) {
                ExploreTabType.WORKOUT.value -> {
                    ExploreEntryType.WORKOUTS.displayValue
                }
                ExploreTabType.NUTRITION.value -> {
                    ExploreEntryType.FOOD_RECIPES.displayValue
                }
                else -> ""
            }
        }.attach()

        Visibility(tabList.size > 1, requireView().findViewById<TabLayout>(R.id.tabLayout))
    }

    private fun setupListener() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setSafeOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setupViewModelObserver() {
    }

    companion object {
        fun newInstance(): ExploreFavoritePagerFragment {
            return ExploreFavoritePagerFragment()
        }
    }
}
