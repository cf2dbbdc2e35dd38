/*
 * Handles the result of a Vimeo config lookup for one video id, passing a playable link or a
 * failure back to the player fragment.
 */
package com.seltafen.fitness.ui.workout

import androidx.lifecycle.Observer

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.data.vimeo.VimeoConfig

class PlayerVimeoConfigObserver constructor(
    private val id: String,
    private val fragment: BaseASPlayerFragment
) : Observer<Resource<VimeoConfig>> {

    /**
     * Any non-successful resource reports failure, while success with no data or no playable link
     * stays silent.
     */
    override fun onChanged(res: Resource<VimeoConfig>) {
        if (res.isSuccessful){
            var url = res.data()
            // A config whose video id, as text, differs from the constructor id is dropped, so
            // replies for other videos never reach the player.
            url?.let { videoConfig->
                videoConfig.playableLink?.let {hlsVideo->
                    if (id==videoConfig.video?.id?.toString())
                        fragment.onPlayableUrl(hlsVideo)
                }
            }
        }else
            fragment.onVimeoFailed()
    }

}
