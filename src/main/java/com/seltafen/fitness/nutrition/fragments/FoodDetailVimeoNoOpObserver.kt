/*
 * Provides one shared, stateless observer for the video config resource; every emitted value,
 * including null, is dropped as soon as it arrives.
 */
package com.seltafen.fitness.nutrition.fragments

import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.data.vimeo.VimeoConfig

/**
 * Empty observer; the video config is observed only to keep the source active.
 */
internal object FoodDetailVimeoNoOpObserver : Observer<Resource<VimeoConfig>> {
    override fun onChanged(t: Resource<VimeoConfig>?) {
        // Nothing to do on change.
    }
}
