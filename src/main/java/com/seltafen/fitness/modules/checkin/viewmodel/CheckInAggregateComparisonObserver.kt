/*
 * Reacts to each check-in aggregate emission from the mediator that CheckInComparisonLoadBlock
 * builds, and stores the resource and its sorted date keys on the shared
 * CheckInComparisonViewModel. With two or more dates it turns the earliest and latest entries into
 * document references and hands both to fetchCheckInData; otherwise it posts true to
 * errorLiveData. The view model fields are overwritten on every emission, so the latest one wins.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.CheckInAggregateWrap
import com.seltafen.repository.util.FirestoreUtils

/**
 * Observes the check-in aggregate and, when there are at least two dates, compares the earliest
 * and latest check-ins.
 */
internal class CheckInAggregateComparisonObserver(
    private val loadBlock: CheckInComparisonLoadBlock
) : Observer<Resource<CheckInAggregateWrap>> {
    override fun onChanged(resource: Resource<CheckInAggregateWrap>) {
        val viewModel = loadBlock.viewModel
        if (resource.isSuccessful) {
            // checkIn is stored before the dates are checked, so it is kept even when an error
            // follows.
            viewModel.checkIn = resource
            // A null at any step leaves datesList null, and then the let block is skipped, so no
            // error is posted.
            viewModel.datesList = resource.data()?.checkInAggregates?.data?.keys?.toMutableList()
            // The keys are yyyyMMdd strings, so a plain string sort puts them in date order; index
            // 0 is the earliest and the last index the latest.
            viewModel.datesList?.sort()
            viewModel.datesList?.let {
                // A comparison needs two check-ins; with exactly one, the first date is still
                // recorded before the error is raised.
                if (it.size > 1) {
                    viewModel.firstCheckInDate = it[0]
                    // Only the two ends are used: with three keys, entries 0 and 2 are fetched and
                    // index 1 is ignored.
                    viewModel.fetchCheckInData(FirestoreUtils.getDocumentReferenceFromObject(resource.data()?.checkInAggregates?.data?.get(it[0])),
                        FirestoreUtils.getDocumentReferenceFromObject(resource.data()?.checkInAggregates?.data?.get(it[it.size - 1])))
                } else if (it.size == 1) {
                    viewModel.firstCheckInDate = it[0]
                    viewModel.errorLiveData.postValue(true)
                } else {
                    viewModel.errorLiveData.postValue(true)
                }
            }
        } else {
            // A failed aggregate load is shown as the same error as having too few check-ins.
            viewModel.errorLiveData.postValue(true)
        }
    }
}
