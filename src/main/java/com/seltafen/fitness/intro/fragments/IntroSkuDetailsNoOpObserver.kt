/*
 * A stateless singleton observer for billing product details that discards each list.
 */
package com.seltafen.fitness.intro.fragments

import androidx.lifecycle.Observer
import com.android.billingclient.api.SkuDetails

/**
 * Observer that ignores every SkuDetails list, including null.
 */
internal object IntroSkuDetailsNoOpObserver : Observer<List<out SkuDetails>> {
    /**
     * Registering it keeps the source active while the list is never read.
     */
    override fun onChanged(it: List<out SkuDetails>?) {
    }
}
