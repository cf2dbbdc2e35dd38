/*
 * Default methods that an activity can implement to check runtime permissions with ContextCompat
 * and request them with ActivityCompat. checkPermissionAndExecute runs the block at once only when
 * the permission is already granted. Otherwise it sends a request and the block does not run, so
 * the activity's permission-result callback must handle that requestCode.
 */
package com.seltafen.fitness.support.utils

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

interface PermissionCheckerForActivity {

    /**
     * The block defaults to an empty lambda, so calling this without one only requests the
     * permission when it is missing.
     */
    fun checkPermissionAndExecute(
        activity: AppCompatActivity,
        permission: String,
        requestCode: Int,
        block: () -> Unit = {}
    ) {
        if (isPermissionGranted(activity, permission)) {
            block()
        } else {
            requestPermission(activity, permission, requestCode)
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true.
     */
    fun areAllPermissionsGranted(
        activity: AppCompatActivity,
        permissions: Array<String>
    ): Boolean {
        permissions.forEach {
            if (!isPermissionGranted(
                    activity,
                    it
                )
            ) {
                return false
            }
        }
        return true
    }

    fun isPermissionGranted(
        activity: AppCompatActivity,
        permission: String,
    ): Boolean =
        ContextCompat.checkSelfPermission(
            activity,
            permission
        ) == PackageManager.PERMISSION_GRANTED


    fun requestPermission(
        activity: AppCompatActivity,
        permission: String,
        requestCode: Int,
    ) {
        ActivityCompat.requestPermissions(
            activity, arrayOf(permission), requestCode
        )
    }

    /**
     * Only permissions not yet granted are requested, and nothing is requested when all are
     * granted, so no result callback follows. For example, if CAMERA is granted and
     * ACCESS_FINE_LOCATION is not, only ACCESS_FINE_LOCATION is sent.
     */
    fun requestPermission(
        activity: AppCompatActivity,
        permissionsArray: Array<String>,
        requestCode: Int,
    ) {
        val permissions by lazy { arrayListOf<String>() }
        permissionsArray.forEach {
            if (!isPermissionGranted(activity, it)) {
                permissions.add(it)
            }
        }
        if (permissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                activity, permissions.toTypedArray(), requestCode
            )
        }
    }
}
