/*
 * A stateless singleton observer for pack list resources that drops every value it is given.
 */
package com.seltafen.fitness.intro.fragments

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.PackWrap

/**
 * Observer that ignores every list of PackWrap it receives.
 */
internal object IntroPacksNoOpObserver : Observer<Resource<List<PackWrap>>> {
    /**
     * Registering it still counts as an active observer, so the LiveData stays active while
     * nothing reacts.
     */
    override fun onChanged(it: Resource<List<PackWrap>>) {
    }
}
