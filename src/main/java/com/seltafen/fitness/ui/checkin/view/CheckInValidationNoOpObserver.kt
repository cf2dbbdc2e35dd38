/*
 * Subscribes to the validation resource so its LiveData stays active, and does nothing with what
 * it emits.
 */
package com.seltafen.fitness.ui.checkin.view

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource

/**
 * Observer that ignores every emission, including null.
 */
internal object CheckInValidationNoOpObserver : Observer<Resource<Unit>> {
    override fun onChanged(t: Resource<Unit>?) {
    }
}
