/*
 * Computes per-period progress summaries for workouts, nutrition, water and activity, and
 * publishes each one as an event on its own MediatorLiveData for the stats screen. The caller sets
 * mStartDate, mEndDate and mDuration first. readTargetData then attaches the repository's target
 * streams to the four mediators through observer classes. Each compute method takes an aggregate
 * wrap and a target wrap, keeps only plan targets whose key's day number falls inside dayIndices,
 * averages the goals over counted goal days, and sums logged values dated in range before dividing
 * them by mDuration. statsCells supplies empty cells in home layout order before any data is
 * computed.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.seltafen.fitness.modules.progress.cell.StatsActivityCell
import com.seltafen.fitness.modules.progress.cell.StatsActivityModel
import com.seltafen.fitness.modules.progress.cell.StatsNutritionCell
import com.seltafen.fitness.modules.progress.cell.StatsWaterCell
import com.seltafen.fitness.modules.progress.cell.StatsWorkoutCell
import com.seltafen.fitness.modules.progress.cell.isValid
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.data.ActivityViewType
import com.seltafen.fitness.ui.data.HomeViewType
import com.seltafen.fitness.ui.data.ViewUtils
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.components.ActivityAggregateWrap
import com.seltafen.repository.components.ActivityTargetWrap
import com.seltafen.repository.components.NutritionAggregateWrap
import com.seltafen.repository.components.NutritionTargetWrap
import com.seltafen.repository.components.WaterAggregateWrap
import com.seltafen.repository.components.WaterTargetWrap
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.components.WorkoutTargetWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.PlanRepository

import kotlin.math.roundToInt
import kotlin.ranges.IntRange

class StatsViewModel(val app: Application) : BaseScopeViewModel(app) {
    /**
     * Range bounds in yyyyMMdd form. They go to DateHelper.isDateBetween for logged entries and to
     * dayIndices, which locates the range inside the active plan.
     */
    var mStartDate: String? = null
    var mEndDate: String? = null
    /**
     * Divisor for every per-day average below, so it must be set to a positive value before any
     * compute call. At 0.0 the Double divisions yield Infinity or NaN instead of an average.
     */
    var mDuration = 0.0
    var mStatsTabModel: StatsTabModel? = null
    var mPageTitle: String? = null
    val mWeekDocIds = mutableListOf<String>()

    /**
     * Captured once when the view model is created; statsCells follows this order.
     */
    private val layoutOrderingList: List<HomeViewType> = ViewUtils.getHomeViewsOrderingList()

    /**
     * Each mediator carries one kind of summary cell, and only the matching compute method posts
     * to it.
     */
    val mWorkoutCell: MediatorLiveData<Event<StatsWorkoutCell>> = MediatorLiveData()
    val mNutritionCell: MediatorLiveData<Event<StatsNutritionCell>> = MediatorLiveData()
    val mWaterCell: MediatorLiveData<Event<StatsWaterCell>> = MediatorLiveData()
    val mActivityCell: MediatorLiveData<Event<StatsActivityCell>> = MediatorLiveData()

    /**
     * Target streams from the repository. readTargetData adds each one as a source of the matching
     * mediator.
     */
    val workoutTargetLiveData: LiveData<Resource<WorkoutTargetWrap>> =
        AggregateRepository.observeWorkoutTargets() as LiveData<Resource<WorkoutTargetWrap>>
    val nutritionTargetLiveData: LiveData<Resource<NutritionTargetWrap>> =
        AggregateRepository.observeNutritionTargets() as LiveData<Resource<NutritionTargetWrap>>
    val waterTargetLiveData: LiveData<Resource<WaterTargetWrap>> =
        AggregateRepository.observeWaterTargets() as LiveData<Resource<WaterTargetWrap>>
    val activityTargetLiveData: LiveData<Resource<ActivityTargetWrap>> =
        AggregateRepository.observeActivityTargets() as LiveData<Resource<ActivityTargetWrap>>

    /**
     * Streams of logged aggregates, of the same wrap types that the compute methods accept.
     */
    val workoutLiveData: LiveData<Resource<WorkoutAggregateWrap>> =
        AggregateRepository.observeWorkout() as LiveData<Resource<WorkoutAggregateWrap>>
    val nutritionLiveData: LiveData<Resource<NutritionAggregateWrap>> =
        AggregateRepository.observeNutrition() as LiveData<Resource<NutritionAggregateWrap>>
    val waterLiveData: LiveData<Resource<WaterAggregateWrap>> =
        AggregateRepository.observeWater() as LiveData<Resource<WaterAggregateWrap>>
    val activityLiveData: LiveData<Resource<ActivityAggregateWrap>> =
        AggregateRepository.observeActivity() as LiveData<Resource<ActivityAggregateWrap>>

    /**
     * MediatorLiveData.addSource throws when a source is already added with a different observer.
     * Removing each source first lets this method run again, each time with fresh observer
     * instances.
     */
    fun readTargetData() {
        mWorkoutCell.removeSource(workoutTargetLiveData)
        mNutritionCell.removeSource(nutritionTargetLiveData)
        mWaterCell.removeSource(waterTargetLiveData)
        mActivityCell.removeSource(activityTargetLiveData)
        mWorkoutCell.addSource(workoutTargetLiveData, WorkoutTargetObserver(this))
        mNutritionCell.addSource(nutritionTargetLiveData, NutritionTargetObserver(this))
        mWaterCell.addSource(waterTargetLiveData, WaterTargetObserver(this))
        mActivityCell.addSource(activityTargetLiveData, ActivityTargetObserver(this))
    }

    fun computeWorkoutData(wrap: WorkoutAggregateWrap, target: WorkoutTargetWrap) {
        val cell = StatsWorkoutCell()

        // Null when there is no active plan. In that case the filter below keeps no target, and
        // every goal stays at its default.
        val indexPair = dayIndices

        val selectedTargets =  target.map
        // Keys are split on underscores and the second part is read as the plan day number. A key
        // like a_3 is kept when 3 lies in dayIndices. Keys with no second part, or a non-numeric
        // one, are dropped.
        val filteredMap = selectedTargets.filter { (key, _) ->
            val keyParts = key.split("_")
            val dayIndex = keyParts.getOrNull(1)?.toIntOrNull()
            indexPair?.contains(dayIndex) ?: false
        }

        // Counts planned workout items across the kept days, not days. A day whose data is null
        // adds 0.
        cell.workoutGoal = filteredMap.values.sumOf { it.data?.count() ?: 0 }

        // Summed planned minutes divided by mDuration and truncated. For example, 210 over 7.0
        // gives 30.
        cell.durationGoal = (filteredMap.values.sumOf { it.data?.sumOf { info -> info.duration ?: 0 } ?: 0 } / mDuration).toInt()

        // The range check here ignores the map key. The date comes from the item's start time, or
        // its end time when start is null, formatted as yyyyMMdd. Items with neither time are
        // skipped, and only items with is_complete set count.
        wrap.map.keys.forEach { date ->
            val item = wrap.map[date]

            val timestamp = item?.startTime ?: item?.endTime
            timestamp?.toDate()?.let {
                val convertedDate = DateHelper.parseDate(it, "yyyyMMdd")
                if (DateHelper.isDateBetween(
                        convertedDate,
                        mStartDate,
                        mEndDate,
                        "yyyyMMdd"
                    ) && item?.is_complete == true
                ) {
                    cell.completedWorkout = cell.completedWorkout + 1
                    cell.completedCalories = cell.completedCalories + (item?.cals ?: 0)
                    cell.completedDuration = cell.completedDuration + (item?.duration ?: 0)
                }
            }
        }

        // Totals become per-day averages. Calories are truncated to a whole number.
        cell.completedCalories = (cell.completedCalories / mDuration).toLong()
        val averageDuration = cell.completedDuration / mDuration
        // A small nonzero average is raised to 1 so it does not show as 0. Otherwise the average
        // is truncated: 3 minutes over 7 days is 0.43 and becomes 1, while 20 over 7 is 2.86 and
        // becomes 2.
        cell.completedDuration = if (averageDuration > 0.0 && averageDuration < 1.0) {
            1
        } else {
            averageDuration.toLong()
        }

        // postValue can be called off the main thread. If several values are posted before
        // dispatch, only the last one is delivered.
        mWorkoutCell.postValue(Event(cell))
    }

    internal fun computeNutritionData(wrap: NutritionAggregateWrap, target: NutritionTargetWrap) {
        val cell = StatsNutritionCell()

        val indexPair = dayIndices

        val selectedTargets =  target.map
        val filteredMap = selectedTargets.filter { (key, _) ->
            val keyParts = key.split("_")
            val dayIndex = keyParts.getOrNull(1)?.toIntOrNull()
            indexPair?.contains(dayIndex) ?: false
        }

        filteredMap.forEach {
            val entry = it.value
            // A day counts as a goal row only when all four macros are nonzero. Every kept day
            // still adds to the sums below, so a partial day raises the sums without raising the
            // divisor.
            if (entry.calories != 0.0 && entry.fat != 0.0 && entry.carbs != 0.0 && entry.protein != 0.0) {
                cell.goalEntries = cell.goalEntries + 1
            }
            cell.caloriesGoal = cell.caloriesGoal + entry.calories
            cell.carbsGoal = cell.carbsGoal + entry.carbs
            cell.fatGoal = cell.fatGoal + entry.fat
            cell.proteinGoal = cell.proteinGoal + entry.protein
        }

        // Here the map key itself is the yyyyMMdd date checked against the range.
        wrap.map.keys.forEach {
            if (DateHelper.isDateBetween(it, mStartDate, mEndDate, "yyyyMMdd")) {
                val macros = wrap.map[it]
                cell.completedCalories = cell.completedCalories + (macros?.calories ?: 0.0)
                cell.completedProtein = cell.completedProtein + (macros?.protein ?: 0.0)
                cell.completedFat = cell.completedFat + (macros?.fat ?: 0.0)
                cell.completedCarbs = cell.completedCarbs + (macros?.carbs ?: 0.0)
            }
        }
        // Logged totals become per-day averages rounded to the nearest whole number. For example,
        // 13500 kcal over 7.0 days is 1928.57, stored as 1929.0.
        cell.completedCalories = (cell.completedCalories / mDuration).roundToInt().toDouble()
        cell.completedProtein = (cell.completedProtein / mDuration).roundToInt().toDouble()
        cell.completedCarbs = (cell.completedCarbs / mDuration).roundToInt().toDouble()
        cell.completedFat = (cell.completedFat / mDuration).roundToInt().toDouble()

        // With no full goal row the divisor is 1, so the goals stay as plain sums. Calorie goals
        // of 2000 and 2200 plus an all-zero day give 4200 / 2 = 2100.
        val rowCount = if (cell.goalEntries > 0) cell.goalEntries else 1
        cell.caloriesGoal = (cell.caloriesGoal / rowCount).roundToInt().toDouble()
        cell.proteinGoal = (cell.proteinGoal / rowCount).roundToInt().toDouble()
        cell.carbsGoal = (cell.carbsGoal / rowCount).roundToInt().toDouble()
        cell.fatGoal = (cell.fatGoal / rowCount).roundToInt().toDouble()
        mNutritionCell.postValue(Event(cell))
    }

    internal fun computeWaterData(wrap: WaterAggregateWrap, target: WaterTargetWrap) {
        val cell = StatsWaterCell()

        val indexPair = dayIndices
        val waterTargetMap = target.waterAggregate
        val filteredMap = waterTargetMap.filter {
            val keyParts = it.key.split("_")
            val dayIndex = keyParts.getOrNull(1)?.toIntOrNull()
            indexPair?.contains(dayIndex) ?: false
        }


        filteredMap.forEach {
            // Only days with a nonzero water target count toward the divisor, but all kept days
            // are summed.
            if (it.value.total != 0) {
                cell.goalEntries = cell.goalEntries + 1
            }
            cell.waterGoal = cell.waterGoal + it.value.total
        }

        wrap.waterAggregate.keys.forEach {
            if (DateHelper.isDateBetween(
                    it,
                    mStartDate,
                    mEndDate,
                    "yyyyMMdd"
                )
            ) {
                // The running sum is truncated to Int after every addition, so each entry loses
                // its fractional part. For example, 250.7 plus 100.6 gives 350 rather than 351.
                cell.completedWater =
                    (cell.completedWater.toDouble() + (wrap.waterAggregate[it]?.total
                        ?: 0.0)).toInt()
            }
        }

        // When no day has a nonzero target, the divisor is 1 and the goal stays as the plain sum.
        // The logged total is averaged over mDuration and truncated.
        val rowCount = if (cell.goalEntries > 0) cell.goalEntries else 1
        cell.waterGoal = cell.waterGoal / rowCount
        cell.completedWater = (cell.completedWater / mDuration).toInt()
        mWaterCell.postValue(Event(cell))
    }

    fun computeActivityData(wrap: ActivityAggregateWrap, target: ActivityTargetWrap) {
        // Starts with an empty model list. Only models that pass isValid are added below.
        val cell = StatsActivityCell(mutableListOf())

        val indexPair = dayIndices
        val targetMap = target.map
        val filteredMap = targetMap.filter {
            val keyParts = it.key.split("_")
            val dayIndex = keyParts.getOrNull(1)?.toIntOrNull()
            indexPair?.contains(dayIndex) ?: false
        }

        // For each of the five metrics, goalEntries counts kept days with a nonzero target for
        // that metric, while total sums every kept day.
        val mStatsStepsModel = StatsActivityModel(ActivityViewType.STEPS)
        filteredMap.values.forEach {
            if (it.steps != 0) mStatsStepsModel.goalEntries = mStatsStepsModel.goalEntries + 1
            mStatsStepsModel.total = mStatsStepsModel.total + it.steps
        }

        val mFlightsClimbedModel = StatsActivityModel(ActivityViewType.FLIGHTS_CLIMBED)
        filteredMap.values.forEach {
            if (it.flights != 0) mFlightsClimbedModel.goalEntries = mFlightsClimbedModel.goalEntries + 1
            mFlightsClimbedModel.total = mFlightsClimbedModel.total + it.flights
        }

        val mMoveMinutesModel = StatsActivityModel(ActivityViewType.MOVE_MINUTES)
        filteredMap.values.forEach {
            if (it.move_min != 0) mMoveMinutesModel.goalEntries = mMoveMinutesModel.goalEntries + 1
            mMoveMinutesModel.total = mMoveMinutesModel.total + it.move_min
        }

        val mDistanceTravelledModel = StatsActivityModel(ActivityViewType.DISTANCE_TRAVELLED)
        filteredMap.values.forEach {
            if (it.distance != 0.0) mDistanceTravelledModel.goalEntries =
                mDistanceTravelledModel.goalEntries + 1
            mDistanceTravelledModel.total = mDistanceTravelledModel.total + it.distance
        }

        val mEnergyBurnedModel = StatsActivityModel(ActivityViewType.ENERGY_BURNED)
        filteredMap.values.forEach {
            if (it.energy != 0) mEnergyBurnedModel.goalEntries = mEnergyBurnedModel.goalEntries + 1
            mEnergyBurnedModel.total = mEnergyBurnedModel.total + it.energy
        }

        // Logged values come from fields named differently from the target fields, such as
        // move_minutes against move_min and distance_travelled against distance.
        wrap.map.keys.forEach {
            if (DateHelper.isDateBetween(
                    it,
                    mStartDate,
                    mEndDate,
                    "yyyyMMdd"
                )
            ) {
                mStatsStepsModel.completed = mStatsStepsModel.completed + (wrap.map[it]?.steps ?: 0)
                mFlightsClimbedModel.completed =
                    mFlightsClimbedModel.completed + (wrap.map[it]?.flights ?: 0)
                mMoveMinutesModel.completed =
                    mMoveMinutesModel.completed + (wrap.map[it]?.move_minutes ?: 0)
                mDistanceTravelledModel.completed =
                    mDistanceTravelledModel.completed + (wrap.map[it]?.distance_travelled ?: 0.0)
                mEnergyBurnedModel.completed =
                    mEnergyBurnedModel.completed + (wrap.map[it]?.energy ?: 0)
            }
        }
        // Completed values are averaged over mDuration without any rounding, unlike the other
        // areas.
        mStatsStepsModel.completed = mStatsStepsModel.completed / mDuration
        mFlightsClimbedModel.completed = mFlightsClimbedModel.completed / mDuration
        mMoveMinutesModel.completed = mMoveMinutesModel.completed / mDuration
        mDistanceTravelledModel.completed = mDistanceTravelledModel.completed / mDuration
        mEnergyBurnedModel.completed = mEnergyBurnedModel.completed / mDuration

        // Each total becomes the average over days with a nonzero target, or the plain sum when
        // there are none. Step targets of 10000, 8000 and 0 give 18000 / 2 = 9000.
        mStatsStepsModel.total =
            mStatsStepsModel.total / if (mStatsStepsModel.goalEntries == 0) 1 else mStatsStepsModel.goalEntries
        mFlightsClimbedModel.total =
            mFlightsClimbedModel.total / if (mFlightsClimbedModel.goalEntries == 0) 1 else mFlightsClimbedModel.goalEntries
        mMoveMinutesModel.total =
            mMoveMinutesModel.total / if (mMoveMinutesModel.goalEntries == 0) 1 else mMoveMinutesModel.goalEntries
        mDistanceTravelledModel.total =
            mDistanceTravelledModel.total / if (mDistanceTravelledModel.goalEntries == 0) 1 else mDistanceTravelledModel.goalEntries
        mEnergyBurnedModel.total =
            mEnergyBurnedModel.total / if (mEnergyBurnedModel.goalEntries == 0) 1 else mEnergyBurnedModel.goalEntries


        // The order of these additions sets the display order: steps, energy, distance, then one
        // of move minutes or flights.
        if (isValid(mStatsStepsModel)) {
            cell.activityModels.add(mStatsStepsModel)
        }

        if (isValid(mEnergyBurnedModel)) {
            cell.activityModels.add(mEnergyBurnedModel)
        }

        if (isValid(mDistanceTravelledModel)) {
            cell.activityModels.add(mDistanceTravelledModel)
        }

        // Only one of move minutes and flights climbed can appear, chosen by
        // GoogleFitApi.checkGoogleFitStatus(app).
        if (GoogleFitApi.checkGoogleFitStatus(app)) {
            if (isValid(mMoveMinutesModel)) {
                cell.activityModels.add(mMoveMinutesModel)
            }
        } else {
            if (isValid(mFlightsClimbedModel)) {
                cell.activityModels.add(mFlightsClimbedModel)
            }
        }

        mActivityCell.postValue(Event(cell))
    }

    /**
     * Builds fresh empty cells on each read, one per known view type, in layout order. Nothing
     * computed above is used here.
     */
    val statsCells: List<Cell>
        get() {
            val tempList: MutableList<Cell> = mutableListOf()

            // Types other than the four listed are skipped, so the result can be shorter than the
            // ordering list.
            layoutOrderingList.forEach {
                when (it) {
                    HomeViewType.WORKOUT -> {
                        tempList.add(StatsWorkoutCell())
                    }

                    HomeViewType.WATER -> {
                        tempList.add((StatsWaterCell()))
                    }

                    HomeViewType.ACTIVITY -> {
                        tempList.add(StatsActivityCell(mutableListOf()))
                    }

                    HomeViewType.NUTRITION -> {
                        tempList.add(StatsNutritionCell())
                    }

                    else -> {

                    }
                }
            }
            return tempList
        }

    // Plan day numbers (1-based) covered by the selected date range, or null without an active plan
    private val dayIndices: IntRange?
        get() {
            var indexPair: IntRange? = null
            PlanRepository.activePlanWrap?.plan?.startDate?.let { startDate ->
                val startDateIndex = DateHelper.getDaysDifference(mStartDate, startDate, "yyyyMMdd")
                val endDateIndex = DateHelper.getDaysDifference(mEndDate, startDate, "yyyyMMdd")
                // Adding 1 to both differences turns offset 0 into day 1. For example, differences
                // of 0 and 6 give the range 1..7, and IntRange.contains includes both ends.
                indexPair = IntRange(startDateIndex + 1, endDateIndex + 1)
            }

            return indexPair
        }
}
