/*
 * Turns one exercise's stored history into per-type log rows, graph points and header summaries
 * for a progress detail screen. setValues stores the exercise and selected type, then observes the
 * active plan. Each successful plan emission subscribes to the exercise aggregate, and each
 * successful aggregate emission rebuilds two maps keyed by ExerciseType value and posts the tab
 * list. changeLogType serves the selected type from those cached maps and builds the header from
 * the exercise cell's typeValue. Nothing in this class posts log rows, graph data or the header
 * until changeLogType runs.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.ExerciseAggregateWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseType
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Every LiveData here except mPlanLive is published through postValue, so these methods can run
 * off the main thread.
 */
class ExerciseProgressionDetailViewModel(val app: Application) :
        BaseScopeViewModel(app) {
    /**
     * Exercise being shown; getExerciseData does nothing while it is null, and the header builders
     * read its typeValue.
     */
    var mExerciseCell: ProgressionExerciseCell? = null
    /**
     * Carries the active-plan source, but no value is set on it here; MediatorLiveData runs source
     * callbacks only while it has an active observer, so loading starts only once the screen
     * observes this.
     */
    val mPlanLive = MediatorLiveData<PlanWrap>()
    private var mExerciseAggregate: ExerciseAggregateWrap? = null
    /**
     * Key into both maps for what changeLogType publishes; starts as the weight type.
     */
    private var mLogType: String = ExerciseType.REPS_W_WEIGHT.value
    /**
     * Type value to rows of (display date, display value); its keys become the tabs, so a type
     * with no non-zero data gets no tab.
     */
    private val mExerciseTypeLogList = HashMap<String, List<Pair<String, String>>>()
    /**
     * Receives Event posts from postTypeData and also hosts the aggregate source, so it must be
     * observed for aggregate updates to arrive.
     */
    val mExerciseLogListLive = MediatorLiveData<Event<List<Pair<String, String>>>>()

    /**
     * Type value to (graph entries, an Int that every assignment here sets to 0).
     */
    private val mExerciseTypeGraphModel =
            HashMap<String, Pair<List<GraphEntryModel>, Int>>()
    val mExerciseGraphModelLive = MutableLiveData<Event<Pair<List<GraphEntryModel>, Int>>>()
    val mTabList = MutableLiveData<Event<List<String>>>()
    val mGraphHeader = MutableLiveData<Event<Pair<GraphHeaderModel, Boolean?>>>()

    fun getLogType() = mLogType

    /**
     * Stores the inputs before subscribing, because the aggregate callback reads mExerciseCell
     * when it fires.
     */
    fun setValues(exercise: ProgressionExerciseCell, type: String) {
        mExerciseCell = exercise
        mLogType = type
        observePlanLiveData()
    }

    /**
     * If called before the aggregate has loaded, it posts an empty list and empty graph, while the
     * header still comes from the cell.
     */
    fun changeLogType(type: String) {
        mLogType = type
        postTypeData()
        loadGraphHeaderData(mLogType)
    }

    /**
     * The source is removed before it is added because addSource throws when the same source is
     * already registered with a different observer, so repeated setValues calls re-register
     * cleanly. A null activePlan means nothing ever loads.
     */
    private fun observePlanLiveData() {
        val resource = PlanRepository.activePlan()
        if (resource != null) {
            mPlanLive.removeSource(resource)
            mPlanLive.addSource(resource) {
                // Each successful plan emission re-subscribes to the aggregate, and failed
                // emissions are ignored.
                if (it.isSuccessful()) {
                    loadExerciseAggregate()
                }
            }
        }
    }


    private fun loadExerciseAggregate() {
        val aggregateResource = AggregateRepository.observeExercise()
        mExerciseLogListLive.removeSource(aggregateResource)
        mExerciseLogListLive.addSource(aggregateResource) {
            // Log rows are cleared before the success check, so a failed emission empties them,
            // but no tabs are posted for it and the graph map keeps its old entries.
            mExerciseTypeLogList.clear()
            if (it.isSuccessful() && it.data() is ExerciseAggregateWrap) {
                mExerciseAggregate = it.data() as ExerciseAggregateWrap
                getExerciseData()
            }
        }
    }

    /**
     * Looks up the cell's exId in the aggregate map, which loadExerciseAggregate sets just before
     * calling this. Each of the three blocks filters out zero values, sorts the keys, which are
     * parsed as yyyyMMdd dates, and writes matching row and graph lists. An unknown exId rebuilds
     * nothing and posts no tabs.
     */
    private fun getExerciseData() {
        val list = mExerciseAggregate!!.map
        val cell = mExerciseCell ?: return
        val exerciseData = list[cell.exercise.exId]
        if (exerciseData != null) {
            val repsAndWeight = exerciseData.repsAndWeight
            if (repsAndWeight != null) {
                // Days whose max weight is exactly 0.0 are dropped from both the list and the
                // graph, and if all are zero the weight type gets no entry.
                val data = repsAndWeight.filter { it.value.maxWeight != 0.0 }
                if (data.isNotEmpty()) {
                    var tempWeight = 0.0
                    val listItem = data.keys.toList()
                        .sortedWith(ExerciseDetailWeightDatesComparator())
                    val dataList = mutableListOf<Pair<String, String>>()
                    val graphList = mutableListOf<GraphEntryModel>()

                    // Each key comes from data, so the lookup is non-null and tempWeight holds
                    // that day's own max; resetting it to 0.0 after each row keeps a value from
                    // carrying over.
                    listItem.forEach { item ->
                        tempWeight = data[item]?.maxWeight ?: tempWeight
                        dataList.add(
                            Pair(DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", item)
                                    ?: "", getLogValue(tempWeight, ExerciseType.REPS_W_WEIGHT))
                        )
                        // The graph keeps the raw key as its x value, and the weight is converted
                        // to the local unit, the same as the list row.
                        graphList.add(
                            GraphEntryModel(
                                item,
                                getGraphValue(
                                    data[item]?.maxWeight ?: 0.0,
                                    ExerciseType.REPS_W_WEIGHT
                                )
                            )
                        )
                        tempWeight = 0.0
                    }
                    // Keyed by the enum's value string so it matches mLogType and the tab labels.
                    mExerciseTypeLogList[ExerciseType.REPS_W_WEIGHT.value] = dataList
                    mExerciseTypeGraphModel[ExerciseType.REPS_W_WEIGHT.value] = Pair(graphList, 0)
                }
            }

            val duration = exerciseData.duration
            if (duration != null) {
                // Zero durations are dropped, the same as zero weights.
                val durationData = duration.filter { it.value.maxDuration != 0 }
                if (durationData.isNotEmpty()) {
                    val listItem = durationData.keys.toList()
                        .sortedWith(ExerciseDetailDurationDatesComparator())
                    val dataList = mutableListOf<Pair<String, String>>()
                    val graphList = mutableListOf<GraphEntryModel>()

                    // The log row and graph point use the same maxDuration value, in whatever
                    // units the getProgressMinSecString formatter expects.
                    listItem.forEach { item ->
                        dataList.add(
                            Pair(
                                DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", item) ?: "",
                                getLogValue(
                                    durationData[item]?.maxDuration?.toDouble() ?: 0.0,
                                    ExerciseType.DURATION
                                )
                            )
                        )
                        graphList.add(
                            GraphEntryModel(
                                item,
                                getGraphValue(
                                    durationData[item]?.maxDuration?.toDouble() ?: 0.0,
                                    ExerciseType.DURATION
                                )
                            )
                        )
                    }
                    mExerciseTypeLogList[ExerciseType.DURATION.value] = dataList
                    mExerciseTypeGraphModel[ExerciseType.DURATION.value] = Pair(graphList, 0)
                }
            }

            val reps = exerciseData.reps
            if (reps != null) {
                // Zero rep counts are dropped.
                val repsData = reps.filter { it.value.maxReps != 0 }
                if (repsData.isNotEmpty()) {
                    val listItem = repsData.keys.toList()
                        .sortedWith(ExerciseDetailRepsDatesComparator())
                    val dataList = mutableListOf<Pair<String, String>>()
                    val graphList = mutableListOf<GraphEntryModel>()
                    listItem.forEach { item ->
                        dataList.add(
                            Pair(
                                DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", item) ?: "",
                                getLogValue(
                                    repsData[item]?.maxReps?.toDouble() ?: 0.0,
                                    ExerciseType.REPS
                                )
                            )
                        )
                        graphList.add(
                            GraphEntryModel(
                                item,
                                getGraphValue(
                                    repsData[item]?.maxReps?.toDouble() ?: 0.0,
                                    ExerciseType.REPS
                                )
                            )
                        )
                    }

                    mExerciseTypeLogList[ExerciseType.REPS.value] = dataList
                    mExerciseTypeGraphModel[ExerciseType.REPS.value] = Pair(graphList, 0)
                }
            }
            // Runs whenever the exercise exists, even if all three blocks were skipped, in which
            // case an empty tab list is posted.
            postTabs()
        }
    }

    private fun postTypeData() {
        // A type with no cached data posts an empty list and Pair(listOf(), 0) rather than
        // nothing.
        mExerciseLogListLive.postValue(Event(mExerciseTypeLogList[mLogType] ?: arrayListOf()))
        mExerciseGraphModelLive.postValue(
            Event(mExerciseTypeGraphModel[mLogType] ?: Pair(listOf(), 0))
        )
    }

    /**
     * Any type other than the three known values posts no header.
     */
    private fun loadGraphHeaderData(type: String) {
        var data: Pair<GraphHeaderModel, Boolean?>? = null
        if (type == ExerciseType.DURATION.value) {
            data = getDurationHeaderData()
        } else if (type == ExerciseType.REPS.value) {
            data = getRepsHeaderData()
        } else if (type == ExerciseType.REPS_W_WEIGHT.value) {
            data = getWeightHeaderData()
        }
        if (data != null) {
            mGraphHeader.postValue(Event(data))
        }
    }


    /**
     * Falls back to a " -  " placeholder with the seconds label, empty fields and null direction
     * when the cell has no duration entry or both its start and end values are null.
     */
    private fun getDurationHeaderData(): Pair<GraphHeaderModel, Boolean?> {
        val map = mExerciseCell?.exercise?.typeValue?.get(ExerciseType.DURATION.value)
        if (map == null) {
            return Pair(
                GraphHeaderModel(
                    " -  " + app.resources.getString(R.string.ex_sec),
                    "",
                    "",
                    ""
                ), null
            )
        }
        return if (map.startValue.second == null && map.endValue == null) {
            Pair(
                GraphHeaderModel(
                    " -  " + app.resources.getString(R.string.ex_sec),
                    "",
                    "",
                    ""
                ), null
            )
        } else {
            // Despite the name, this holds the formatted duration and its date.
            val weightPair =
                getValueSpan(Pair(ExerciseType.DURATION.value, map))
            val changePair =
                getChangeInValueSpan(Pair(ExerciseType.DURATION.value, map))
            Pair(
                GraphHeaderModel(
                    weightPair.first,
                    weightPair.second,
                    changePair.first,
                    changePair.second
                ), changePair.third
            )
        }
    }

    /**
     * Same shape as the duration header, using the reps label and the reps branch of the span
     * helpers.
     */
    private fun getRepsHeaderData(): Pair<GraphHeaderModel, Boolean?> {
        val map = mExerciseCell?.exercise?.typeValue?.get(ExerciseType.REPS.value)
        if (map == null) {
            return Pair(
                GraphHeaderModel(
                    " -  " + app.resources.getString(R.string.ex_reps),
                    "",
                    "",
                    ""
                ), null
            )
        }
        return if (map.startValue.second == null && map.endValue == null) {
            Pair(
                GraphHeaderModel(
                    " -  " + app.resources.getString(R.string.ex_reps),
                    "",
                    "",
                    ""
                ), null
            )
        } else {
            val weightPair = getValueSpan(Pair(ExerciseType.REPS.value, map))
            val changePair =
                getChangeInValueSpan(Pair(ExerciseType.REPS.value, map))
            Pair(
                GraphHeaderModel(
                    weightPair.first,
                    weightPair.second,
                    changePair.first,
                    changePair.second
                ), changePair.third
            )
        }
    }

    /**
     * Same shape again, for weight in the local unit.
     */
    private fun getWeightHeaderData(): Pair<GraphHeaderModel, Boolean?> {
        val map =
            mExerciseCell?.exercise?.typeValue?.get(ExerciseType.REPS_W_WEIGHT.value)
        if (map == null) {
            return Pair(
                GraphHeaderModel(
                    " -  " + app.resources.getString(R.string.ex_tab_weight),
                    "",
                    "",
                    ""
                ), null
            )
        }
        return if (map.startValue.second == null && map.endValue == null) {
            Pair(
                GraphHeaderModel(
                    " -  " + app.resources.getString(R.string.ex_tab_weight),
                    "",
                    "",
                    ""
                ), null
            )
        } else {
            val weightPair = getValueSpan(Pair(ExerciseType.REPS_W_WEIGHT.value, map))
            val changePair =
                getChangeInValueSpan(Pair(ExerciseType.REPS_W_WEIGHT.value, map))
            Pair(
                GraphHeaderModel(
                    weightPair.first,
                    weightPair.second,
                    changePair.first,
                    changePair.second
                ), changePair.third
            )
        }
    }

    /**
     * Returns the size of the change from start to end, the time between them, and its direction.
     * With no end value it returns empty strings and null. Both startValue.second and
     * endValue.second are cast to ExerciseMax, so both must hold one. Example for reps: start 8,
     * end 12 gives abs(12 - 8) = 4.0 formatted with the reps label, and true because 12 > 8.
     */
    private fun getChangeInValueSpan(item: Pair<String, ProgressionExerciseValueModel>): Triple<String, String, Boolean?> {
        val endItem = item.second.endValue ?: return Triple("", "", null)
        val value: String
        val startVal = item.second.startValue.second as ExerciseMax
        val endVal = item.second.endValue?.second as ExerciseMax
        val startDiff: Double
        val endDiff: Double
        if (item.first == ExerciseType.REPS_W_WEIGHT.value) {
            // Both weights are converted to the local unit before subtracting, so the difference
            // is in the unit shown.
            startDiff = startVal.maxWeight.localUnit("weight")
            endDiff = endVal.maxWeight.localUnit("weight")

            value = TextUtils.concat(
                abs(endDiff - startDiff).toDecimalOrIntString(1),
                " ",
                "weight".localUnit()
            ).toString()
        } else if (item.first == ExerciseType.REPS.value) {
            startDiff = startVal.maxReps.toDouble()
            endDiff = endVal.maxReps.toDouble()
            value = TextUtils.concat(
                abs(endDiff - startDiff).toDecimalOrIntString(1), " ",
                app.resources.getString(R.string.ex_reps)
            ).toString()
        } else {
            startDiff = startVal.maxDuration.toDouble()
            endDiff = endVal.maxDuration.toDouble()
            // The duration branch formats the difference with getProgressMinSecString and adds no
            // unit label, because that formatter builds the whole string.
            value = TextUtils.concat(
                ProgressUtils.getProgressMinSecString(
                    abs(endDiff - startDiff).toInt()
                ), ""
            ).toString()
        }
        // Day difference between the end date and start date, both parsed as yyyyMMdd, turned into
        // display text by ProgressUtils.
        val timeDiff = DateHelper.getDaysDifference(
            endItem.first,
            item.second.startValue.first,
            "yyyyMMdd"
        )
        val time = ProgressUtils.getProgressionDayDurationValue(timeDiff)

        // The magnitude is always non-negative, so direction is carried separately: null when
        // equal, true for an increase, false for a decrease.
        return Triple(
            value,
            time,
            if (endDiff == startDiff) null else endDiff > startDiff
        )
    }

    /**
     * Shows the latest known value, which is the end value when present and the start value
     * otherwise, with its unit and formatted date.
     */
    private fun getValueSpan(item: Pair<String, ProgressionExerciseValueModel>): Pair<String, String> {
        val spanItem = item.second.endValue ?: item.second.startValue
        val model = spanItem.second as ExerciseMax
        val date = DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", spanItem.first)
        val value: String
        val unit: String
        if (item.first == ExerciseType.REPS_W_WEIGHT.value) {
            value = model.maxWeight.localUnit("weight").toDecimalOrIntString(1)
            unit = "weight".localUnit()
        } else if (item.first == ExerciseType.REPS.value) {
            value = model.maxReps.toString()
            unit = app.resources.getString(R.string.ex_reps)
        } else {
            value = ProgressUtils.getProgressMinSecString(
                model.maxDuration
            )
            unit = ""
        }
        // The separator is always added, so a duration value ends with a trailing space because
        // its unit is empty.
        val valueStr = TextUtils.concat(value, " ", unit).toString()

        return Pair(valueStr, date ?: "")
    }

    /**
     * Tab order follows HashMap key iteration, not the order in which the three blocks filled the
     * map.
     */
    private fun postTabs() {
        val list = mutableListOf<String>()
        mExerciseTypeLogList.keys.forEach { key ->
            list.add(key)
        }
        mTabList.postValue(Event(list))
    }

    /**
     * Reps are truncated to Int. A positive duration is rounded and formatted, while zero or less
     * shows a fixed "0" minutes string with a trailing space. Weight is converted to the local
     * unit and formatted to at most one decimal place.
     */
    private fun getLogValue(value: Double, type: ExerciseType): String {
        return when (type) {
            ExerciseType.REPS -> {
                "${value.toInt()} ${app.resources.getString(R.string.ex_reps)}"
            }
            ExerciseType.DURATION -> {
                if (value > 0)
                    ProgressUtils.getProgressMinSecString(value.roundToInt())
                else {
                    "0 ${app.getString(R.string.min)} "
                }
            }
            ExerciseType.REPS_W_WEIGHT -> {
                "${value.localUnit("weight").toDecimalOrIntString(1)} ${"weight".localUnit()}"
            }
        }
    }

    /**
     * Only weight needs converting, so graph points match the units in the log rows and header,
     * while reps and durations pass through unchanged.
     */
    private fun getGraphValue(value: Double, type: ExerciseType): Double {
        return when (type) {
            ExerciseType.REPS -> value
            ExerciseType.DURATION -> value
            ExerciseType.REPS_W_WEIGHT -> value.localUnit("weight")
        }
    }
}
