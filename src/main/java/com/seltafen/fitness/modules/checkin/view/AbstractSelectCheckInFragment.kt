/*
 * Gives check-in selection screens a SelectCheckInViewModel, which Koin resolves lazily for the
 * fragment.
 */
package com.seltafen.fitness.modules.checkin.view

import com.seltafen.fitness.modules.checkin.viewmodel.SelectCheckInViewModel
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractSelectCheckInFragment : BaseFragment<SelectCheckInViewModel>() {
    /**
     * The type matches the base type argument, and Koin resolves it on first access.
     */
    override val viewModel: SelectCheckInViewModel by viewModel()
}
