package com.seltafen.fitness.support.extension

import android.content.Context

/**
 * Opens the app's page in the system settings.
 */
fun openAppSetting(context: Context) = context.openAppSetting()
