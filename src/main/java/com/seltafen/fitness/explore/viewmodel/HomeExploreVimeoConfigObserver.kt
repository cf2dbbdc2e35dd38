/*
 * Handles a Vimeo config fetch for the home explore view model. It turns off the loader first,
 * then publishes the playable link, or an empty string, as an Event on mVimeoUrlParsedLive.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.data.vimeo.VimeoConfig

internal class HomeExploreVimeoConfigObserver(
    private val videoId: String, private val model: HomeExploreViewModel
) : Observer<Resource<VimeoConfig>> {
    /**
     * Every update uses postValue, so this can run on a background thread, and the values reach
     * observers on the main thread.
     */
    override fun onChanged(t: Resource<VimeoConfig>) {
        // The loader is cleared first, for both outcomes, so a failed fetch never leaves it
        // spinning.
        model.loader.postValue(Event(false))
        if (t.isSuccessful()) {
            // A missing playable link becomes "", the same value as a failed fetch, so observers
            // handle both alike.
            model.mVimeoUrlParsedLive.postValue(Event(t.data()?.playableLink ?: ""))
        } else {
            // Empty url when the config could not be fetched
            model.mVimeoUrlParsedLive.postValue(Event(""))
        }
    }
}
