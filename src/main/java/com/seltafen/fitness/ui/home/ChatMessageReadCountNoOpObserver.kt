/*
 * Shared observer of Long values whose callback drops each update.
 */
package com.seltafen.fitness.ui.home

import androidx.lifecycle.Observer

internal object ChatMessageReadCountNoOpObserver : Observer<Long> {
    /**
     * Ignores every value.
     */
    override fun onChanged(value: Long?) {}
}
