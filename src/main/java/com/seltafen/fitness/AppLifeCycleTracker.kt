package com.seltafen.fitness

import android.app.Activity
import android.app.Application
import android.os.Bundle
import timber.log.Timber

/**
 * Logs each activity's lifecycle, so logs and crash reports show which screens the user went through.
 */
class AppLifeCycleTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = track(activity, "created")
    override fun onActivityStarted(activity: Activity) = track(activity, "started")
    override fun onActivityResumed(activity: Activity) = track(activity, "resumed")
    override fun onActivityPaused(activity: Activity) = track(activity, "paused")
    override fun onActivityStopped(activity: Activity) = track(activity, "stopped")
    /**
     * Saving state is not a visible screen change, so it is left out of the trail.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = track(activity, "destroyed")

    /**
     * Logs the simple class name and event, e.g. "MainActivity resumed". Timber drops it when no
     * tree is planted.
     */
    private fun track(activity: Activity, event: String) = Timber.d("%s %s", activity.javaClass.simpleName, event)
}
