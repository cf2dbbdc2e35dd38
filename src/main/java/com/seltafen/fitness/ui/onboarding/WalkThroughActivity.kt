/*
 * Runs a paged walkthrough whose tab indicator follows the pager through TabLayoutMediator. A Next
 * button moves one page forward at a time. From the last page it opens UserLoginActivity and
 * finishes this activity. An incoming "email_link_data" extra is passed on only when it contains
 * "set-password".
 */
package com.seltafen.fitness.ui.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageButton
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.view.AbstractWalkThroughActivity
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.onboarding.adapter.WalkThroughPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.launch

class WalkThroughActivity : AbstractWalkThroughActivity(), FragmentNavigation {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupView()
        setupListener()
    }

    private fun setupListener() {
        findViewById<AppCompatImageButton>(R.id.btnNext).setOnClickListener {
            // Only indices 0 and 1 advance. For example, 1 moves to 2, while 2 or anything higher
            // ends the walkthrough.
            if (findViewById<ViewPager2>(R.id.viewpagerWalkThrough).currentItem < 2) {
                findViewById<ViewPager2>(R.id.viewpagerWalkThrough).currentItem = findViewById<ViewPager2>(R.id.viewpagerWalkThrough).currentItem + 1
            } else {
                completeWalkThroughActivity()
            }
        }
    }

    private fun setupView() {
        val pagerAdapter = WalkThroughPagerAdapter(this)
        findViewById<ViewPager2>(R.id.viewpagerWalkThrough).adapter = pagerAdapter
        // The empty lambda gives the tabs no text, so they serve only as page indicators. attach()
        // is what links the tabs to the pager.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), findViewById<ViewPager2>(R.id.viewpagerWalkThrough)) { _, _ -> }.attach()
    }

    private fun completeWalkThroughActivity() {
        // launch is called with this activity as its receiver.
        launch {
            val intent = Intent(this@WalkThroughActivity, UserLoginActivity::class.java)
            // Pass a set-password email link on to the login screen
            if (this@WalkThroughActivity.intent?.extras?.getString("email_link_data")?.contains("set-password") == true)
                // The extra is read again and forwarded unchanged. The login screen gets it only
                // when the check above passed.
                intent.putExtra("email_link_data", this@WalkThroughActivity.intent?.extras?.getString("email_link_data"))
            startActivity(intent)
            // finish() removes the walkthrough from the back stack, so pressing back on the login
            // screen does not return here.
            finish()
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_walk_through
    }
}
