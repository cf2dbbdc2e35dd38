/*
 * Dialog fragment that swaps the default Cast controller dialog for
 * VideoMediaRouteControllerDialog and turns on its volume control before returning it.
 * CastMediaDialogFactory creates this fragment.
 */
package com.seltafen.fitness.chromecast

import android.content.Context
import android.os.Bundle
import androidx.mediarouter.app.MediaRouteControllerDialogFragment

class CastControllerDialogFragment : MediaRouteControllerDialogFragment() {
    override fun onCreateControllerDialog(
        context: Context,
        savedInstanceState: Bundle?
    ): VideoMediaRouteControllerDialog {
        return VideoMediaRouteControllerDialog(context).also {
            it.setVolumeControlEnabled(true) // enable the volume control
        }
    }
}
