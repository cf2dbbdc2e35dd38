/*
 * Picks the first purchase screen from the intent extras and shows it in the container with the
 * back stack cleared. A single planId opens its detail fragment. Otherwise a planIdList opens a
 * list limited to those ids, and with neither extra the full list opens.
 */
package com.seltafen.fitness.ui.planpurchase

import android.os.Bundle

import com.seltafen.fitness.R
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.planpurchase.fragment.PlanDetailFragment
import com.seltafen.fitness.ui.planpurchase.fragment.PlanListFragment

class PlanPurchaseActivity : BasePurchaseActivity(), FragmentNavigation {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkPlanIdAndNavigate()
    }

    private fun checkPlanIdAndNavigate() {
        val packageId = intent.getStringExtra("planId")
        val planIdArray = intent.getStringArrayListExtra("planIdList")
        // When both planId and planIdList are present, planId wins and the list is ignored.
        if (packageId != null) {
            startWithClearBackStack(
                this@PlanPurchaseActivity,
                com.seltafen.fitness.ui.R.id.container,
                PlanDetailFragment.newInstance(packageId)
            )
        } else {
            //default flow
            val planFromExplore = intent.getBooleanExtra("planFromExplore", false)
            // For example, with no extras and planFromExplore true, the full list is created with
            // showDetailIfSingle set to true.
            startWithClearBackStack(
                this@PlanPurchaseActivity,
                com.seltafen.fitness.ui.R.id.container, if (planIdArray == null) PlanListFragment.newInstance(
                    showDetailIfSingle = planFromExplore
                ) else PlanListFragment.newInstance(planIdArray)
            )
        }
    }


    override fun getLayoutRes(): Int {
        return R.layout.activity_pack_purchase
    }


}
