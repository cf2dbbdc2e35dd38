/*
 * Keeps the latest measurement models and publishes them as cells. setMeasurementModel replaces
 * the stored list's contents, wraps each model in a ProgressionMeasurementCell and posts the new
 * list to mMeasurementListLive.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application

import androidx.lifecycle.MediatorLiveData

import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.modules.progress.model.ProgressionMeasurementModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.ui.core.BaseScopeViewModel

class MeasurementProgressionListViewModel(val app: Application) :
    BaseScopeViewModel(app) {

    val mMeasurementCellList: MutableList<ProgressionMeasurementModel> = mutableListOf()

    val mMeasurementListLive = MediatorLiveData<Event<List<ProgressionMeasurementCell>>>()

    fun setMeasurementModel(measurementModels: List<ProgressionMeasurementModel>) {
        mMeasurementCellList.clear()
        mMeasurementCellList.addAll(measurementModels)
        val cells = mMeasurementCellList.map { ProgressionMeasurementCell(it) }
        // postValue may be called from any thread; if several posts happen before the main thread
        // runs, observers get only the last list.
        mMeasurementListLive.postValue(
            Event(cells)
        )
    }

}
