/*
 * Shows the explore screen as a tab pager built from the list of explore configs that the view
 * model publishes. It keeps the header text, tab strip, search and bookmark icons and purchase
 * banner in step with the selected page and the current user. The pager is built only when the
 * config LiveData emits, and it is rebuilt on every later emission. The "explore_entry" argument
 * picks the starting tab once. Two sources drive the purchase banner: the purchase status
 * LiveData, and the activity's no-internet event, which hides the banner while offline and
 * restores the last status afterwards.
 */
package com.seltafen.fitness.explore

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExplorePagerAdapter
import com.seltafen.fitness.explore.viewmodel.HomeExplorePagerViewModel
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.util.AnalyticsUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeExplorePagerFragment : BaseFragment<HomeExplorePagerViewModel>(), FragmentNavigation {
    /**
     * Holds the adapter from the latest setupViewPager call so the search click can find the
     * current page. It stays null until the config LiveData first emits, and until then a search
     * click does nothing.
     */
    var mPagerAdapter: ExplorePagerAdapter? = null
    override val viewModel: HomeExplorePagerViewModel by viewModel()
    /**
     * Obtained with Koin's sharedViewModel, so the no-internet events come from the same instance
     * the host activity uses.
     */
    val activityViewModel: HomeActivityViewModel by sharedViewModel()

    companion object {
        // entryType is stored under "explore_entry"; when it is null, setupViewPager skips tab
        // selection and the pager stays on its default page.
        fun newInstance(entryType: String? = null): HomeExplorePagerFragment {
            return HomeExplorePagerFragment().apply {
                arguments = Bundle().apply {
                    putString("explore_entry", entryType)
                }
            }
        }
    }

    /**
     * Observers are registered last, so the pager and mPagerAdapter do not exist yet when the
     * listeners are attached; the search listener therefore reads the adapter only at click time.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        (activity as? HomeActivity)?.changeBottomNavigationAppearance(R.id.launcher_explore)
        (activity as HomeActivity).showBottomNavigation()
        setupView()
        setupListener()
        setupViewModelObserver()
    }

    private fun setupView() {
        requireView().findViewById<View>(R.id.layoutPurchase).apply {
            findViewById<ConstraintLayout>(R.id.layoutPurchase)
                .setBackgroundColor(resources.getColor(R.color.white))
        }
    }
    /**
     * Runs on each config emission, and each call creates a new adapter, attaches a new
     * TabLayoutMediator and registers another page-change callback on the same ViewPager2.
     */
    private fun setupViewPager(tabList :List<ExploreConfig>){
        requireView().findViewById<ViewPager2>(R.id.vp_explore)?.let { mPager ->
            val pagerAdapter = ExplorePagerAdapter(this, tabList)
            mPagerAdapter = pagerAdapter
            mPager.adapter = pagerAdapter
            // Keeps up to two pages on each side of the current one alive. Swiping is turned off,
            // so pages change only through tab taps or the entry selection below.
            mPager.offscreenPageLimit = 2
            mPager.isUserInputEnabled = false

            // A position past the end of tabList gives the tab null text.
            TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.tabLayout), mPager) { tab, position ->
                tab.text = tabList.getOrNull(position)?.getTitleLocalized()
            }.attach()

            // Reapplies the icon rules whenever a page is selected; the same rules also run once
            // below for the page that is current when the pager is built.
            mPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val pagerItem=tabList.getOrNull(position)
                    // The search icon is shown only when the page exists, search_disabled is not
                    // true (null counts as allowed) and localSearchEnabled is true.
                    Visibility(
                        (pagerItem?.search_disabled!=true&&
                                pagerItem!=null&&pagerItem.localSearchEnabled),
                        requireView().findViewById<AppCompatImageView>(R.id.ivSearch)
                    )
                    // The bookmark is VISIBLE only when the current user exists, isExploreLocked()
                    // is exactly false, and the page is either missing or has
                    // localBookmarkEnabled. A null user counts as locked and gives INVISIBLE.
                    requireView().findViewById<AppCompatImageView>(R.id.ivBookmark).visibility =
                        if (!(pagerItem!=null&&!pagerItem.localBookmarkEnabled)
                                && !(UserRepository.getCurrentUser()?.isExploreLocked() != false)) View.VISIBLE else View.INVISIBLE

                }
            })

            // The tab strip is hidden when there are zero tabs or one tab.
            Visibility(tabList.size > 1, requireView().findViewById<TabLayout>(R.id.tabLayout))

            // For example, with a single tab whose only-title is null, the header falls back to
            // that tab's localized title, and then to the string resource.
            requireView().findViewById<AppCompatTextView>(R.id.tvHeaderText).text = when {
                tabList.size > 1 -> context?.keyToString("exploreTitle", R.string.exploreTitle)

                else -> tabList.getOrNull(0)?.getOnlyTitleLocalized()
                    ?: tabList.getOrNull(0)?.getTitleLocalized()
                    ?: getString(R.string.exploreTitle)
            }


            // The icons are set for currentItem before the entry tab is applied; if the entry then
            // changes the page, the page callback updates them again.
            val pagerItem=tabList.getOrNull(mPager.currentItem)
            Visibility(
                (pagerItem?.search_disabled!=true&&
                        pagerItem!=null&&pagerItem.localSearchEnabled),
                requireView().findViewById<AppCompatImageView>(R.id.ivSearch)
            )

            requireView().findViewById<AppCompatImageView>(R.id.ivBookmark).visibility =
                if (!(pagerItem!=null&&!pagerItem.localBookmarkEnabled)
                        && !(UserRepository.getCurrentUser()?.isExploreLocked() != false)) View.VISIBLE else View.INVISIBLE

            // Open the requested tab once, then drop the argument so it is not applied again
            if (arguments?.getString("explore_entry") != null) {
                val entryType = arguments?.getString("explore_entry")
                // indexOfFirst returns -1 when no key matches, which leaves the current page
                // unchanged. The argument is removed in either case.
                val index = tabList.indexOfFirst { it.key == entryType }
                if (index != -1) {
                    mPager.currentItem = index
                }
                arguments?.remove("explore_entry")
            }
        }
    }
    private fun setupListener() {
        requireView().findViewById<View>(R.id.layoutPurchase).apply {
            findViewById<AppCompatButton>(R.id.btnPurchase).setSafeOnClickListener {
                // The analytics event is logged before the purchase screen starts. The
                // planFromExplore extra tells that screen where the user came from.
                val map = hashMapOf("source" to "app")
                AnalyticsUtils.logEvent("screen_launched_explore_plans", map)

                val intent = Intent(requireActivity(), PlanPurchaseActivity::class.java)
                intent.putExtra("planFromExplore", true)
                startActivity(intent)
            }

        }
        requireView().findViewById<AppCompatImageView>(R.id.ivBookmark).setSafeOnClickListener {
            val intent = Intent(requireContext(), ExploreFavoriteActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivSearch).setSafeOnClickListener {
            // Search targets the adapter's item at the pager's current position. Nothing opens
            // while the adapter is unset, when that position has no item or when the item has no
            // key.
            mPagerAdapter?.let { pagerAdapter ->
                val mPager = requireView().findViewById<ViewPager2>(R.id.vp_explore)
                pagerAdapter.getPagerItem(mPager.currentItem)?.let { pagerItem ->
                    pagerItem.key?.let { openSearchFor(it) }
                }
            }
        }
    }

    private fun openSearchFor(tabType: String) {
        val intent = Intent(requireActivity(), ExploreSearchActivity::class.java)
        // The current tab's key travels as "search_type".
        intent.putExtra("search_type", tabType)
        startActivity(intent)
    }

    private fun setupViewModelObserver() {
        // User and trainer changes are only forwarded to the view model; the views react through
        // the LiveData it publishes. When TrainerRepository.getCurrent() is null, no trainer
        // observer is registered.
        UserRepository.getCurrent().observe(viewLifecycleOwner) {
            viewModel.onUserUpdated()
        }
        TrainerRepository.getCurrent()?.observe(viewLifecycleOwner) {
            viewModel.onTrainerUpdated()
        }
        // Each emitted config list rebuilds the pager through setupViewPager.
        viewModel.mCurrentExploreConfigLive.observe(viewLifecycleOwner,Observer {
            setupViewPager(it)
        })
        viewModel.mPurchaseStatusLive.observe(viewLifecycleOwner,Observer {
            Visibility(it, requireView().findViewById<View>(R.id.layoutPurchase))
        })
        // When the event is true the banner is hidden. When it is false the last purchase status
        // is restored, and if that status has never emitted, the banner is left as it is.
        activityViewModel.getMNoInternetShown().observe(viewLifecycleOwner, EventObserver {
            if (it) {
                Visibility(false, requireView().findViewById<View>(R.id.layoutPurchase))
            } else {
                viewModel.mPurchaseStatusLive.value?.let { it1 ->
                    Visibility(it1, requireView().findViewById<View>(R.id.layoutPurchase))
                }
            }
        })
    }


    /**
     * This layout must contain every view ID that is looked up with requireView().findViewById in
     * this fragment.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_home_explore_pager
    }

    override fun statusBarColor(): Int {
        return R.color.white
    }


}
