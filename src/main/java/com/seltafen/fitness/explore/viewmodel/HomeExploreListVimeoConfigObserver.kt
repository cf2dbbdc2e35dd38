/*
 * Turns the outcome of a Vimeo config fetch into one url event on the list view model's
 * mVimeoUrlParsedLive for each change.
 */
package com.seltafen.fitness.explore.viewmodel

import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.data.vimeo.VimeoConfig

internal class HomeExploreListVimeoConfigObserver(
    private val id: String,
    private val model: HomeExploreListViewModel
) :
    Observer<Resource<VimeoConfig>> {
    /**
     * Because postValue is used, this can run off the main thread. The event reaches observers
     * later on the main thread, and rapid posts may collapse into the last one.
     */
    override fun onChanged(t: Resource<VimeoConfig>) {
        if (t.isSuccessful()) {
            // A successful result with no data or no playable link still posts an empty string,
            // same as a failure.
            model.mVimeoUrlParsedLive.postValue(Event(t.data()?.playableLink ?: ""))
        } else {
            // Failures post an empty-string event instead of nothing, so observers always hear
            // back for each request.
            model.mVimeoUrlParsedLive.postValue(Event(""))
        }
    }
}
