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

    override fun getViewModel() = viewModelWater

    fun getSettingList(): MutableList<Cell> {
        // Returns the view model's own mutable list, so changes made here also change the view
        // model's state.
        return viewModel.waterSettingList
    }

}
