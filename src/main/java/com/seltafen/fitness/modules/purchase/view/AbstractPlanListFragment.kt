/*
 * Base list screen that asks a purchase view model, shared with the host activity, to load packs
 * and the active payment gateway, then observes pack data. Success is passed to onPackResponse and
 * Failure to showErrorDialog for subclasses to render.
 */
package com.seltafen.fitness.modules.purchase.view

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.purchase.viewmodel.PlanPurchaseViewModel
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.components.TrainerWrap
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractPlanListFragment : BaseFragment<PlanPurchaseViewModel>() {

    /**
     * Koin scopes this to the activity, so fragments in the same activity that request it share
     * one instance and its loaded packs.
     */
    override val viewModel: PlanPurchaseViewModel by sharedViewModel()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Both loads are started before observing; LiveData still replays the latest value when
        // observe runs.
        viewModel.getPackLiveData()
        viewModel.getActivePaymentGateway()
        setupViewModelObserver()
    }

    /**
     * Observes trainer and pack data from [viewModel].
     */
    private fun setupViewModelObserver() {
        viewModel.trainerLiveData().observe(viewLifecycleOwner, Observer<Resource<TrainerWrap>> {
        })
        viewModel.packLiveData.observe(viewLifecycleOwner, Observer {
            // Any state besides Success or Failure is dropped.
            when (it) {
                is DataState.Success -> onPackResponse(it.data)
                is DataState.Failure -> showErrorDialog(it.errorMessage)
            }
        })
    }

    abstract fun onPackResponse(data: List<Cell>)
    abstract fun showErrorDialog(errorMessage: String)

}
