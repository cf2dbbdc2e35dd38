package com.seltafen.fitness.modules.home.view

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.home.viewmodel.LiveSessionHistoryViewModel
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Base for the screen listing the user's past live sessions; subclasses render the rows or the
 * error through the two abstract callbacks.
 */
abstract class AbstractLiveSessionHistoryFragment : BaseFragment<LiveSessionHistoryViewModel>() {

    override val viewModel: LiveSessionHistoryViewModel by viewModel()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        viewModel.getBookingHistory()
        viewModel.bookingLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                is DataState.Success -> onBookingResponse(it.data)
                is DataState.Failure -> onError(it.errorMessage)
            }
        })
    }

    abstract fun onBookingResponse(data: List<Cell>)
    abstract fun onError(errorMessage: String)
}
