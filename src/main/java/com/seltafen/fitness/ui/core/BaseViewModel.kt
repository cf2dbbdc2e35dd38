package com.seltafen.fitness.ui.core

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.AndroidViewModel

/**
 * Base of the app's view models; gives them the application.
 */
open class BaseViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The rename keeps this getter from clashing on the JVM with a subclass property's getApp().
     */
    @JvmName("getBaseApp") // subclasses declare their own `app` property, whose getter is getApp()
    fun getApp(): Application = getApplication()

    /**
     * True when the device has a connected network.
     */
    fun isConnected(): Boolean =
        (getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /**
     * Hook for work to do once a view starts using this view model.
     */
    open fun doOnViewAttached() {
    }
}
