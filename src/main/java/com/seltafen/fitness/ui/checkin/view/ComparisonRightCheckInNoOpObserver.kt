/*
 * Provides one shared observer instance for comparison data; its callback discards every value,
 * null included.
 */
package com.seltafen.fitness.ui.checkin.view

import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.checkin.utils.ComparisonDataModel

/**
 * Observer that ignores every emission; it only keeps the observed data active.
 */
internal object ComparisonRightCheckInNoOpObserver : Observer<ComparisonDataModel> {

    override fun onChanged(t: ComparisonDataModel?) {
        //do nothing.
    }
}
