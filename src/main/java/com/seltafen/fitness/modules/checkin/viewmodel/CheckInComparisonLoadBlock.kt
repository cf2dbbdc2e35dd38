/*
 * Runs as a suspend block that connects the comparison view model to the check-in aggregate
 * stream. It checks the current user first, then replaces checkInAggregateLiveData with a new
 * mediator. That mediator's source is the repository's aggregate LiveData, handled by
 * CheckInAggregateComparisonObserver. A MediatorLiveData only pulls from its source while it has
 * an active observer, so the view has to observe the new field after this block runs.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.CheckInAggregateWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.UserRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Passed as a suspend block; it needs a current user with an active plan before it watches
 * check-in aggregates.
 */
class CheckInComparisonLoadBlock(
    internal val viewModel: CheckInComparisonViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val user = UserRepository.getCurrentUser()
        // With no user or no active plan, errorLiveData is set to true and no observer is
        // attached.
        if (user == null || !user.hasActivePlan()) {
            viewModel.errorLiveData.postValue(true)
            return
        }

        // A new mediator is created on each run, so an earlier one stops receiving updates.
        viewModel.checkInAggregateLiveData = MediatorLiveData()

        viewModel.checkInAggregateLiveData?.apply {
            // The observer gets this block rather than the view model, and reaches viewModel
            // through it.
            this.addSource(
                AggregateRepository.observeCheckIns() as LiveData<Resource<CheckInAggregateWrap>>,
                CheckInAggregateComparisonObserver(this@CheckInComparisonLoadBlock)
            )
        }
    }
}
