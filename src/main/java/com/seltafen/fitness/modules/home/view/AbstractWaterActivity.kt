/*
 * Binds WaterViewModel to this activity through Koin's viewModel delegate, so BaseScopeActivity
 * reads the activity-scoped instance through the viewModel override.
 */
package com.seltafen.fitness.modules.home.view

import com.seltafen.fitness.modules.home.viewmodel.WaterViewModel
import com.seltafen.fitness.ui.core.BaseScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractWaterActivity : BaseScopeActivity<WaterViewModel>() {

    private val waterViewModel by viewModel<WaterViewModel>()

    override val viewModel: WaterViewModel get() = waterViewModel

}
