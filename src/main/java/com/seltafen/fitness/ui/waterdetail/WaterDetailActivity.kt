/*
 * Hosts the water detail screen: it reads the selected date and week id from the launching intent,
 * with an empty string for each that is missing, and starts WaterDetailHomeFragment in a cleared
 * back stack.
 */
package com.seltafen.fitness.ui.waterdetail

import android.os.Bundle

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.view.AbstractWaterActivity
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.waterdetail.waterdetailhome.WaterDetailHomeFragment

class WaterDetailActivity : AbstractWaterActivity(), FragmentNavigation {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val selectDate = intent.getStringExtra("selectedDate") ?: ""
        val weekId = intent.getStringExtra("weekId") ?: ""
        startWithClearBackStack(this, R.id.addWaterFrame, WaterDetailHomeFragment.newInstance(selectDate, weekId))
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_water_details
    }
    override fun finish() {
        super.finish()
        // This runs after super.finish so that this slide-right animation replaces the default
        // exit transition.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

}
