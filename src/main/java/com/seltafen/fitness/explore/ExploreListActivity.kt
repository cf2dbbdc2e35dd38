/*
 * Shows an explore listing screen inside an activity. On creation it toggles a purchase banner for
 * the current user and wires the banner's button to the plan purchase screen. It forwards
 * favorites and user changes from the repositories to the view model. Last, it places a list
 * fragment built from the launching intent's extras, replacing whatever was on the back stack.
 */
package com.seltafen.fitness.explore

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.viewmodel.HomeExploreListViewModel
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.ExploreDataItem
import com.seltafen.repository.util.AnalyticsUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class ExploreListActivity : BaseScopeActivity<HomeExploreListViewModel>(), FragmentNavigation {

    override fun getLayoutRes() = R.layout.activity_explore_list
    override val viewModel by viewModel<HomeExploreListViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
        setupListener()
        setupViewModelObserver()
        openListFragment()
    }

    private fun setupView() {
        val user = UserRepository.getCurrentUser()
        // The banner depends on a non-null current user whose showExplorePurchase returns true; a
        // null user makes the condition false.
        Visibility(user != null && user.showExplorePurchase(), findViewById<View>(R.id.layoutPurchase))
        viewModel.setInitialUserState()
    }

    private fun setupListener() {
        findViewById<View>(R.id.layoutPurchase).findViewById<AppCompatButton>(R.id.btnPurchase).setSafeOnClickListener {
           // Logs the plans screen launch with source "app" first, then starts the purchase screen
           // with planFromExplore set to true.
           AnalyticsUtils.logEvent("screen_launched_explore_plans", hashMapOf("source" to "app"))
            val intent = Intent(this,
                PlanPurchaseActivity::class.java)
            intent.putExtra("planFromExplore", true)
            startActivity(intent)
        }
    }

    private fun setupViewModelObserver() {
        // Both observers are tied to this activity's lifecycle, so updates reach the view model
        // only while it is active and stop once it is destroyed.
        AppInfoRepository.observeFavoritesInfo()
            .observe(this@ExploreListActivity, { data ->
                viewModel.onFavoritesObserved(data)
            })

        UserRepository.getCurrent().observe(
            this@ExploreListActivity, {
                viewModel.onUserUpdated()
            }
        )
    }

    private fun openListFragment() {
        // Clears the back stack before placing the fragment in the container. A missing or
        // mistyped extra reaches the fragment as null through the safe casts and nullable getters.
        startWithClearBackStack(
            this,
            com.phytgurl.app.R.id.container,
            HomeExploreListFragment.newInstance(
                intent.getSerializableExtra("explore_type") as? ExploreConfig,
                intent.getParcelableExtra<Parcelable>("explore_item_cell") as? ExploreDataItem,
                intent.getStringExtra("explore_collection_id")
            )
        )
    }
}
