/*
 * Click listener for a sticky notification. On tap it forwards the model's link and the activity
 * to DeepLinkNavigator, which decides the destination, and the clicked view is not used.
 */
package com.seltafen.fitness.ui.home

import android.view.View
import com.seltafen.fitness.modules.home.model.StickyNotificationModel
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator

internal class StickyNotificationClickListener(
    private val model: StickyNotificationModel,
    private val activity: HomeActivity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The model's link is passed as given; HomeActivity is the BaseActivity navigation needs.
        DeepLinkNavigator.navigateToDeepLinkDestination(model.link, activity)
    }

}
