/*
 * Hosts the progress screen's tab pager. When the view is set up, it marks the progress item in
 * the home bottom navigation if HomeActivity is the host. It then passes the view model's tab
 * title list to a ProgressPagerAdapter bound to a ViewPager2. A TabLayoutMediator links that pager
 * to the TabLayout and reads the same list again for each tab label.
 */
package com.seltafen.fitness.ui.progress.stats

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.stats.adapter.ProgressPagerAdapter
import com.seltafen.fitness.ui.progress.stats.viewmodel.HomeProgressPagerViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeProgressPagerFragment: BaseFragment<HomeProgressPagerViewModel>(), FragmentNavigation {

    /**
     * Resolved lazily through Koin's viewModel delegate and returned by the viewModel override
     * below, so BaseFragment and this class use the same instance.
     */
    private val vm: HomeProgressPagerViewModel by viewModel()
    /**
     * Assigned only in setupViewPager, and only when the pager view exists; it stays null
     * otherwise.
     */
    var mPagerAdapter: ProgressPagerAdapter? = null

    companion object {
        fun newInstance(): HomeProgressPagerFragment {
            return HomeProgressPagerFragment()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home_progress_pager
    }

    override val viewModel: HomeProgressPagerViewModel
        get() = vm

    override fun statusBarColor(): Int {
        return R.color.title_view_background
    }

    /**
     * The safe cast skips the bottom-navigation update when the host is not HomeActivity; the
     * setup calls after it run either way.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        (activity as? HomeActivity)?.changeBottomNavigationAppearance(R.id.launcher_progress)
        setupView()
        setupListener()
        setupViewModelObserver()
    }

    private fun setupViewModelObserver() {
    }

    private fun setupView() {
        setupViewPager()
    }

    private fun setupViewPager() {
        // This list is passed to the adapter and also read by position for every tab label.
        val pagerTitle = viewModel.getPagerTabList()
        // Declared nullable so that a layout without vp_progress skips all pager and tab setup
        // instead of failing.
        val viewPager: ViewPager2? = requireView().findViewById(R.id.vp_progress)
        if (viewPager != null) {
            mPagerAdapter = ProgressPagerAdapter(this, pagerTitle)
            viewPager.adapter = mPagerAdapter
            // Keeps one neighbouring page on each side of the current one alive.
            viewPager.offscreenPageLimit = 1
            // Swiping is disabled, so pages change only by selecting a tab or from code.
            viewPager.isUserInputEnabled = false
            val tabLayout: TabLayout = requireView().findViewById(R.id.tabLayout)
            // A position past the end of the title list gets an empty label instead of throwing.
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.text = pagerTitle.getOrNull(position) ?: ""
            }.attach()

            // Tabs are only shown when there is more than one page
            Visibility(pagerTitle.size > 1, tabLayout)
        }
    }

    private fun setupListener() {

    }
}
