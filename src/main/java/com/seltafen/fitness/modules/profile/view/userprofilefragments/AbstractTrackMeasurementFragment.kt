/*
 * Fetches the tracked measurement details when the view is prepared and gives subclasses the
 * resulting cells. Failures are not passed to subclasses; they are shown directly as a short
 * toast.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.profile.viewmodel.MeasurementViewModel
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractTrackMeasurementFragment :
    BaseFragment<MeasurementViewModel>() {
    override val viewModel: MeasurementViewModel by viewModel()

    abstract fun onGetTrackMeasurementListResponse(list: List<Cell>)

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        // Fetching before observing works because LiveData gives an observer the latest value once
        // it becomes active.
        viewModel.getTrackMeasurementDetails()
        observeDataChange()
    }

    private fun observeDataChange() {
        viewModel.measurementListLiveData.observe(
            viewLifecycleOwner,
            Observer {
                when (it) {
                    is DataState.Success -> {
                        onGetTrackMeasurementListResponse(it.data)
                    }
                    is DataState.Failure -> {
                        // context is nullable, so when it is absent the safe call skips the toast
                        // and the error message is not shown.
                        context?.showShortToast(it.errorMessage)
                    }
                }
            }
        )

    }
}
