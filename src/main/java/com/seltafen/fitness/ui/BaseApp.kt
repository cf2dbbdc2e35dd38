/*
 * Application base class that hands out a lazily resolved AppPreference from Koin and, at startup,
 * configures and initializes the Facebook SDK only when both an application id and a client token
 * are non-empty.
 */
package com.seltafen.fitness.ui

import androidx.multidex.MultiDexApplication
import com.seltafen.repository.prefs.AppPreference
import com.facebook.FacebookSdk
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoin

open class BaseApp : MultiDexApplication() {
    /**
     * Resolved on first access with no synchronization (LazyThreadSafetyMode.NONE), so reads
     * should stay on one thread, and Koin must already be started by then.
     */
    val appPreference: AppPreference by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<AppPreference>()
    }
    override fun onCreate() {
        super.onCreate()
        val facebookClientToken = ""
        val facebookApplicationId = ""
        if (facebookApplicationId.isNotEmpty() && facebookClientToken.isNotEmpty()) {
            FacebookSdk.setApplicationId(facebookApplicationId)
            FacebookSdk.setClientToken(facebookClientToken)
            FacebookSdk.setAdvertiserIDCollectionEnabled(false)
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.sdkInitialize(this)
        }
    }
}
