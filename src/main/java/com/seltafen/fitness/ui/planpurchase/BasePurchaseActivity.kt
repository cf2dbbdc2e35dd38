/*
 * Handles how a plan purchase turns out on this screen, for both in-app billing and a web payment
 * screen. `onPrePayCheckResponse` hands a successful pre-pay check to `verifyPrePayCheckResponse`.
 * That method either starts the view model's billing flow, whose outcome comes back through
 * `inAppBillingObserver`, or opens the web payment screen, whose outcome comes back through
 * `onActivityResult` and then `onWebPaymentComplete`. The observers are registered once in
 * `onCreate`, bound to this activity's lifecycle. Success ends in a dialog that goes to
 * `HomeActivity` and finishes this activity; failure only shows a dialog.
 */
package com.seltafen.fitness.ui.planpurchase

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.analytics.FacebookAnalytics
import com.seltafen.fitness.modules.analytics.FacebookEvent
import com.seltafen.fitness.modules.analytics.FacebookEventParam
import com.seltafen.fitness.modules.purchase.view.AbstractPlanPurchaseActivity
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.utils.startCompletePurchaseActivityForResult
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.model.payment.PaymentPrePayCheckResponse
import com.seltafen.repository.model.payment.PrePayStatus
import com.seltafen.repository.util.AnalyticsUtils

