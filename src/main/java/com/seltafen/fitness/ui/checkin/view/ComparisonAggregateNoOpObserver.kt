/*
 * Keeps the comparison data LiveData observed while this screen takes nothing from the values it
 * delivers.
 */
package com.seltafen.fitness.ui.checkin.view

import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.checkin.utils.ComparisonDataModel

/**
 * Second no-op observer; emissions are received and dropped without touching the view.
 */
internal object ComparisonAggregateNoOpObserver : Observer<ComparisonDataModel> {

    override fun onChanged(t: ComparisonDataModel?) {
        //do nothing
    }
}
