/*
 * Gives check-in share screens a CheckInShareViewModel, which Koin resolves lazily for the
 * fragment.
 */
package com.seltafen.fitness.modules.checkin.view

import com.seltafen.fitness.modules.checkin.viewmodel.CheckInShareViewModel
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractCheckInShareFragment : BaseFragment<CheckInShareViewModel>() {

    /**
     * The type matches the base type argument, and Koin resolves it on first access.
     */
    override val viewModel: CheckInShareViewModel by viewModel()
}
