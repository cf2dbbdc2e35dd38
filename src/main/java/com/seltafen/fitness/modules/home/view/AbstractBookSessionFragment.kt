/*
 * Base fragment for booking video-call sessions that shares a BookSessionViewModel with its
 * activity. After preparation it asks the model for weekly sessions and observes four event
 * streams bound to the view lifecycle. These route loading state to showLoading, weeks to
 * onWeeksLoaded, and booking and reschedule results to showMessage.
 */
package com.seltafen.fitness.modules.home.view

import android.view.View
import com.seltafen.fitness.modules.home.cell.BookSessionWeekCell
import com.seltafen.fitness.modules.home.viewmodel.BookSessionViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.model.videocall.BookVideoCallResponse
import com.seltafen.repository.model.videocall.RescheduleVideoCallResponse
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import java.net.HttpURLConnection

abstract class AbstractBookSessionFragment : BaseFragment<BookSessionViewModel>() {
    private val viewModelLazy: Lazy<BookSessionViewModel> =
        lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel<BookSessionViewModel>() }

    override val viewModel: BookSessionViewModel
        get() = viewModelLazy.value

    abstract fun onWeeksLoaded(sessions: List<BookSessionWeekCell>)
    /**
     * statusCode defaults to HTTP 200, so calls that pass no code read as OK.
     */
    abstract fun showMessage(
        message: String,
        isSuccess: Boolean,
        statusCode: Int = HttpURLConnection.HTTP_OK
    )

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
    }

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        registerViewModelObserver()
    }

    private fun registerViewModelObserver() {
        // The load starts before the observers attach; LiveData hands its latest value to a new
        // observer, so a result posted early is not lost.
        viewModel.getWeeklySessionData()
        viewModel.loader.observe(viewLifecycleOwner, EventObserver {
            showLoading(it.first)
        })
        viewModel.mWeekDataList.observe(viewLifecycleOwner, EventObserver {
            onWeeksLoaded(it)
        })
        viewModel.mBookCallResponse.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is DataState.Success -> {
                    showMessage(it.data.message, it.data.success, it.data.status_code)
                }
                is DataState.Failure -> {
                    // A missing error code becomes 0, which differs from any real HTTP status.
                    showMessage(it.errorMessage, false, it.errorCode ?: 0)
                }
            }
        })

        viewModel.mRescheduleCallResponse.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is DataState.Success -> {
                    // No status code is passed here, so the HTTP 200 default applies whatever the
                    // response holds.
                    showMessage(it.data.message, it.data.success)
                }
                is DataState.Failure -> {
                    showMessage(it.errorMessage, false, it.errorCode ?: 0)
                }
            }
        })
    }

}
