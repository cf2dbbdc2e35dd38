package com.seltafen.fitness.utils

import android.app.Activity

/**
 * Same as [Activity.startCompletePurchaseActivityForResult], for callers passing the activity as
 * an argument.
 */
fun startCompletePurchaseActivityForResult(activity: Activity, webViewUrl: String) =
    activity.startCompletePurchaseActivityForResult(webViewUrl)

/**
 * Same as [Activity.openAppPageInPlayStore], for callers passing the activity as an argument.
 */
fun openAppPageInPlayStore(activity: Activity) = activity.openAppPageInPlayStore()
