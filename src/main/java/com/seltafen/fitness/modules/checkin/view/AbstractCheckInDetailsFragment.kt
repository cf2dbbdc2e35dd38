/*
 * Gives the check-in details screen a CheckInDetailsViewModel, which Koin resolves lazily for the
 * fragment.
 */
package com.seltafen.fitness.modules.checkin.view

import com.seltafen.fitness.modules.checkin.viewmodel.CheckInDetailsViewModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Create the ViewModel for CheckInDetails Screen
 */
abstract class AbstractCheckInDetailsFragment : BaseScopeFragment<BaseViewModel>() {
    /**
     * The override narrows the declared type to CheckInDetailsViewModel; Koin resolves it when the
     * property is first read.
     */
    override val viewModel: CheckInDetailsViewModel by viewModel()
}
