/*
 * Reports whether a package is installed; PackageManager throws NameNotFoundException when the
 * package is absent.
 */
package com.seltafen.fitness.utils

import android.content.Context
import android.content.pm.PackageManager

fun Context.isAppInstalled(packageName: String): Boolean {
    return try {
        packageManager.getPackageGids(packageName)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
