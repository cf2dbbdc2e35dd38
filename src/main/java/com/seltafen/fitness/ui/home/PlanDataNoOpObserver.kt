/*
 * Shared observer for plan data wrapped in Resource, where both the wrapper and its payload may be
 * null. No emitted value reaches any further code.
 */
package com.seltafen.fitness.ui.home

import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.home.viewmodel.PlanDataResource
import com.seltafen.fitness.support.common.Resource

internal object PlanDataNoOpObserver : Observer<Resource<PlanDataResource?>> {
    /**
     * Ignores every update, so nothing happens on loading or error states either.
     */
    override fun onChanged(value: Resource<PlanDataResource?>?) {}
}
