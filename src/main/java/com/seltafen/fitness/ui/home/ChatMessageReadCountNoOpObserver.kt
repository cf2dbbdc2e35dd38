package com.seltafen.fitness.ui.home

import androidx.lifecycle.Observer

internal object HomeActivitySetupViewModelObserverClosure2 : Observer<Long> {
    /**
     * Ignores every value.
     */
    override fun onChanged(value: Long?) {}
}
