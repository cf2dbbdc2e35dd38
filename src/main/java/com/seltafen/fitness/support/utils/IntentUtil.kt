/*
 * Lists one explicit ACTION_GET_CONTENT intent for each activity that can pick a video, optionally
 * dropping the system documents picker, so callers can offer them as choices.
 */
package com.seltafen.fitness.support.utils

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager

object IntentUtil {

    fun getVideoIntents(
        packageManager: PackageManager,
        includeDocuments: Boolean = false
    ): List<Intent> {
        val intents = ArrayList<Intent>()

        val videoIntent = Intent(Intent.ACTION_GET_CONTENT)
        videoIntent.type = "video/*"
        val videoActivities = packageManager.queryIntentActivities(videoIntent, 0)
        videoActivities.forEach {
            val intent = Intent(videoIntent)
            intent.component =
                ComponentName(it.activityInfo.packageName, it.activityInfo.name)
            intent.setPackage(it.activityInfo.packageName)
            intents.add(intent)
        }

        if (!includeDocuments) {
            for (intent in intents) {
                if (intent.component?.className == "com.android.documentsui.DocumentsActivity") {
                    // The loop stops right after removing because iterating an ArrayList further
                    // after remove would throw ConcurrentModificationException; only the first
                    // documents entry is dropped.
                    intents.remove(intent)
                    break
                }
            }
        }
        return intents
    }
}
