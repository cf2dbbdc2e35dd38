package com.seltafen.fitness.ui.chat

import android.os.Handler
import android.os.Looper

/**
 * A dumb object that provides a [Handler] on the main looper.
 * */
internal object AudioChatMainHandlerProvider : () -> Handler {
    /**
     * Each invoke builds a new Handler, but all of them post to the main thread.
     */
    override fun invoke() = Handler(Looper.getMainLooper())
}
