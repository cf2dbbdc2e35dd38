package com.seltafen.fitness.support.common

/**
 * Wraps data exposed through a LiveData that stands for a one-time event, so it is handled once
 * even when observers re-subscribe.
 */
open class Event<out T>(private val content: T) {

    /**
     * Only getContentIfNotHandled can set this, which makes the content handled once.
     */
    var hasBeenHandled = false
        private set

    /**
     * Returns the content and marks it handled; null when it was already handled.
     */
    fun getContentIfNotHandled(): T? {
        // Only the first caller gets the content; every later call, from any observer, gets null.
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content, even if it has already been handled.
     */
    fun peekContent(): T = content
}
