/*
 * A stateless singleton observer for video configuration resources that drops every value.
 */
package com.seltafen.fitness.intro.fragments

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.data.vimeo.VimeoConfig

/**
 * Observer that ignores every VimeoConfig resource it receives.
 */
internal object IntroVimeoConfigNoOpObserver : Observer<Resource<VimeoConfig>> {
    /**
     * Registering it keeps the source active without anything being read from the resource.
     */
    override fun onChanged(it: Resource<VimeoConfig>) {
    }
}
