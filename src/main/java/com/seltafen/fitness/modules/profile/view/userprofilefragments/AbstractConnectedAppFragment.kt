/*
 * Base for fragments that list connected apps. Once view preparation ends, it observes the view
 * model's connected-app list and Fitbit-disconnect result through EventObserver wrappers, plus the
 * current user. All of them are scoped to the view's lifecycle. Each user change is forwarded to
 * the view model, and the results go to two abstract hooks that subclasses implement.
 */
package com.seltafen.fitness.modules.profile.view.userprofilefragments

import android.view.View

import com.seltafen.fitness.modules.profile.viewmodel.ConnectedAppViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.repository.core.UserRepository

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ext.android.getViewModel as getKoinViewModel

abstract class AbstractConnectedAppFragment : BaseFragment<ConnectedAppViewModel>() {

    /**
     * NONE mode skips synchronization, so the first access must come from a single thread.
     */
    private val viewModelDelegate = lazy(LazyThreadSafetyMode.NONE) { getKoinViewModel<ConnectedAppViewModel>() }
    override val viewModel: ConnectedAppViewModel by viewModelDelegate

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        setupViewModelObserver()
    }

    private fun setupViewModelObserver() {
        viewModel.mConnectedApps.observe(viewLifecycleOwner, EventObserver { connectedApps ->
            onConnectedAppLoaded(connectedApps)
        })

        viewModel.fitBitDisconnected.observe(viewLifecycleOwner, EventObserver { response ->
            onFitbitDisconnected(response)
        })

        // Each emission of the current user makes the view model react through onUserUpdated.
        UserRepository.getCurrent().observe(viewLifecycleOwner) {
            viewModel.onUserUpdated()
        }
    }


    abstract fun onConnectedAppLoaded(response: List<Cell>)
    abstract fun onFitbitDisconnected(response: Pair<Boolean, FitnessTracker?>)
}
