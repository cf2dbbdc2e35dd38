/*
 * Abstract base activity for plan purchase screens. onCreate starts in-app billing on the
 * Koin-provided PlanPurchaseViewModel, then subscribes to its pre-pay check, loading and toast
 * LiveData for this activity's lifecycle. Subclasses supply how a pre-pay result and an error
 * message are shown.
 */
package com.seltafen.fitness.modules.purchase.view

import android.os.Bundle
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.purchase.viewmodel.PlanPurchaseViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.repository.model.payment.PaymentPrePayCheckResponse
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractPlanPurchaseActivity : BaseScopeActivity<PlanPurchaseViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.initInAppBilling(this)

        viewModel.prePayCheckResponse.observe(this, EventObserver {
            onPrePayCheckResponse(it)
        })

        viewModel.showLoadingLiveData.observe(this, Observer {
            // Comparing with true turns a null loading value into hiding the loader.
            showLoading(it == true)
        })

        viewModel.showToastLiveData.observe(this, Observer {
            showShortToast(it)
        })
    }

    override val viewModel: PlanPurchaseViewModel by viewModel()

    abstract fun showErrorDialog(errorMessage: String)
    /**
     * The pre-pay check state arrives paired with a Cell.
     */
    abstract fun onPrePayCheckResponse(dataState: Pair<DataState<PaymentPrePayCheckResponse>, Cell>)
}
