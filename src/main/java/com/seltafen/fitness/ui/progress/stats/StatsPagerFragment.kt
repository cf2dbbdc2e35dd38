/*
 * Shows a swipeable pager of stats pages for a date range, with a header that switches between the
 * weekly and monthly range and two arrow buttons that step through pages. The view model from the
 * base class delivers ranges to onDateRangeChanged, which rebuilds the adapter each time, and
 * showDateRangeError hides the pager in favour of the error layout. While the fragment is resumed,
 * a date-change broadcast re-applies the current range type, and the arrow tints and page title
 * are refreshed on every page change.
 */
package com.seltafen.fitness.ui.progress.stats

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.view.AbstractStatsPagerFragment
import com.seltafen.fitness.modules.progress.viewmodel.StatsRangeType
import com.seltafen.fitness.modules.progress.viewmodel.StatsTabModel
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.progress.adapter.StatsPagerAdapter
import kotlinx.android.synthetic.main.fragment_progress_stats_pager.*

class StatsPagerFragment : AbstractStatsPagerFragment(), FragmentNavigation {
    var mPagerAdapter: StatsPagerAdapter? = null

    // Reloads the current range when the device date changes
    private val dateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Assigning the property to itself leaves its value unchanged and only re-runs its
            // setter with the current range type.
            viewModel.rangeType = viewModel.rangeType
        }
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        (activity as? HomeActivity)?.changeBottomNavigationAppearance(R.id.launcher_trends)
        setupView()
        setupListener()
    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause so the pair stays balanced, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        context?.registerReceiver(
            dateChangeReceiver,
            IntentFilter(Intent.ACTION_DATE_CHANGED)
        )
    }

    override fun onPause() {
        super.onPause()
        context?.unregisterReceiver(dateChangeReceiver)
    }

    private fun setupView() {
        // Sets only the header label; the view model's range type is not touched here.
        tvNavHeader.text = StatsRangeType.STATS_WEEKLY.displayTabValue
    }

    private fun setupViewPager() {
        // Runs on every range change, so a fresh adapter replaces the previous one each time.
        mPagerAdapter = StatsPagerAdapter(childFragmentManager, requireContext())
        // Keeps two pages on each side of the current one alive instead of rebuilding them while
        // swiping.
        vp_stats.offscreenPageLimit = 2
        vp_stats.adapter = mPagerAdapter

        // Clearing first stops listeners from piling up across repeated setupViewPager calls.
        vp_stats.clearOnPageChangeListeners()
        vp_stats.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                onViewPagerPageChanged(position)
            }
        })
    }

    // Both arrows are reset to grey, then the start arrow is dimmed on the first page and the end
    // arrow on the last; with a single page both end up dimmed.
    private fun onViewPagerPageChanged(position: Int) {
        tvNavPageTitle.text = mPagerAdapter?.getPageTitle(position)
        ivArrowStart.imageTintList =
            ColorStateList.valueOf(resources.getColor(R.color.dark_grey))
        ivArrowEnd.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.dark_grey))
        if (position == 0) {
            ivArrowStart.imageTintList =
                ColorStateList.valueOf(
                    resources.getColor(com.seltafen.fitness.ui.R.color.seperator_color_gray)
                )
        }

        // For example, with 3 pages, position 2 gives 2 + 1 == 3, so the end arrow is dimmed; with
        // no adapter nothing is dimmed.
        mPagerAdapter?.takeIf { (position + 1) == it.count }?.let {
            ivArrowEnd.imageTintList =
                ColorStateList.valueOf(resources.getColor(com.seltafen.fitness.ui.R.color.seperator_color_gray))
        }
    }

    private fun setupListener() {
        tvNavHeader.setSafeOnClickListener {
            // Any range type other than weekly switches back to weekly.
            if (viewModel.rangeType == StatsRangeType.STATS_WEEKLY) {
                viewModel.rangeType = StatsRangeType.STATS_MONTHLY
                tvNavHeader.text = StatsRangeType.STATS_MONTHLY.displayTabValue
            } else {
                viewModel.rangeType = StatsRangeType.STATS_WEEKLY
                tvNavHeader.text = StatsRangeType.STATS_WEEKLY.displayTabValue
            }
        }

        ivArrowStart.setSafeOnClickListener {
            if (vp_stats.currentItem != 0) {
                vp_stats.setCurrentItem(vp_stats.currentItem - 1)
            }
        }

        ivArrowEnd.setSafeOnClickListener {
            // With 4 pages the end arrow stops at index 3; with no adapter the comparison is
            // against null and never matches.
            if (vp_stats.currentItem == mPagerAdapter?.count?.minus(1)) {
                return@setSafeOnClickListener
            }
            vp_stats.setCurrentItem(vp_stats.currentItem + 1)
        }
    }

    override fun onDateRangeChanged(dateRange: List<StatsTabModel>) {
        Visibility(true, vp_stats, appbar)
        Visibility(false, layout_error)
        setupViewPager()
        mPagerAdapter?.setData(dateRange)
        // Requests the index one past the last page, which ViewPager clamps, so with 5 pages the
        // pager opens on index 4.
        vp_stats.setCurrentItem(mPagerAdapter?.count ?: 0)
        // Called directly so the title and arrows update even when setting the item fires no
        // page-selected callback.
        onViewPagerPageChanged(vp_stats.currentItem)
    }

    override fun showDateRangeError() {
        Visibility(false, vp_stats, appbar)
        Visibility(true, layout_error)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_progress_stats_pager
}
