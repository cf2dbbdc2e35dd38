/*
 * Backs the lazy purchaseViewModel of IntroFragment, so SKU state set through it lives in the
 * activity's store rather than the fragment's.
 */
package com.seltafen.fitness.intro.fragments

import androidx.fragment.app.Fragment
import com.seltafen.fitness.modules.purchase.viewmodel.PlanPurchaseViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Lazily resolves the activity-scoped PlanPurchaseViewModel for the given fragment
class IntroFragmentPurchaseViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> PlanPurchaseViewModel {
    /**
     * Shares the activity's PlanPurchaseViewModel; qualifier and parameters are handed to Koin
     * unchanged.
     */
    override fun invoke(): PlanPurchaseViewModel {
        // The fragment has to be attached by the first read, because resolution goes through its
        // activity.
        return fragment.getSharedViewModel(PlanPurchaseViewModel::class, qualifier, parameters)
    }
}
