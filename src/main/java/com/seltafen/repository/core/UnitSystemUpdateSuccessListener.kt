/*
 * A single success listener that only satisfies the listener argument and leaves all state
 * untouched.
 */
package com.seltafen.repository.core

import com.google.android.gms.tasks.OnSuccessListener

internal object UnitSystemUpdateSuccessListener : OnSuccessListener<Void> {
    /**
     * The result is ignored, so success needs no follow-up.
     */
    override fun onSuccess(v: Void?) {
        // No-op
    }
}
