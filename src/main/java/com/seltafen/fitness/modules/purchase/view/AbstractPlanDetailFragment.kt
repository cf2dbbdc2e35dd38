/*
 * Base screen that loads one pack's details from a path passed in the fragment arguments and
 * passes the outcome to its subclass. Preparation first starts the load, then observes the result.
 */
package com.seltafen.fitness.modules.purchase.view

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.purchase.viewmodel.PlanDetailViewModel
import com.seltafen.fitness.modules.purchase.viewmodel.PlanPurchaseViewModel
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractPlanDetailFragment : BaseFragment<PlanDetailViewModel>() {
    companion object {
        const val PACK_DETAILS_PATH = "pack_remote_url"
    }

    override val viewModel: PlanDetailViewModel by viewModel()

    /**
     * Obtained through sharedViewModel, so it is scoped to the host activity and outlives this
     * fragment.
     */
    val planPurchaseViewModel: PlanPurchaseViewModel by sharedViewModel()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        // Runs before the observer is attached; the LiveData keeps its latest value and replays it
        // on observe, so an early result is not lost.
        readArguments()
        setupViewModelObserver()
    }


    private fun readArguments() {
        // A missing argument ends the screen with an exception rather than loading nothing.
        val path = arguments?.getString(PACK_DETAILS_PATH)
            ?: throw IllegalArgumentException("pack_remote_url should not be null")
        viewModel.getPackDetails(path)
    }

    private fun setupViewModelObserver() {
        viewModel.packDetailsCell.observe(viewLifecycleOwner, Observer {
            // States other than Success and Failure reach neither callback.
            when (it) {
                is DataState.Success -> onPackResponse(it.data.toMutableList())
                is DataState.Failure -> showErrorDialog(it.errorMessage)
            }
        })
    }

    abstract fun onPackResponse(data: MutableList<Cell>)
    abstract fun showErrorDialog(errorMessage: String)

}
