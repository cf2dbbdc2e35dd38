/*
 * Handles the billing library's answer to a purchase query in the restore flow. It hides the
 * loading state, then either forwards the first purchase token to
 * AccountRepository.restorePurchases or reports through showToastLiveData that nothing can be
 * restored. The toast after a restore call is whatever message the repository callback supplies.
 */
package com.seltafen.fitness.modules.purchase.viewmodel

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.seltafen.repository.core.AccountRepository
import com.seltafen.repository.core.UserRepository

internal class RestorePurchasesResponseListener(val viewModel: PlanPurchaseViewModel) :
    PurchasesResponseListener {
    /**
     * Loading is cleared first, whatever the outcome.
     */
    override fun onQueryPurchasesResponse(result: BillingResult, purchases: MutableList<Purchase>) {
        viewModel.showLoadingLiveData.postValue(false)
        if (result.responseCode == BillingResponseCode.OK) {
            if (purchases.isNotEmpty()) {
                // Only the first purchase's token is sent for restore; any others are ignored.
                val purchaseToken = purchases.first().purchaseToken

                // The app's package name is sent with the token. The callback's first argument is
                // ignored, so success and failure both show only the message, posted so that the
                // callback may run on any thread.
                AccountRepository.restorePurchases(
                    viewModel.app.packageName,
                    purchaseToken
                ) { _, message ->
                    viewModel.showToastLiveData.postValue(message)
                }
            } else {
                // The setValue calls here must run on the main thread, unlike the postValue calls.
                viewModel.showToastLiveData.value = "There are no past purchases to restore."
                // With no past purchases, the user record is still updated.
                UserRepository.updateRestorePurchase()
            }
        } else {
            viewModel.showToastLiveData.value = "Service not available"
        }
    }
}
