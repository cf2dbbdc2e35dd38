/*
 * A stateless singleton observer for trainer resources that drops every value it receives.
 */
package com.seltafen.fitness.intro.fragments

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.TrainerWrap

/**
 * Observer that ignores every TrainerWrap resource it receives.
 */
internal object IntroTrainerNoOpObserver : Observer<Resource<TrainerWrap>> {
    /**
     * The only effect of registering it is that the source LiveData counts as observed.
     */
    override fun onChanged(it: Resource<TrainerWrap>) {
    }
}
