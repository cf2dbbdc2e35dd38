/*
 * Loads the user's order history through the injected view model once the view is prepared, and
 * gives subclasses either the orders newest first or a call to show an error. Subclasses supply
 * only the two callbacks, while fetching, observing and sorting happen here.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.profile.viewmodel.OrderHistoryViewModel
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.extension.convertISOZoneDate
import com.seltafen.repository.components.OrderWrap
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractOrderHistoryFragment : BaseFragment<OrderHistoryViewModel>() {
    override val viewModel: OrderHistoryViewModel by viewModel()

    abstract fun showErrorDialog()
    abstract fun onOrderHistoryResponse(data: List<OrderWrap>?)

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        setupViewModelObserver()
    }

    private fun setupViewModelObserver() {
        // The fetch starts before the observer is attached. The observer is tied to
        // viewLifecycleOwner, so it still gets the value once posted and is removed when the view
        // is destroyed.
        viewModel.getOrderHistory()
        viewModel.orderHistoryLiveData.observe(
            viewLifecycleOwner,
            Observer { dataState ->
                when (dataState) {
                    is DataState.Success -> {
                        onOrderHistoryResponse(
                            dataState.data?.sortedByDescending {
                                // An order with a null date gives a null key, and Kotlin's
                                // descending sort places it after every dated order. A null list
                                // is passed on as null.
                                it.order.date?.convertISOZoneDate()
                            }
                        )
                    }
                    is DataState.Failure -> {
                        // A failed load is reported through showErrorDialog.
                        showErrorDialog()
                    }
                }
            }
        )
    }
}
