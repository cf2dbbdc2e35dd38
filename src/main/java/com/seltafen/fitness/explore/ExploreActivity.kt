/*
 * Shows the resources section of the explore content for the current user. onCreate first prepares
 * the header and purchase bar, then wires the click handlers and LiveData observers, and only then
 * opens the list fragment. The list fragment receives the user's resource entry after it has been
 * given the RESOURCES key, its bookmark and search flags, and a title. The purchase bar logs an
 * analytics event and opens PlanPurchaseActivity, and its visibility follows the view model's
 * purchase status.
 */
package com.seltafen.fitness.explore

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.viewmodel.ExploreViewModel
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreTabType
import com.seltafen.repository.data.shouldBookmarkExploreType
import com.seltafen.repository.data.shouldSearchExploreType
import com.seltafen.repository.util.AnalyticsUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ExploreActivity : BaseScopeActivity<ExploreViewModel>(), FragmentNavigation {
  /**
   * Koin resolves the view model on first access, and the lazy delegate does no locking.
   */
  override val viewModel: ExploreViewModel by lazy(LazyThreadSafetyMode.NONE) {
    getViewModel<ExploreViewModel>()
  }

  override fun getLayoutRes(): Int = R.layout.activity_explore

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupView()
    setupListener()
    setupViewModelObserver()
    openListFragment()
  }

  private fun setupView() {
    val headerView = findViewById<View>(R.id.headerView)
    headerView.findViewById<AppCompatImageView>(R.id.iv_back).run {
      isVisible = true
    }
    headerView.findViewById<AppCompatTextView>(R.id.tv_title).run {
      isVisible = true
      // This default title stays only if openListFragment finds no localized title or no resource
      // entry.
      text = ExploreTabType.RESOURCES.displayValue
    }
    findViewById<View>(R.id.layoutPurchase).findViewById<ConstraintLayout>(R.id.layoutPurchase).apply {
      setBackgroundColor(resources.getColor(R.color.white))
    }
  }

  private fun setupListener() {
    findViewById<View>(R.id.headerView).findViewById<AppCompatImageView>(R.id.iv_back)
      .setOnClickListener { onBackPressed() }

    findViewById<View>(R.id.layoutPurchase).findViewById<AppCompatButton>(R.id.btnPurchase).apply {
      setSafeOnClickListener {
        AnalyticsUtils.logEvent(
          "screen_launched_explore_plans",
          hashMapOf(
            "source" to "app"
          )
        )
        Intent(this@ExploreActivity, PlanPurchaseActivity::class.java).apply {
          // The purchase screen gets planFromExplore = true in its extras, which tells it where
          // the launch came from.
          putExtra("planFromExplore", true)
          startActivity(this)
        }
      }
    }
  }

  private fun setupViewModelObserver() {
    // Each emission of the current user makes the view model refresh, but the user value itself is
    // not passed along.
    UserRepository.getCurrent().observe(this) {
      viewModel.onUserUpdated()
    }
    viewModel.mPurchaseStatusLive.observe(this) { visible ->
      findViewById<View>(R.id.layoutPurchase).run {
        // Each emitted purchase status is passed to Visibility along with the purchase bar.
        Visibility(visible, this)
      }
    }
  }

  private fun openListFragment() {
    //open list fragment directly
    val tabType: String? = intent.getStringExtra(EXPLICIT_EXPLORE_TYPE)
    val user = UserRepository.getCurrentUser()

    // If there is no current user, or no resource entry for the profile, no fragment is added and
    // the header keeps its default title.
    user?.let {
      it.isResourceEnabledForProfile()?.let {
        // The key is forced to RESOURCES before the flags below are derived, so both flags follow
        // the resources type. The false fallbacks apply only when the key is null.
        it.key = ExploreTabType.RESOURCES.value
        it.localBookmarkEnabled = it.key?.let { key ->
          key.shouldBookmarkExploreType()
        } ?: run {
          false
        }
        it.localSearchEnabled = it.key?.let { key -> key.shouldSearchExploreType() } ?: run {
          false
        }
        findViewById<View>(R.id.headerView).findViewById<AppCompatTextView>(R.id.tv_title).run {
          text = it.getOnlyTitleLocalized() ?: ExploreTabType.RESOURCES.displayValue
        }
        // This runs last in onCreate, after the observers are registered, and puts the configured
        // entry into R.id.container.
        startWithClearBackStack(
          this,
          R.id.container,
          HomeExploreFragment.newInstance(
            it
          )
        )
      }
    }
  }

  companion object {
    const val EXPLICIT_EXPLORE_TYPE = "explore_type"
  }
}
