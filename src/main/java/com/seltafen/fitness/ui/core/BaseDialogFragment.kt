package com.seltafen.fitness.ui.core

import androidx.lifecycle.ViewModel

/**
 * Base dialog fragment exposing its [viewModel].
 */
abstract class BaseDialogFragment<VM : ViewModel> : PlainDialogFragment() {
    /**
     * Subclasses supply the ViewModel the dialog binds to.
     */
    abstract val viewModel: VM
}
