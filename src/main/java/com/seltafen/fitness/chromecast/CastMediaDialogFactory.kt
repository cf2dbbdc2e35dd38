/*
 * Dialog factory that makes every media route controller dialog it creates come from
 * CastControllerDialogFragment, so the custom controller view is shown.
 */
package com.seltafen.fitness.chromecast

import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

class CastMediaDialogFactory : MediaRouteDialogFactory() {

    /**
     * Creates a [CastControllerDialogFragment].
     */
    override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment {
        return CastControllerDialogFragment()
    }
}
