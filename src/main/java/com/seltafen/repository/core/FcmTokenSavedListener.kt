/*
 * A single success listener that sets the "fcm_token" flag in shared preferences to false once the
 * watched write succeeds.
 */
package com.seltafen.repository.core

import com.google.android.gms.tasks.OnSuccessListener

internal object FcmTokenSavedListener : OnSuccessListener<Void> {
    override fun onSuccess(v: Void?) {
        // Only a successful write clears the "fcm_token" flag. After a failure it stays set.
        UserRepository.preference.getSharedPrefs().edit().putBoolean("fcm_token", false)
            .apply()
    }
}
