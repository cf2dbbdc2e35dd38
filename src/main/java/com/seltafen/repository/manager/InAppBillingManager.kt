/*
 * Drives Google Play Billing for subscriptions on behalf of one Activity, reporting progress
 * through inAppStateLiveData and offered products through skusLiveData. Callers call start(), wait
 * for CONNECTION_CONNECTED, then call querySubsSKUs and launchPurchaseFlow with a SkuDetails taken
 * from skusLiveData, and call end() when done. Completed purchases arrive at
 * purchasesUpdatedListener, which hands each one to handlePurchase to store its token through
 * PCTokenRepository.
 */
package com.seltafen.repository.manager

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.dump
import com.seltafen.repository.components.PCTokenWrap
import com.seltafen.repository.core.PCTokenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.Date
import kotlin.coroutines.CoroutineContext

class InAppBillingManager(private val activity: Activity) : CoroutineScope, BillingClientStateListener,
    SkuDetailsResponseListener {

    /**
     * Holds either a BillingResponseCode or one of the companion constants. Because it is set with
     * postValue, quick successive posts may reach observers only as the last one.
     */
    val inAppStateLiveData = MutableLiveData<Int>()
    val skusLiveData = MutableLiveData<List<SkuDetails>>()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    /**
     * Must stay declared above the init block, since property initializers run in order and the
     * builder would otherwise receive null.
     */
    private val purchasesUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(
            billingResult: BillingResult,
            purchaseList: MutableList<Purchase>?
        ) {
            "PurchasesUpdatedListener ${billingResult.responseCode} Purchases: ${purchaseList?.size}".dump()
            // The raw response code, such as USER_CANCELED, is published before any purchase is
            // handled.
            inAppStateLiveData.postValue(billingResult.responseCode)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                for (purchase in purchaseList) {
                    handlePurchase(purchase)
                }
            }
        }
    }

    private var billingClient: BillingClient

    init {
        billingClient = BillingClient.newBuilder(activity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    fun start() {
        inAppStateLiveData.postValue(IDLE)
        // Skips a second connection attempt while one is already established.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    fun end() {
        inAppStateLiveData.postValue(IDLE)
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    override fun onBillingServiceDisconnected() {
        "inapp_billing onBillingServiceDisconnected".dump()
        // Nothing reconnects here; start() must be called again to restore the connection.
        inAppStateLiveData.postValue(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        "inapp_billing onBillingSetupFinished responseCode: ${billingResult.responseCode} DebugMessage: ${billingResult.debugMessage}".dump()
        // Failed setup posts nothing, so the state stays at the IDLE posted earlier.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            inAppStateLiveData.postValue(CONNECTION_CONNECTED)
        }
    }

    @Suppress("SameParameterValue")
    fun querySubsSKUs(skus: List<String>) {
        "Querying SKUs: $skus".dump()
        inAppStateLiveData.postValue(IDLE)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skus).setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(params.build(), this)
    }

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        "inapp_billing SKU Details: ${billingResult.debugMessage} : $skuDetailsList".dump()
        // A null list becomes empty, so observers always get a list, even on an error result.
        skusLiveData.postValue(skuDetailsList ?: ArrayList())
    }

    fun launchPurchaseFlow(skuDetails: SkuDetails) {
        // The final outcome replaces this state later through purchasesUpdatedListener.
        inAppStateLiveData.postValue(IN_PROGRESS)
        val billingFlowParams = BillingFlowParams
            .newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        // The result is only logged; the launch response code is not posted to inAppStateLiveData.
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        "inapp_billing Launch Response Code: ${billingResult.responseCode}".dump()
    }

    fun queryPurchases(listener: PurchasesResponseListener) {
        // Results go straight to the caller's listener, not to either LiveData.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, listener)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun handlePurchase(purchase: Purchase) {
        "inapp_billing Successful Purchase: $purchase".dump()
        // If PCTokenWrap.make yields null, nothing is stored; the last argument stamps the current
        // time as an ISO string.
        PCTokenWrap.make(
            purchase.purchaseToken,
            purchase.orderId,
            purchase.packageName,
            purchase.purchaseTime,
            purchase.purchaseState,
            purchase.quantity,
            purchase.isAutoRenewing,
            purchase.isAcknowledged,
            DateHelper.getISODateString(Date())
        )?.let { PCTokenRepository.update(it) }
    }

    companion object {
        const val INAPP_LOG = "inapp_billing"
        const val IDLE = 100
        const val IN_PROGRESS = 101
        const val NO_SKUS = 102
        const val CONNECTION_CONNECTED = 103
    }
}
