/*
 * Clears the chat fragment's isInitialShot flag through the given view's message queue each time a
 * document snapshot arrives, so the reset runs on the UI thread.
 */
package com.seltafen.fitness.ui.chat

import android.view.View
import androidx.lifecycle.Observer
import com.google.firebase.firestore.DocumentSnapshot

internal class ChatInitialShotResetObserver(private val fragment: ChatPagedFragment, private val view: View) : Observer<DocumentSnapshot> {
    override fun onChanged(snapshot: DocumentSnapshot) {
        // The first snapshot clears isInitialShot after one second; later snapshots clear it right
        // away.
        view.postDelayed({
            fragment.isInitialShot = false
        }, if (fragment.isInitialShot) 1000 else 0)
    }
}
