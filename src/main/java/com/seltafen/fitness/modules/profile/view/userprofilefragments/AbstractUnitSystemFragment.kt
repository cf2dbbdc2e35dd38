/*
 * Shows the unit system options. At view initialization it asks the view model for metric details
 * and observes the result, passing each emitted cell list to setListData. Subclasses call
 * fetchUnitSystemData to switch units and setUserSelectedUnitOnFirebase to store the choice
 * through the view model.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.profile.enums.UnitSystemEnum
import com.seltafen.fitness.modules.profile.viewmodel.ProfileSettingsViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractUnitSystemFragment : BaseFragment<ProfileSettingsViewModel>() {

    override val viewModel: ProfileSettingsViewModel by viewModel()
    abstract fun setListData(list: List<Cell>)

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Metric is the unit type requested on every view initialization.
        fetchUnitSystemData(UnitSystemEnum.METRIC.value)
        observeDataChange()
    }

    fun fetchUnitSystemData(unitType: String) {
        viewModel.getUnitSystemDetails(unitType)
    }

    fun setUserSelectedUnitOnFirebase(unitType: String) {
        viewModel.setUserSelectedUnitOnFirebase(unitType)
    }

    private fun observeDataChange() {
        viewModel.unitSystemLiveData.observe(viewLifecycleOwner, Observer { it ->
            setListData(it)
        })
    }
}
