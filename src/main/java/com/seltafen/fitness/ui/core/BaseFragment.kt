package com.seltafen.fitness.ui.core

/**
 * [PlainFragment] bound to a view model.
 */
abstract class BaseFragment<VM : BaseViewModel> : PlainFragment() {
    abstract val viewModel: VM
}
