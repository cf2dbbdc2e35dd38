/*
 * A stateless singleton observer for plan resources that discards every value it receives.
 */
package com.seltafen.fitness.intro.fragments

import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.home.viewmodel.PlanDataResource
import com.seltafen.fitness.support.common.Resource

/**
 * Observer that ignores every PlanDataResource result it receives.
 */
internal object IntroPlanNoOpObserver : Observer<Resource<PlanDataResource?>> {
    /**
     * The value may be null, and it is ignored either way.
     */
    override fun onChanged(it: Resource<PlanDataResource?>?) {
    }
}
