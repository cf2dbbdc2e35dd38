/*
 * Suspending function object that, when launched in a coroutine, switches the home screen's bottom
 * navigation to the chat tab after a short wait. The scope argument is not read, and cancelling
 * the coroutine during the delay stops the switch.
 */
package com.seltafen.fitness.ui.home

import com.seltafen.fitness.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedChatTabSelector(
    private val activity: HomeActivity,
) : suspend (CoroutineScope) -> Unit {
    // Waits briefly before switching the bottom navigation to the chat tab
    override suspend fun invoke(scope: CoroutineScope) {
        // The 200 ms pause gives the activity time to settle before the tab switch. The null-safe
        // call skips the switch if the view is gone.
        delay(200L)
        activity.findViewById<BottomNavigationView>(R.id.bnv_navigation)?.selectedItemId = R.id.launcher_chat
    }
}
