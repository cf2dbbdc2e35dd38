/*
 * Abstract base for measurement-target screens. When the view is prepared it requests target
 * details from the view model and observes the resulting list state. A successful list goes to the
 * subclass hook, and a failure is shown as a short toast.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.view.View
import com.seltafen.fitness.modules.profile.viewmodel.MeasurementViewModel
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractMeasurementTargetFragment : BaseFragment<MeasurementViewModel>() {

    override val viewModel: MeasurementViewModel by viewModel()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)

        viewModel.getMeasurementTargetDetails()

        observeDataChange()
    }

    private fun observeDataChange() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        viewModel.measurementListLiveData.observe(viewLifecycleOwner, { state ->
            when (state) {
                is DataState.Success -> {
                    onGetMeasurementTargetListResponse(state.data)
                }
                is DataState.Failure -> {
                    // The safe call skips the toast when the fragment has no context.
                    this.context?.showShortToast(state.errorMessage)
                }
            }
        })
    }

    abstract fun onGetMeasurementTargetListResponse(list: List<Cell>)
}
