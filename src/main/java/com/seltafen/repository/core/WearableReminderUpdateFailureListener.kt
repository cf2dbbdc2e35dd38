/*
 * A single stateless failure listener. Exceptions are discarded, so callers never see the write
 * fail.
 */
package com.seltafen.repository.core

import com.google.android.gms.tasks.OnFailureListener

internal object WearableReminderUpdateFailureListener : OnFailureListener {
    /**
     * Failure is ignored and nothing is reported to the caller.
     */
    override fun onFailure(it: Exception) {
        // No-op
    }
}
