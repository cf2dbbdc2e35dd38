/*
 * Turns the repository's check-in aggregates into a sorted list of date cells from which two
 * check-ins are picked. getCheckInList stores both chosen dates and connects the repository feed
 * to allCheckInLiveData. Each successful emission rebuilds every cell in getAllCheckInDates, and
 * each failure forwards the error. All results are posted to LiveData, so they reach observers
 * later on the main thread.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.checkin.delegate.ShareOverlayCell
import com.seltafen.fitness.modules.checkin.models.ShareOverlayModel
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.components.CheckInAggregateWrap
import com.seltafen.repository.components.CheckInWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.data.CheckInAggregates

/**
 * The check-in map keys use this form, so sorting them as strings puts them in date order.
 */
private const val SOURCE_DATE_FORMAT = "yyyyMMdd"
/**
 * Display form for cell labels, with the month as abbreviated text.
 */
private const val TARGET_DATE_FORMAT = "dd MMM yyyy"

class SelectCheckInViewModel(val app: Application) : BaseViewModel(app) {

    private val _checkInLiveData = MutableLiveData<Resource<List<Cell>>>()
    private val _selectedIndexBeforeDateLiveData = MutableLiveData<Int>()
    private val _selectedIndexAfterDateLiveData = MutableLiveData<Int>()

    private var selectedDateBefore = ""
    private var selectedDateAfter = ""
    private val cellList = ArrayList<Cell>()

    /**
     * These are written only when a key matches; otherwise they keep their earlier value.
     */
    private var selectedIndexBeforeDate: Int = -1
    private var selectedIndexAfterDate: Int = -1

    /**
     * The repository source added in getCheckInList runs only while this mediator has an active
     * observer, so the screen must observe it before any cells are built.
     */
    var allCheckInLiveData: MediatorLiveData<Resource<List<CheckInWrap>>> = MediatorLiveData()

    fun getSelectedIndexBeforeDateLiveData(): LiveData<Int> {
        return _selectedIndexBeforeDateLiveData
    }

    fun getSelectedIndexAfterDateLiveData(): LiveData<Int> {
        return _selectedIndexAfterDateLiveData
    }

    fun getCheckInLiveData(): LiveData<Resource<List<Cell>>> {
        return _checkInLiveData
    }

    /**
     * Both dates are compared to the map keys by exact string equality, so they must be in the
     * yyyyMMdd form.
     */
    fun getCheckInList(selectedDateBefore: String, selectedDateAfter: String) {
        this.selectedDateBefore = selectedDateBefore
        this.selectedDateAfter = selectedDateAfter

        allCheckInLiveData.addSource(
            AggregateRepository.observeCheckIns() as LiveData<Resource<CheckInAggregateWrap>>,
            object : Observer<Resource<CheckInAggregateWrap>> {
                override fun onChanged(resource: Resource<CheckInAggregateWrap>) {
                    if (resource.isSuccessful()) {
                        getAllCheckInDates(resource.data()?.checkInAggregates)
                    } else {
                        _checkInLiveData.postValue(Resource(resource.error()))
                    }
                }
            })
    }

    private fun getAllCheckInDates(checkInData: CheckInAggregates?) {
        // If the aggregate or its data map is null, dateList is null, the loop is skipped and an
        // empty list is posted.
        val dateList = checkInData?.data?.keys?.toMutableList()
        dateList?.sort()
        cellList.clear()
        // The index is the key's position in the sorted list, which is also its cell's position.
        // With three keys and selectedDateAfter equal to the middle key, 1 is posted.
        dateList?.forEachIndexed { index, date ->
            if (selectedDateAfter == date) {
                _selectedIndexAfterDateLiveData.postValue(index)
                selectedIndexAfterDate = index
            }
            if (selectedDateBefore == date) {
                _selectedIndexBeforeDateLiveData.postValue(index)
                selectedIndexBeforeDate = index
            }
            // A cell counts as selected if its key equals either chosen date. A key that fails to
            // format gets an empty label.
            cellList.add(
                ShareOverlayCell(
                    ShareOverlayModel(
                        "",
                        null,
                        selectedDateBefore == date || selectedDateAfter == date,
                        true,
                        DateHelper.formatDate(
                            SOURCE_DATE_FORMAT,
                            TARGET_DATE_FORMAT,
                            date
                        ) ?: ""
                    )
                )
            )
        }
        _checkInLiveData.postValue(Resource(cellList))
    }
}
