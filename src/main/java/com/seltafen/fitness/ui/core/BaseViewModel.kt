package com.seltafen.fitness.ui.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Base of the app's view models; gives them the application.
 */
open class BaseViewModel(app: Application) : AndroidViewModel(app) {

    fun getApp(): Application = getApplication()

    /**
     * Hook for work to do once a view starts using this view model.
     */
    open fun doOnViewAttached() {
    }
}
