/*
 * Loads the profile settings list through the injected view model once the view is prepared. It
 * passes subclasses either the cells to show or the error message.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.view.View
import com.seltafen.fitness.modules.profile.viewmodel.ProfileSettingsViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractProfileSettingFragment : BaseFragment<ProfileSettingsViewModel>() {
    override val viewModel: ProfileSettingsViewModel by viewModel()
    abstract fun onGetListResponse(list: List<Cell>)
    abstract fun onError(errorMessage: String)

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        viewModel.getSettingData()
        observeDataChange()
    }

    private fun observeDataChange() {
        // Unlike the other profile fragments here, the callback is wrapped in EventObserver rather
        // than a plain Observer. Each result therefore goes through EventObserver before the when
        // branch checks its DataState.
        viewModel.profileSettingListLiveData.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is DataState.Success -> {
                    onGetListResponse(it.data)
                }
                is DataState.Failure -> {
                    onError(it.errorMessage)
                }
            }
        })
    }
}
