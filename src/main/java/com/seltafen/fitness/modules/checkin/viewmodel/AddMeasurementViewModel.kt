/*
 * Builds numeric input cells for body measurements, then either saves the entered values or
 * deletes one stored value for the selected date. The caller sets the date and requests the cells.
 * createMeasurementCellList fills mMeasurementCellList on a background coroutine and posts it
 * through mMeasurementLiveData. saveMeasurements later reads the values the UI wrote into those
 * same cell objects. Validation messages go out on isValidatedLiveData and completion on
 * isMeasurementChangeComplete, and both write paths call their use case only when the current user
 * has an active plan.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import android.app.Application
import android.text.InputType

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.seltafen.fitness.modules.checkin.useCase.DeleteMeasurementsUseCase
import com.seltafen.fitness.modules.checkin.useCase.UploadMeasurementsUseCase
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericCells.UserInputSeparatorCell
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddMeasurementViewModel(
    val app: Application,
    private val deleteMeasurementsUseCase: DeleteMeasurementsUseCase,
    private val uploadMeasurementsUseCase: UploadMeasurementsUseCase
) : BaseScopeViewModel(
    app) {

    /**
     * Shared by the builder and saveMeasurements; the list itself is posted rather than a copy, so
     * values entered into its cells are what saveMeasurements later reads.
     */
    private val mMeasurementCellList: MutableList<Cell> = ArrayList()
    private val mMeasurementLiveData = MutableLiveData<List<Cell>>()
    private val isValidatedLiveData = MutableLiveData<String>()
    private val isMeasurementChangeComplete = MutableLiveData<Boolean>()
    /**
     * Both save and delete key their data by this date; it defaults to the moment the view model
     * was created.
     */
    var mSelectedDate: Calendar = Calendar.getInstance()

    fun setSelectedDate(cal: Calendar) {
        mSelectedDate = cal
    }

    fun getMeasurementLiveData(): LiveData<List<Cell>> {
        return mMeasurementLiveData
    }

    fun isValidated(): MutableLiveData<String> {
        return isValidatedLiveData
    }

    fun isMeasurementChangeComplete(): MutableLiveData<Boolean> {
        return isMeasurementChangeComplete
    }

    fun getMeasurementCellList(selectedMeasurement: String?) {
        createMeasurementCellList(selectedMeasurement)
    }

    private fun createMeasurementCellList(selectedMeasurement: String?) {
        // The list is built off the main thread, which is why the result is published with
        // postValue.
        viewModelScope.launch(Dispatchers.Default) {
            mMeasurementCellList.clear()
            val measurementList = MeasurementUnitUtils.getMeasurable()

            (selectedMeasurement?.let {
                // A given key narrows the list to its single matching measurable, and a null or
                // unmatched key falls back to the full list; for example, a key that matches gives
                // one input cell followed by one separator.
                measurementList.find { it.firestoreKey == selectedMeasurement }?.let { listOf(it) }
                    ?: measurementList
            } ?: measurementList).forEachIndexed { index, measurementModel ->
                mMeasurementCellList.add(
                    UserInputCell(
                        measurementModel.displayName, app.getString(R.string.empty_text),
                        "-",
                        measurementModel.unitType.unit, measurementModel.unitType, measurementModel.firestoreKey,
                        InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER,
                        isOptional = measurementModel.optional,
                        isCalculateValueButtonVisible = TrainerRepository.getTrainer()?.trainer?.features?.bodyFatDisabled != true
                    )
                )

                // Only the separator whose index equals the last index of the full measurable list
                // gets the true flag.
                if (index == measurementList.size - 1)
                    mMeasurementCellList.add(UserInputSeparatorCell(true))
                else
                    mMeasurementCellList.add(UserInputSeparatorCell())
            }
            mMeasurementLiveData.postValue(mMeasurementCellList)
        }
    }


    fun deleteMeasurement(selectedMeasurementKey: String) {

        val measurementHashMap = HashMap<String, Double?>()
        measurementHashMap[selectedMeasurementKey] = null

        // If the selected date cannot be formatted, nothing is deleted and a message is posted
        // instead.
        val date = DateHelper.parseDate(mSelectedDate.time, DATE_FORMAT)
        if (date == null) {
            isValidatedLiveData.postValue(app.getString(R.string.toast_date_convert_failed))
            return
        }

        val user = UserRepository.getCurrentUser()
        user?.apply {
            if (hasActivePlan()) {
                // The path "<date>.<key>" addresses one measurement field inside that date's
                // entry.
                deleteMeasurementsUseCase.execute(
                    listOf("${date}.${selectedMeasurementKey}")
                )
            }
        }

        // Completion is posted even when there is no user or no active plan and so nothing was
        // deleted.
        isMeasurementChangeComplete.postValue(true)

    }

    fun saveMeasurements() {
        val measurementHashMap = HashMap<String, Double>()
        mMeasurementCellList.forEachIndexed { _, cell ->

            if (cell is UserInputCell && !cell.value.isNullOrEmpty()) {
                // Text that does not parse as a number is skipped. A parsed value is passed
                // through serverUnit with the cell's unit type value, or an empty string if there
                // is none, and a null result is stored as 0.0.
                cell.value?.toDoubleOrNull()?.let { measurementHashMap[cell.firestoreKey] = it.serverUnit(cell.unitType?.value?: "") ?: 0.0 }
            }
        }

        // This is reached when every cell was blank or non-numeric.
        if (measurementHashMap.isEmpty()) {
            isValidatedLiveData.postValue(app.getString(R.string.toast_enter_atleast_one_value))
            return
        }

        val date = DateHelper.parseDate(mSelectedDate.time, DATE_FORMAT)
        if (date == null) {
            isValidatedLiveData.postValue(app.getString(R.string.toast_date_convert_failed))
            return
        }

        val user = UserRepository.getCurrentUser()
        user?.apply {
            if (hasActivePlan()) {
                // The upload payload is nested as date, then measurement key, then value.
                val map = HashMap<String, HashMap<String, Double>>()
                map[date] = measurementHashMap
                uploadMeasurementsUseCase.execute(map)
            }
        }

        isMeasurementChangeComplete.postValue(true)
    }
}
