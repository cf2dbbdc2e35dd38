/*
 * A single completion listener that sets UserRepository.exclusiveTokenOperationStatus back to
 * false and never looks at the task's result.
 */
package com.seltafen.repository.core

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Clears the flag once the task completes, on success or failure, so another token operation can
 * start.
 */
internal object ExclusiveTokenAppendListener : OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
        UserRepository.exclusiveTokenOperationStatus = false
    }
}
