/*
 * Controller dialog whose media control area is the app's dialog_cast_controller layout, inflated
 * without a parent in place of the default view.
 */
package com.seltafen.fitness.chromecast

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.mediarouter.app.MediaRouteControllerDialog
import com.seltafen.fitness.R

class VideoMediaRouteControllerDialog(context: Context) : MediaRouteControllerDialog(context) {

    override fun onCreateMediaControlView(savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.dialog_cast_controller, null)
    }
}