abstract class BasePurchaseActivity : AbstractPlanPurchaseActivity(), FragmentNavigation {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setViewModelObserver()
    }

    private fun setViewModelObserver() {
        // Loader events pass through `EventObserver` before `showLoading`, so each event reaches
        // it as its unwrapped value.
        viewModel.loader.observe(this, EventObserver { showLoading(it) })

        viewModel.inAppBillingObserver()?.observe(
            this,
            Observer {
                    // The pair holds a success flag first and a message second; an empty message
                    // skips both dialogs, so (true, "") shows nothing at all.
                    paymentInfo ->
                if (paymentInfo.second.isNotEmpty()) {
                    if (paymentInfo.first) {
                        showPaymentSuccessDialog(getString(R.string.plan_purchase_payment_completed))
                    } else {
                        showPopUp(getString(R.string.alert), paymentInfo.second)
                    }
                }
            },
        )
        viewModel.skuDetailsLiveData()?.observe(
            this,
            Observer {
            },
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the web payment screen
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // Any result other than `RESULT_OK` is ignored; when `data` is null, the status falls
            // to false and the message to "", giving the failure path with an empty message.
            val payStatus = data?.getBooleanExtra("pay_status", false) ?: false
            val payMessage = data?.getStringExtra("pay_mssg")

            onWebPaymentComplete(payStatus, payMessage ?: "")
        }
    }

    private fun onWebPaymentComplete(
        paymentStatus: Boolean,
        paymentCompletionMessage: String,
    ) {
        // Both branches log the same five parameters and differ only in event name; a null gateway
        // is logged as "".
        if (paymentStatus) {
            AnalyticsUtils.logEvent(
                "plan_purchase_completed",
                hashMapOf(
                    "source" to "app",
                    "plan_id" to viewModel.planOptionCell.packWrap.id,
                    "pricing_option_id" to viewModel.planOptionCell.planOption.id(),
                    "pricing_option_type" to viewModel.planOptionCell.planOption.mode(),
                    "gateway" to (viewModel.paymentGateway?.displayValue ?: ""),
                ),
            )
            // The store SKU's currency and price are preferred, with the plan option's values as
            // fallback. For example, with no SKU and a selling price of 49.0, the amount sent is
            // "49.0" and the currency is the plan's currency, or "" if it has none.
            var currency = viewModel.planOptionCell.skuDetail?.priceCurrencyCode ?: viewModel.planOptionCell.planOption.currency ?: ""
            val amount = viewModel.planOptionCell.skuDetail?.price ?: viewModel.planOptionCell.planOption.sellingPrice().toString()

            FacebookAnalytics.log(
                FacebookEvent.Subscribe,
                mapOf(
                    FacebookEventParam.Value to amount,
                    FacebookEventParam.Currency to currency,
                ),
            )

            // This HubSpot event pairs with "client_plan_purchase_started", which is logged in
            // `verifyPrePayCheckResponse` when the check returns OK.
            HubSpotManager.logHubSpotEvent("client_plan_purchase_completed")

            showPaymentSuccessDialog(paymentCompletionMessage)
        } else {
            AnalyticsUtils.logEvent(
                "plan_purchase_error",
                hashMapOf(
                    "source" to "app",
                    "plan_id" to viewModel.planOptionCell.packWrap.id,
                    "pricing_option_id" to viewModel.planOptionCell.planOption.id(),
                    "pricing_option_type" to viewModel.planOptionCell.planOption.mode(),
                    "gateway" to (viewModel.paymentGateway?.displayValue ?: ""),
                ),
            )

            showPaymentFailureDialog(paymentCompletionMessage)
        }
    }

    /**
     * Only the `DataState` in the pair is read; the `Cell` is not used here, and any state other
     * than `Success` or `Failure` does nothing.
     */
    override fun onPrePayCheckResponse(dataState: Pair<DataState<PaymentPrePayCheckResponse>, Cell>) {
        when (val prePayCheckState = dataState.first) {
            is DataState.Success -> {
                verifyPrePayCheckResponse(data = prePayCheckState.data)
            }
            is DataState.Failure -> showErrorDialog(prePayCheckState.errorMessage)
            else -> {}
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must tap okay, which only closes it.
     */
    override fun showErrorDialog(errorMessage: String) {
        DialogPopup
            .setTitle(getString(R.string.alert))
            .setMessage(errorMessage)
            .isCancellable(false)
            .setPositiveButtonText(getString(R.string.okay)) {}
            .show(supportFragmentManager)
    }

    private fun showPopUp(title: String, msg: String) {
        DialogPopup
            .setTitle(title)
            .setMessage(msg)
            .isCancellable(false)
            .setPositiveButtonText(getString(R.string.okay)) {}
            .show(supportFragmentManager)
    }

    /**
     * The code is compared with the `PrePayStatus` values in order, and a code that matches none
     * of them shows nothing.
     */
    private fun verifyPrePayCheckResponse(data: PaymentPrePayCheckResponse) {
        val code = data.code
        if (code == PrePayStatus.OK.value) {
            HubSpotManager.logHubSpotEvent("client_plan_purchase_started")
            // On OK, in-app options go to billing; otherwise the server link opens the web payment
            // screen, with "" passed when the link is null.
            if (viewModel.isIAPOption()) {
                viewModel.launchPurchaseFlow()
            } else {
                val link = data.link
                startCompletePurchaseActivityForResult(this, link ?: "")
            }
        } else if (code == PrePayStatus.SUBSCRIPTION.value) {
            // `SUBSCRIPTION` and `CONFLICT` show the same fixed message, while `ABORT` prefers the
            // server's message.
            showPrePayOkayDialog(message = getString(R.string.activePlanCannotPurchase))
        } else if (code == PrePayStatus.EXTEND.value) {
            val msg = data.message ?: getString(R.string.extendPlan)
            // For `EXTEND`, Proceed opens the server link; if that link is null, Proceed only
            // closes the dialog.
            showPrePayProceedDialog(data.link, msg)
        } else if (code == PrePayStatus.CONFLICT.value) {
            showPrePayOkayDialog(message = getString(R.string.activePlanCannotPurchase))
        } else if (code == PrePayStatus.ABORT.value) {
            val msg = data.message ?: getString(R.string.customPlanCannotPurchase)
            showPrePayOkayDialog(message = msg)
        }
    }

    private fun showPrePayOkayDialog(
        webLink: String? = null,
        message: String,
    ) {
        DialogPopup
            .setTitle(getString(R.string.alert))
            .setMessage(message = message)
            .isCancellable(false)
            .setPositiveButtonText(getString(R.string.okay)) {
                // With a link, OK opens the web payment screen, whose result comes back through
                // `onActivityResult`.
                webLink?.apply {
                    startCompletePurchaseActivityForResult(this@BasePurchaseActivity, this)
                }
            }
            .show(supportFragmentManager)
    }

    private fun showPrePayProceedDialog(
        webLink: String?,
        message: String,
    ) {
        DialogPopup
            .setTitle(getString(R.string.alert))
            .setMessage(message = message)
            .isCancellable(false)
            .setPositiveButtonText(getString(R.string.proceed)) {
                webLink?.apply {
                    startCompletePurchaseActivityForResult(this@BasePurchaseActivity, this)
                }
            }
            .setNegativeButtonText(getString(R.string.cancel))
            .show(supportFragmentManager)
    }

    private fun showPaymentSuccessDialog(message: String) {
        DialogPopup
            .setTitle(getString(R.string.paymentSuccessfulTitle))
            .setMessage(message)
            .isCancellable()
            .setPositiveButtonText(getString(R.string.okay)) {
                // The `program_selector` extra is read by `HomeActivity`.
                // `FLAG_ACTIVITY_CLEAR_TOP` drops any activities above an existing `HomeActivity`,
                // and `finish` removes this screen so Back cannot return to the finished purchase.
                val intent = Intent(this, HomeActivity::class.java)
                intent.putExtra("program_selector", true)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }
            .show(supportFragmentManager)
    }

    /**
     * Unlike success, OK here only closes the dialog and leaves the user on this screen.
     */
    private fun showPaymentFailureDialog(message: String) {
        DialogPopup
            .setTitle(getString(R.string.paymentIncompleteTitle))
            .setMessage(message)
            .isCancellable()
            .setPositiveButtonText(getString(R.string.okay)) {}
            .show(supportFragmentManager)
    }
}
