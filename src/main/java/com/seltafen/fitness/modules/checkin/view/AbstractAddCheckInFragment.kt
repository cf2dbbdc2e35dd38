/*
 * Gives add-check-in screens an AddCheckInViewModel, which Koin resolves lazily for the fragment.
 */
package com.seltafen.fitness.modules.checkin.view

import com.seltafen.fitness.modules.checkin.viewmodel.AddCheckInViewModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractAddCheckInFragment : BaseScopeFragment<BaseViewModel>() {
    /**
     * The Kotlin override narrows the base property's type, so subclasses use AddCheckInViewModel
     * members without casting.
     */
    override val viewModel: AddCheckInViewModel by viewModel()
}
