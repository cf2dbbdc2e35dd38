/*
 * Turns stored measurement history into what a progress detail screen shows for one selected
 * measurement: dated log entries, graph points with a goal value, and a header with the latest
 * value, net change and duration. Choosing a measurement starts a chain in which the active plan
 * source is watched, each successful plan result subscribes to the measurement aggregate, and each
 * successful aggregate result rebuilds all state in getMeasurementData. That method regroups the
 * aggregate per measurement key, rebuilds one progression model per measurable, fills the log and
 * graph lists for the selected one, posts them and then computes the header. Values are converted
 * to the user's local unit with localUnit before being shown or plotted. MediatorLiveData only
 * observes its sources while it has active observers, so the screen must observe mPlanLive and
 * mMeasurementLogListLive for the chain to run.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.GraphLogCell
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.model.ProgressionMeasurementModel
import com.seltafen.fitness.modules.progress.model.ProgressionValueModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.BaseAggregateWrap
import com.seltafen.repository.components.MeasurementAggregateWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import kotlin.math.abs

class MeasurementProgressionDetailViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Holds a display name, not a storage key. It starts empty, so nothing matches until a
     * selection is made.
     */
    private var mSelectedMeasurementKey: String? = ""
    /**
     * Its source callback is what starts aggregate loading, so it must be observed for any data to
     * appear.
     */
    val mPlanLive = MediatorLiveData<PlanWrap>()
    private val mMeasurementLogList = mutableListOf<GraphLogCell>()
    /**
     * The same mMeasurementLogList instance is posted on every reload.
     */
    val mMeasurementLogListLive = MediatorLiveData<MutableList<GraphLogCell>>()
    /**
     * Event wrapping the header model, the change-direction flag (null when unknown) and whether
     * the rounded end value exceeds the rounded start value.
     */
    val mHeaderModelLive =
        MutableLiveData<Event<Triple<GraphHeaderModel, Boolean?, Boolean>>>()
    private var mGraphModel = mutableListOf<GraphEntryModel>()
    /**
     * Pair of graph entries and the goal in local units; the goal is built from 0.0 when there is
     * no target.
     */
    val mGraphModelLive =
        MutableLiveData<Pair<MutableList<GraphEntryModel>, Double?>>()
    /**
     * One model per measurable, rebuilt on every aggregate emission.
     */
    private var mMeasurementProgressionModelList = mutableListOf<ProgressionMeasurementModel>()

    fun setMeasurement(
        list: MutableList<ProgressionMeasurementModel>,
        selectedKey: String?
    ) {
        // An empty list is ignored entirely: the previous list and selection stay and no
        // observation starts.
        if (list.isEmpty()) return
        // The list is kept by reference, not copied. getMeasurementData later clears and refills
        // this same object, so the caller's list changes as well.
        mMeasurementProgressionModelList = list
        changeSelectedMeasurementType(selectedKey)
    }

    fun changeSelectedMeasurementType(selectedKey: String?) {
        // Without a key, the first model's name is used, which requires the list to be non-empty.
        // Keys here are display names, matched against displayName in getMeasurementData and
        // against name in getSelectedMeasurementKey.
        mSelectedMeasurementKey = selectedKey ?: mMeasurementProgressionModelList[0].name
        // Re-registering the sources gives them new observers, which receive the sources' latest
        // values, so data is recomputed for the new selection.
        observePlanLiveData()
    }

    /**
     * A null model gives a placeholder header with no target flag. A model with neither value
     * gives a placeholder that still reports whether a non-zero target exists.
     */
    private fun getHeaderData(value: ProgressionMeasurementModel?) {
        if (value != null) {

            if (value.startValue == null && value.endValue == null) {
                mHeaderModelLive.postValue(
                    Event(
                        (Triple(
                            GraphHeaderModel(
                                " - ", "", "", "",
                                value.target != null && value.target != 0.0
                            ), null, false
                        ))
                    )
                )
                return
            }

            // Converting, rounding to one decimal and re-parsing means the net change below is
            // computed from the displayed figures rather than the stored ones.
            val startValue =
                value.startValue?.value?.localUnit(value.unitType)?.toDecimalOrIntString(1)
                    ?.toDoubleOrNull()
            val endValue =
                value.endValue?.value?.localUnit(value.unitType)?.toDecimalOrIntString(1)
                    ?.toDoubleOrNull()
            // A zero target counts as no target, the same rule as the header's target flag. It is
            // a var because it is replaced by the goal distance below.
            var goalValue =
                if (value.target != null && value.target != 0.0) value.target?.localUnit(value.unitType)
                    ?.toDecimalOrIntString(1)?.toDoubleOrNull() else null

            // The headline value is the latest entry: the end value when there are two or more
            // dates, otherwise the start value.
            val finalValue = getLogValueForMeasurement(
                (value.endValue ?: (value.startValue))?.value ?: 0,
                value.unitType
            )
            // Reformats the yyyyMMdd key of that same entry; a null result becomes an empty
            // string.
            val measuredOn = DateHelper.formatDate(
                "yyyyMMdd",
                "dd MMM yyyy",
                (value.endValue ?: (value.startValue))?.date
            ).orEmpty()
            // Net change since the first entry, followed by the remaining distance to the goal when it applies
            val netChange =
                if (value.endValue == null) "" else {
                    // Example: start 80, end 75, target 70 and a true flag give " 5 / 10 "
                    // followed by the unit label. With no target the result is " 5 " plus the
                    // label.
                    val netChange = TextUtils.concat(
                        " ",
                        abs((endValue ?: 0.0) - (startValue ?: 0.0)).toDecimalOrIntString(1),
                        " ",
                        if (goalValue != null && value.startValue != null) {
                            // The goal distance is measured from the start value, not the end
                            // value, so it does not move as new entries arrive. In the example it
                            // is |70 − 80| = 10.
                            goalValue = abs(goalValue - (startValue ?: 0.0))
                            // Only an explicit false hides the goal part. A null flag, as when
                            // start equals end, still shows it.
                            if (value.isPositiveChange == false) null else goalValue
                        } else {
                            null
                        }?.let {
                            // A zero distance, where the start already sits on the target, yields
                            // an empty string instead of "/ 0".
                            if (it != 0.0) {
                                TextUtils.concat(
                                    "/",
                                    " ",
                                    it.toDecimalOrIntString(1),
                                    " "
                                )
                            } else ""
                        }
                            ?: "",
                        value.unitType.localUnit()
                    ).toString()
                    netChange
                }
            // Blank with a single entry; otherwise ProgressUtils formats the day difference
            // between the end and start dates.
            val duration =
                if (value.endValue == null) "" else {
                    ProgressUtils.getProgressionDayDurationValue(
                        DateHelper.getDaysDifference(
                            value.endValue!!.date,
                            value.startValue?.date,
                            "yyyyMMdd"
                        )
                    )
                }
            // The third value compares the rounded numbers, defaulting a missing side to 0.0, so
            // equal values give false.
            mHeaderModelLive.postValue(
                Event(
                    Triple(
                        GraphHeaderModel(
                            finalValue,
                            measuredOn,
                            netChange,
                            duration,
                            value.target != null && value.target != 0.0
                        ),
                        value.isPositiveChange,
                        ((endValue ?: 0.0) > (startValue ?: 0.0))
                    )
                )
            )

        } else {
            mHeaderModelLive.postValue(
                Event(
                    (Triple(
                        GraphHeaderModel(" - ", "", "", ""),
                        null,
                        false
                    ))
                )
            )
        }
    }

    /**
     * If activePlan returns null, nothing further is loaded. A successful plan emission only
     * triggers the aggregate subscription.
     */
    private fun observePlanLiveData() {
        val data = PlanRepository.activePlan()

        if (data != null) {
            // Removing first matters: MediatorLiveData.addSource throws when the same LiveData is
            // already a source with a different observer, and every call builds a new lambda.
            mPlanLive.removeSource(data)
            mPlanLive.addSource(data) { resource: Resource<PlanWrap> ->
                if (resource.isSuccessful) {
                    loadMeasurementAggregate()
                }
            }
        }
    }

    /**
     * Uses the same remove-then-add pattern as the plan source. The callback runs on every
     * aggregate emission, and each run rebuilds all lists from scratch.
     */
    private fun loadMeasurementAggregate() {
        val data = AggregateRepository.observeMeasurements()
        mMeasurementLogListLive.removeSource(data)
        mMeasurementLogListLive.addSource(data) { resource: Resource<BaseAggregateWrap> ->
            if (resource.isSuccessful) {
                // data() is asserted non-null for successful results.
                getMeasurementData(resource.data()!!)
            }
        }
    }

    private fun getMeasurementData(measurementAggregateWrap: BaseAggregateWrap) {
        mMeasurementLogList.clear()
        mGraphModel.clear()
        UserRepository.getCurrentUser()?.let { MeasurementUnitUtils.updateSortedMap(it.user) }
        val measurementList = MeasurementUnitUtils.getMeasurable()
        // The selection is matched on displayName. With no match, the log and graph stay empty,
        // the goal is 0.0 and the header falls back to the placeholder.
        val measurement =
            measurementList.firstOrNull { it.displayName == mSelectedMeasurementKey }

        // measurement key -> (date -> logged value), skipping empty and zero entries
        val groupedBy = hashMapOf<String, HashMap<String, Any>>()

        (measurementAggregateWrap as? MeasurementAggregateWrap)?.measurementAggregate?.keys?.toList()
            ?.sortedWith(GroupedMeasurementDatesComparator())
            ?.forEach { key ->
                measurementAggregateWrap.measurementAggregate[key]?.keys?.forEach { measurementKey ->
                    val data =
                        (measurementAggregateWrap.measurementAggregate[key]?.get(measurementKey))
                    if (data != null && data.toString().toDoubleOrNull() != 0.0) {
                        if (groupedBy[measurementKey] == null)
                            groupedBy[measurementKey] = hashMapOf(key to data)
                        else groupedBy[measurementKey]?.put(key, data)
                    }
                }
            }

        // This also empties the list given to setMeasurement, since it is the same object. It is
        // then refilled in getMeasurable order.
        mMeasurementProgressionModelList.clear()

        measurementList.forEach {
            // The outer date order is lost in these HashMaps, so each measurement's dates are
            // sorted again below.
            if (groupedBy[it.firestoreKey] != null) {
                val itemList = groupedBy[it.firestoreKey] ?: hashMapOf()
                val dateList = itemList.keys.toList()
                    .sortedWith(MeasurableDateListComparator())
                // A single date yields only a start value, which leaves the end value, change
                // flag, net change and duration empty.
                val showEndValue = dateList.size > 1

                // Values that cannot be parsed become 0.0.
                val startValue = ProgressionValueModel(
                    dateList.first(),
                    itemList[dateList.first()].toString().toDoubleOrNull() ?: 0.0
                )

                val endValue = if (!showEndValue) null else ProgressionValueModel(
                    dateList.last(),
                    itemList[dateList.last()].toString().toDoubleOrNull() ?: 0.0
                )

                // With a target, progress counts as positive when moving towards it
                val isPositiveChange =
                    if (showEndValue) {
                        // With a non-zero target at or above both values, a rise is positive; at
                        // or below both, a fall is positive; strictly between them, the result is
                        // false. Equal start and end give null, and without a target any rise
                        // counts as positive.
                        if (it.target != null && it.target != 0.0) {
                            if (endValue == null) null else {
                                // Example: start 80, end 75, target 70. max(70, 80) = 80 ≠ 70, but
                                // min(70, 75) = 70, so the fall counts and the result is true. A
                                // target of 77 would give false.
                                if (it.target == maxOf(
                                        it.target ?: 0.0,
                                        maxOf(startValue.value, endValue.value)
                                    )
                                ) (if (endValue.value != startValue.value) endValue.value > startValue.value else null) else if (it.target == minOf(
                                        it.target ?: 0.0,
                                        minOf(startValue.value, endValue.value)
                                    )
                                ) (if (endValue.value != startValue.value) endValue.value < startValue.value else null) else false
                            }
                        } else if ((endValue?.value ?: 0.0) != startValue.value) (endValue?.value
                            ?: 0.0) > startValue.value else null
                    } else null

                // The unit type string stored here is what getHeaderData uses for conversion and
                // labels.
                mMeasurementProgressionModelList.add(
                    ProgressionMeasurementModel(
                        it.firestoreKey,
                        it.displayName ?: " - ",
                        startValue,
                        endValue,
                        isPositiveChange,
                        it.target,
                        it.unitType.value
                    )
                )
            } else mMeasurementProgressionModelList.add(
                ProgressionMeasurementModel(
                    it.firestoreKey,
                    it.displayName ?: " - ",
                    null,
                    null,
                    null,
                    it.target,
                    it.unitType.value
                )
            )
        }

        // The raw target in stored units; it is converted when posted.
        var goalValue = measurement?.target
        if (measurement != null) {
            (measurementAggregateWrap as? MeasurementAggregateWrap)?.let { wrap ->
                wrap.measurementAggregate?.keys?.toList()
                    ?.sortedWith(MeasurementLogDatesComparator())
                    ?.forEach { key ->
                        val data = (wrap.measurementAggregate[key]?.get(measurement.firestoreKey))
                        // Uses the same filter as the grouping. Entries follow
                        // MeasurementLogDatesComparator order, and a non-numeric value shows " - "
                        // in the log but 0.0 on the graph.
                        if (data != null && data.toString().toDoubleOrNull() != 0.0) {
                            mMeasurementLogList.add(
                                GraphLogCell(
                                    DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", key).orEmpty(),
                                    getLogValueForMeasurement(data, measurement.unitType.value)
                                )
                            )
                            // Graph entries keep the raw yyyyMMdd key, while log cells carry the
                            // formatted date.
                            mGraphModel.add(
                                GraphEntryModel(
                                    key,
                                    getGraphValueForMeasurement(data, measurement.unitType.value)
                                )
                            )
                        }
                    }
            }
        }

        // The header model is found by display name. A null selection never matches, because model
        // names fall back to " - ".
        val systemProgressionModel =
            mMeasurementProgressionModelList.firstOrNull { it.name == measurement?.displayName }

        mMeasurementLogListLive.postValue(mMeasurementLogList)
        // A missing target or selection passes 0.0, which still goes through the conversion.
        mGraphModelLive.postValue(
            Pair(
                mGraphModel,
                getGoalValueForMeasurement(
                    goalValue ?: 0.0,
                    measurement?.unitType?.value
                )
            )
        )
        getHeaderData(systemProgressionModel)
    }

    /**
     * Converts to the local unit for the type, rounds to one decimal and appends that type's unit
     * label. "none" gives the bare number; unknown types or non-numeric values give " - ".
     */
    private fun getLogValueForMeasurement(value: Any, unitType: String?): String {
        return (value.toString().toDoubleOrNull())?.let {
            when (unitType) {
                "weight" -> "${
                    (it.localUnit(
                        "weight"
                    )).toDecimalOrIntString(1)
                } ${"weight".localUnit()}"
                "length" -> "${
                    (it.localUnit(
                        "length"
                    )).toDecimalOrIntString(1)
                } ${"length".localUnit()}"
                "distance" -> "${
                    (it.localUnit(
                        "distance"
                    )).toDecimalOrIntString(1)
                } ${"distance".localUnit()}"
                "blood_pressure" -> "${
                    (it.localUnit(
                        "blood_pressure"
                    )).toDecimalOrIntString(1)
                } ${"blood_pressure".localUnit()}"
                "percentage" -> "${
                    (it.localUnit(
                        "percentage"
                    )).toDecimalOrIntString(1)
                } ${"percentage".localUnit()}"
                "water" -> "${
                    (it.localUnit(
                        "water"
                    )).toDecimalOrIntString(1)
                } ${"water".localUnit()}"
                "meal_volume" -> "${
                    (it.localUnit(
                        "meal_volume"
                    )).toDecimalOrIntString(1)
                } ${"meal_volume".localUnit()}"
                "meal_weight" -> "${
                    (it.localUnit(
                        "meal_weight"
                    )).toDecimalOrIntString(1)
                } ${"meal_weight".localUnit()}"
                "cholesterol" -> "${
                    (it.localUnit(
                        "cholesterol"
                    )).toDecimalOrIntString(1)
                } ${"cholesterol".localUnit()}"
                "none" -> (it.localUnit("none")).toDecimalOrIntString(1)
                else -> " - "
            }
        } ?: " - "
    }

    /**
     * Unknown or null types and non-numeric values give 0.0. Unlike getGraphValueForMeasurement,
     * "percentage" and "none" still go through localUnit.
     */
    private fun getGoalValueForMeasurement(value: Any, unitType: String?): Double =
        (value.toString().toDoubleOrNull())?.let {
            when (unitType) {
                "weight" -> it.localUnit(
                    "weight"
                )
                "length" -> it.localUnit(
                    "length"
                )
                "distance" -> it.localUnit(
                    "distance"
                )
                "blood_pressure" -> it.localUnit(
                    "blood_pressure"
                )
                "percentage" -> it.localUnit(
                    "percentage"
                )
                "water" -> it.localUnit(
                    "water"
                )
                "meal_volume" -> it.localUnit(
                    "meal_volume"
                )
                "meal_weight" -> it.localUnit(
                    "meal_weight"
                )
                "cholesterol" -> it.localUnit(
                    "cholesterol"
                )
                "none" -> it.localUnit("none")
                else -> 0.0
            }
        } ?: 0.0

    // Percentage and unitless values are plotted as stored
    private fun getGraphValueForMeasurement(value: Any, unitType: String?): Double =
        (value.toString().toDoubleOrNull())?.let {
            // Any unlisted type, including null, returns the parsed value unchanged, whereas
            // non-numeric input gives 0.0.
            when (unitType) {
                "weight" -> it.localUnit(
                    "weight"
                )
                "length" -> it.localUnit(
                    "length"
                )
                "distance" -> it.localUnit(
                    "distance"
                )
                "blood_pressure" -> it.localUnit(
                    "blood_pressure"
                )
                "water" -> it.localUnit(
                    "water"
                )
                "meal_volume" -> it.localUnit(
                    "meal_volume"
                )
                "meal_weight" -> it.localUnit(
                    "meal_weight"
                )
                "cholesterol" -> it.localUnit(
                    "cholesterol"
                )
                else -> it
            }
        } ?: 0.0

    /**
     * Maps the selected display name back to its storage key. Returns null before the first
     * aggregate load or when no model has that name.
     */
    fun getSelectedMeasurementKey(): String? =
        mMeasurementProgressionModelList.firstOrNull { it.name == mSelectedMeasurementKey }?.firestoreKey

    /**
     * toMutableList creates a new list, so callers can change it without affecting the source
     * list.
     */
    fun getMeasurementSpinnerList() = ProgressUtils.getSpinnerList().toMutableList()
}
