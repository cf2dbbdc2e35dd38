package com.seltafen.fitness.modules.home.view

import com.seltafen.fitness.modules.home.viewmodel.WaterViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Settings screen backed by the activity's shared WaterViewModel.
 */
abstract class AbstractWaterSettingsFragment : BaseFragment<WaterViewModel>() {

    private val viewModelWater by sharedViewModel<WaterViewModel>()

    override val viewModel: WaterViewModel get() = viewModelWater

    fun getSettingList(): MutableList<Cell> {
        // The view model builds a fresh list of setting cells on each call.
        return viewModel.getWaterSettingList().toMutableList()
    }

}
