package com.seltafen.fitness.ui.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet bound to a view model; inflates [getLayoutRes] and hands the view to
 * [viewInitialization].
 */
abstract class BaseBottomSheetDialogFragment<VM : BaseViewModel> : BottomSheetDialogFragment() {
    abstract val viewModel: VM

    abstract fun getLayoutRes(): Int

    fun fragmentTag(): String = this::class.java.name

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutRes(), container, false)

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewInitialization(view)
    }

    open fun viewInitialization(view: View) {
    }
}
