/*
 * Default permission helpers for fragments, mirroring the activity version. Checks use
 * requireContext, so the fragment must be attached or that call throws. Requests go through
 * Fragment.requestPermissions, so results arrive in the fragment's own onRequestPermissionsResult.
 */
package com.seltafen.fitness.support.utils

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

interface PermissionCheckerForFragment {

    fun checkPermissionAndExecute(
        fragment: Fragment,
        permission: String,
        requestCode: Int,
        block: () -> Unit
    ) {
        if (isPermissionGranted(fragment, permission)) {
            block()
        } else {
            requestPermission(fragment, permission, requestCode)
        }
    }

    /**
     * The block runs only when every permission in the list is granted. If any one is missing, the
     * whole list is requested, including entries that were already granted.
     */
    fun checkPermissionAndExecute(
        fragment: Fragment,
        permission: List<String>,
        requestCode: Int,
        block: () -> Unit
    ) {
        if (areAllPermissionsGranted(fragment, permission.toTypedArray())) {
            block()
        } else {
            requestPermission(fragment, permission, requestCode)
        }
    }

    /**
     * Returns false at the first denied permission; an empty array returns true.
     */
    fun areAllPermissionsGranted(
        fragment: Fragment,
        permissions: Array<String>
    ): Boolean {
        permissions.forEach {
            if (!isPermissionGranted(
                    fragment,
                    it
                )
            ) {
                return false
            }
        }
        return true
    }

    fun isPermissionGranted(
        fragment: Fragment,
        permission: String,
    ): Boolean =
        ContextCompat.checkSelfPermission(
            fragment.requireContext(),
            permission
        ) == PackageManager.PERMISSION_GRANTED


    fun requestPermission(
        fragment: Fragment,
        permission: String,
        requestCode: Int,
    ) {
        fragment.requestPermissions(
            arrayOf(permission), requestCode
        )
    }

    /**
     * Unlike the activity array overload, this does not filter out granted permissions before
     * requesting.
     */
    fun requestPermission(
        fragment: Fragment,
        permission: List<String>,
        requestCode: Int,
    ) {
        fragment.requestPermissions(
            permission.toTypedArray(), requestCode
        )
    }
}
