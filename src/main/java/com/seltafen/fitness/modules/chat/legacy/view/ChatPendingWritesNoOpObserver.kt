/*
 * A stateless singleton observer for single chat messages that discards every value, including
 * null.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import androidx.lifecycle.Observer
import com.seltafen.repository.db.entities.UserChatMessage

/**
 * Observer whose callback ignores every value it is given.
 */
internal object ChatPendingWritesNoOpObserver : Observer<UserChatMessage?> {
    /**
     * Registering it keeps the source LiveData active while no message is read.
     */
    override fun onChanged(t: UserChatMessage?) {}
}
