/*
 * Builds the cell list for two measurement screens from the current user's data and writes the
 * user's edits back. One screen enters targets for tracked measurements, and the other orders
 * measurements and switches their tracking on or off. A public getter picks the mode and
 * subscribes the mediator to `UserRepository.getCurrent()`. Each successful emission rebuilds
 * `cellList` and posts a copy as `DataState.Success`. The two save methods read the cells the UI
 * hands back, change the measurements map on `userLocalCopy`, and pass that object to
 * `UserRepository.update`.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import android.app.Application
import android.text.InputType
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.modules.profile.cell.trackmeasurementcells.SaveTracksCell
import com.seltafen.fitness.modules.profile.cell.trackmeasurementcells.TrackMeasurementItemCell
import com.seltafen.fitness.modules.profile.utils.TrackMeasurementDataSource
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.Measurements
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.util.UnitUtils
import java.util.HashMap
import java.util.Locale

/**
 * One instance serves one screen. `cellList` and `_measurementListLiveData` are shared by the
 * subscription callback and `generateTrackingList`, so every rebuild replaces what that screen
 * shows.
 */
class MeasurementViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Reused for every rebuild and cleared at the start of each one. Observers never receive this
     * list itself, only copies of it.
     */
    private val cellList: MutableList<Cell> by lazy(MeasurementCellListInitializer)
    /**
     * Cleared before the subscription is attached. In this class only the `MEASUREABLES` entry is
     * written, and it gets the latest successful user data.
     */
    private val measurablesDataToResponseMap: MutableMap<TrackMeasurementDataSource, Any?> by lazy(
        MeasurablesResponseMapInitializer
    )

    /**
     * Only this class posts to the mediator; observers get the read-only view declared below.
     */
    private val _measurementListLiveData: MediatorLiveData<DataState<List<Cell>>> by lazy(
        MeasurementListLiveDataInitializer
    )
    val measurementListLiveData: LiveData<DataState<List<Cell>>> by lazy { _measurementListLiveData }

    /**
     * Read once when the view model is created. Both save methods change the object held here, so
     * a later reassignment of `UserRepository.localCopy` is not seen by this view model.
     */
    private val userLocalCopy = UserRepository.localCopy

    /**
     * Target mode: only tracked measurements are shown, as editable numeric inputs.
     */
    fun getMeasurementTargetDetails() {
        getMeasurementDetails(true)
    }

    /**
     * Tracking mode: every measurement is shown with its tracking state, followed by a save cell.
     */
    fun getTrackMeasurementDetails() {
        getMeasurementDetails(false)
    }

    /**
     * Runs only while nothing has been posted yet. Once a list exists, further calls keep the
     * current list and subscription, whichever mode they ask for.
     */
    private fun getMeasurementDetails(targetList: Boolean) {
        if (_measurementListLiveData.value == null) {
            measurablesDataToResponseMap.clear()
            // Each successful emission rebuilds the whole list in the mode captured here.
            // Emissions that are not successful are ignored, and the last posted list stays.
            _measurementListLiveData.addSource(UserRepository.getCurrent()) {
                if (it.isSuccessful()) {
                    measurablesDataToResponseMap[TrackMeasurementDataSource.MEASUREABLES] = it.data()
                    generateTrackingList(targetList)
                }
            }
        }
    }

    /**
     * In target mode, each tracked measurement becomes a `UserInputCell` whose target is shown in
     * local units. In tracking mode, each measurement becomes a `TrackMeasurementItemCell`. The
     * list is then sorted by priority, finished for its mode, and posted.
     */
    private fun generateTrackingList(targetList: Boolean) {
        cellList.clear()
        // The same mode flag is passed on, so the source list can differ between the two screens.
        val list = MeasurementUnitUtils.getMeasurementsUnion(targetList)
        for (measurement in list) {
            if (targetList) {
                // A null `tracking` counts as not tracked, so that measurement gets no input cell.
                if (measurement.tracking == true) {
                    // The unit is lowercased with the English locale, so matching ignores case.
                    // For example, "Weight" takes the weight branch. A null unit matches no branch
                    // and reaches the final fallback.
                    val unit = measurement.unit?.toLowerCase(Locale.ENGLISH)
                    var unitValue: String
                    // Stays "0" when there is no target, or when `format(1)` returns null.
                    var userValue = "0"
                    val heightKeyword = "height".toLowerCase(Locale.ENGLISH)
                    // Each known unit kind uses its own keyword for both the shown unit label and
                    // the target conversion. For example, unit "HEIGHT" gives the label
                    // `"height".localUnit()` and a target from `target.localUnit("height")`,
                    // rounded to one decimal.
                    if (unit == heightKeyword) {
                        unitValue =
                            "height".localUnit()
                        userValue = if (measurement.target != null)
                            measurement.target!!.localUnit("height").format(1) ?: "0"
                        else "0"
                    } else {
                        val weightKeyword = "weight".toLowerCase(Locale.ENGLISH)
                        if (unit == weightKeyword) {
                            unitValue =
                                "weight".localUnit()
                            userValue = if (measurement.target != null)
                                measurement.target!!.localUnit("weight").format(1) ?: "0"
                            else "0"
                        } else {
                            val measurementsLength = "length".toLowerCase(Locale.ENGLISH)
                            if (unit == measurementsLength) {
                                unitValue =
                                    "length".localUnit()
                                userValue = if (measurement.target != null)
                                    measurement.target!!.localUnit("length").format(1) ?: "0"
                                else "0"
                            } else {
                                val distanceKeyword = "distance".toLowerCase(Locale.ENGLISH)
                                if (unit == distanceKeyword) {
                                    unitValue =
                                        "distance".localUnit()
                                    userValue = if (measurement.target != null)
                                        measurement.target!!.localUnit("distance").format(1) ?: "0"
                                    else "0"
                                } else {
                                    val mealKeyword = "meal_volume".toLowerCase(Locale.ENGLISH)
                                    if (unit == mealKeyword) {
                                        unitValue =
                                            "meal_volume".localUnit()
                                        userValue = if (measurement.target != null)
                                            measurement.target!!.localUnit("meal_volume").format(1) ?: "0"
                                        else "0"
                                    } else {
                                        val mealWeightkeyword =
                                            "meal_weight".toLowerCase(Locale.ENGLISH)
                                        if (unit == mealWeightkeyword) {
                                            unitValue =
                                                "meal_weight".localUnit()
                                            userValue = if (measurement.target != null)
                                                measurement.target!!.localUnit("meal_weight").format(1) ?: "0"
                                            else "0"
                                        } else {
                                            val waterKeyword =
                                                "water".toLowerCase(Locale.ENGLISH)
                                            if (unit == waterKeyword) {
                                                unitValue =
                                                    "water".localUnit()
                                                userValue = if (measurement.target != null)
                                                    measurement.target!!.localUnit("water").format(1) ?: "0"
                                                else "0"
                                            } else {
                                                val percentageKeyword =
                                                    "percentage".toLowerCase(Locale.ENGLISH)
                                                if (unit == percentageKeyword) {
                                                    unitValue =
                                                        "percentage".localUnit()
                                                    userValue = if (measurement.target != null)
                                                        measurement.target!!.localUnit("percentage").format(1) ?: "0"
                                                    else "0"
                                                } else {
                                                    val cholesterolKeyword =
                                                        "cholesterol".toLowerCase(Locale.ENGLISH)
                                                    if (unit == cholesterolKeyword) {
                                                        unitValue =
                                                            "cholesterol".localUnit()
                                                        userValue = if (measurement.target != null)
                                                            measurement.target!!.localUnit("cholesterol").format(1) ?: "0"
                                                        else "0"
                                                    } else {
                                                        val bloodPressureKeyword =
                                                            "blood_pressure".toLowerCase(Locale.ENGLISH)
                                                        if (unit == bloodPressureKeyword) {
                                                            unitValue =
                                                                "blood_pressure".localUnit()
                                                            userValue = if (measurement.target != null)
                                                                measurement.target!!.localUnit("blood_pressure").format(1) ?: "0"
                                                            else "0"
                                                        } else {
                                                            // Fallback for any other unit: the label comes from
                                                            // the raw unit string in its original case, or an
                                                            // empty string if the unit is null. The target is
                                                            // only formatted, with no unit conversion.
                                                            unitValue =
                                                                (measurement.unit ?: "").localUnit()
                                                            userValue =
                                                                if (measurement.target != null) measurement.target!!.format(
                                                                    1
                                                                ) ?: "0"
                                                                else "0"
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The label is the tag text for the measurement key, then `measurement.value`,
                    // then " - ". `unitType` comes from the lowercased unit, and
                    // `onSaveTargetClick` uses it to convert the entered value back to server
                    // units. One decimal matches the `format(1)` used above.
                    cellList.add(
                        UserInputCell(
                            key = TagsRepository.getTagWrap(TAGS.MEASUREMENTS.value)
                                ?.valueOf(measurement.key) ?: measurement.value ?: " - ",
                            value = userValue,
                            valueHint = "-",
                            units = unitValue,
                            unitType = UnitUtils.getUnitTypeFromUnitString(measurement.unit?.toLowerCase(
                                Locale.ENGLISH
                            )),
                            firestoreKey = measurement.key ?: "",
                            textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                            priority = measurement.priority,
                            numberOfDecimals = 1
                        )
                    )
                }
            } else {
                // The user's own check-in override config is used when its measurements map is
                // non-null; otherwise the trainer's config is used. Either can be null, which
                // leaves the defaults below in effect.
                val measurables = if (UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.measurements != null) {
                    UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.measurements!!
                } else {
                    TrainerRepository.getTrainer()?.trainer?.checkInConfig?.measurements
                }

                // If the key is missing from the config, the cell is optional (true) and not
                // user-enabled (false). Mandatory status is looked up by key, with an empty string
                // used for a null key.
                cellList.add(
                    TrackMeasurementItemCell(
                        titleText = TagsRepository.getTagWrap(TAGS.MEASUREMENTS.value)
                            ?.valueOf(measurement.key) ?: " - ",
                        trackStatus = measurement.tracking ?: false,
                        priority = measurement.priority,
                        target = measurement.target,
                        firestoreKey = measurement.key ?: "",
                        optional = measurables?.get(measurement.key)?.optional ?: true,
                        userEnabled = measurables?.get(measurement.key)?.userEnabled ?: false,
                        isMandatory = MeasurementUnitUtils.isMandatoryOrTrackingMeasurement(
                            measurement.key ?: ""
                        )
                    )
                )
            }
        }

        // Sorting is skipped for zero or one cell, since the order cannot change.
        if (targetList) {
            if (cellList.size > 1) {
                cellList.sortWith(UserInputCellsByPriorityComparator<Cell>())
            }

            // The cast holds because target mode adds only `UserInputCell` instances. The last
            // input row loses its bottom border.
            if (cellList.isNotEmpty())
                (cellList.last() as UserInputCell).bottomBorder = false
        } else {
            if (cellList.size > 1) {
                cellList.sortWith(TrackMeasurementCellsByPriorityComparator<Cell>())
            }
            // The save cell is appended after sorting, so it always stays at the end.
            cellList.add(SaveTracksCell())
        }
        // Posts a copy so the next `clear()` cannot change a list observers already hold.
        // `postValue` also works off the main thread.
        _measurementListLiveData.postValue(DataState.Success(cellList.toMutableList()))
    }

    /**
     * Priorities come from list order: the item at index 2 gets priority 3. Indices count every
     * item, including non-track cells such as a trailing `SaveTracksCell`, but only track cells
     * are written. Returns whether anything was saved.
     */
    fun onSavePriorityClick(items: List<Cell>): Boolean {
        var shouldUpdateLocal = false
        items.forEachIndexed { position, cell ->
            if (cell is TrackMeasurementItemCell) {
                if (userLocalCopy?.user?.measurements == null) {
                    // Creates the map on first use so that new entries can be stored.
                    userLocalCopy?.user?.measurements = HashMap()
                }
                userLocalCopy?.user?.measurements?.let {
                    // A missing key gets a new entry built from the cell. An existing entry keeps
                    // its target and optional flag; only its priority and tracking are changed
                    // below.
                    if (!it.containsKey(cell.firestoreKey)) {
                        userLocalCopy?.user?.measurements?.set(
                            cell.firestoreKey,
                            Measurements(
                                cell.priority,
                                cell.trackStatus,
                                cell.target,
                                optional = cell.optional
                            )
                        )
                    }
                }

                // The `!!` throws a `NullPointerException` when `userLocalCopy` or its `user` is
                // null.
                userLocalCopy?.user?.measurements!![cell.firestoreKey]?.priority =
                    (position + 1).toLong()
                userLocalCopy?.user?.measurements?.get(cell.firestoreKey)?.tracking = cell.trackStatus
                // Becomes true once any cell is tracked. If no cell is tracked, the local map has
                // still been changed, but nothing is sent to the repository.
                shouldUpdateLocal = shouldUpdateLocal || cell.trackStatus
            }
        }

        // Only the whole local user object is passed to `UserRepository.update`, and only when at
        // least one measurement is tracked.
        if (shouldUpdateLocal) {
            userLocalCopy?.let { user ->
                UserRepository.update(user)
            }
        }
        return shouldUpdateLocal
    }

    /**
     * Every item is cast to `UserInputCell`, so any other cell type throws a `ClassCastException`.
     * Cells with a null value are skipped. The entered text is converted to server units, so
     * "70.5" becomes `70.5.serverUnit(unitType)`. Text that does not parse as a number stores 0.0.
     */
    fun onSaveTargetClick(items: List<Cell>): Boolean {
        items.forEach {
            val cell = it as UserInputCell
            cell.value?.let { value ->
                var serverUnit: Double = 0.0
                value.toDoubleOrNull()?.let { local ->
                    serverUnit =
                        local.serverUnit(cell.unitType?.value ?: "")
                }

                // Creates the map first so the entry below has somewhere to go.
                if (userLocalCopy?.user?.measurements == null) {
                    // Assigning through safe calls does nothing if `userLocalCopy` or its `user`
                    // is null, and then the entry steps below are skipped too.
                    userLocalCopy?.user?.measurements = HashMap()
                }
                // A new entry is created as tracked with the converted target.
                if (userLocalCopy?.user?.measurements == null || !userLocalCopy!!.user!!.measurements!!.containsKey(
                        cell.firestoreKey
                    )
                ) {
                    userLocalCopy?.user?.measurements?.set(
                        cell.firestoreKey,
                        Measurements(
                            cell.priority,
                            true,
                            serverUnit,
                            optional = cell.isOptional
                        )
                    )
                }
                // Entries that already exist keep their priority, tracking and optional flag; only
                // the target is overwritten.
                userLocalCopy?.user?.measurements?.get(cell.firestoreKey)?.target =
                    serverUnit
            }
        }
        // Saves whenever the local copy exists, even if no cell had a value.
        userLocalCopy?.let { user ->
            UserRepository.update(user)
        }
        // Always returns true, unlike `onSavePriorityClick`, whose result depends on the tracking
        // state.
        return true
    }
}
