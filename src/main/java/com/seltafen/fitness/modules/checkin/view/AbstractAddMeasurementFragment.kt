/*
 * Gives add-measurement screens a Koin-resolved AddMeasurementViewModel and passes view setup
 * through to the base fragment.
 */
package com.seltafen.fitness.modules.checkin.view

import android.view.View
import com.seltafen.fitness.modules.checkin.viewmodel.AddMeasurementViewModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractAddMeasurementFragment : BaseScopeFragment<AddMeasurementViewModel>() {
    /**
     * Koin creates this on first access and keeps it in the fragment's ViewModelStore, so it
     * survives configuration changes.
     */
    override val viewModel: AddMeasurementViewModel by viewModel()

    override fun viewInitialization(view: View) {
        // Adds nothing of its own, so subclass overrides still reach the base setup through this
        // call.
        super.viewInitialization(view)
    }
}
