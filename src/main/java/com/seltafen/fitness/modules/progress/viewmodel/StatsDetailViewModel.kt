/*
 * Builds the detail screen for one stats card: a list of per-day log rows, graph entries paired
 * with a goal, a list of tab type codes, and a summary header. setValues must run first; it stores
 * the range and the selected cell, counts the days and loads the default type, and changeLogType
 * reloads for a chosen tab. Each load posts a header built from totals already held on the cell.
 * It then attaches the matching repository aggregate stream to a mediator. Each time that stream
 * emits successfully, a compute function walks every day of the range, sums that day's records for
 * the metric, and posts the log rows and the graph pair. The integer type codes 1–13 choose the
 * metric in every step.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.progress.ProgressUtils
import com.seltafen.fitness.modules.progress.cell.StatsActivityCell
import com.seltafen.fitness.modules.progress.cell.StatsActivityModel
import com.seltafen.fitness.modules.progress.cell.StatsNutritionCell
import com.seltafen.fitness.modules.progress.cell.StatsWaterCell
import com.seltafen.fitness.modules.progress.cell.StatsWorkoutCell
import com.seltafen.fitness.modules.progress.cell.isValid
import com.seltafen.fitness.modules.progress.model.GraphEntryModel
import com.seltafen.fitness.modules.progress.model.GraphHeaderModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.CalendarExtension.addField
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.stringifyToThousands
import com.seltafen.fitness.support.extension.toDecimalOrIntString
import com.seltafen.fitness.support.extension.toDoubleOrInt
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.data.ActivityViewType
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.components.ActivityAggregateWrap
import com.seltafen.repository.components.NutritionAggregateWrap
import com.seltafen.repository.components.WaterAggregateWrap
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.fitbit.FitBitApiManager
import java.math.RoundingMode
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.roundToInt
import kotlin.text.toIntOrNull
import kotlin.text.replace

/**
 * Log type codes that serve both as tab ids and as metric selectors: 1–3 are workout, 4–7
 * nutrition, 8 water and 9–13 activity. The when blocks below match on the literal numbers, so
 * each value here must stay equal to the number used there.
 */
const val WORKOUT_LOG = 1
const val WORKOUT_DURATION_LOG = 2
const val WORKOUT_CALORIES_LOG = 3
const val NUTRITION_CALORIES_LOG = 4
const val NUTRITION_PROTEIN_LOG = 5
const val NUTRITION_FAT_LOG = 6
const val NUTRITION_CARB_LOG = 7
const val WATER_LOG = 8
const val ACTIVITY_STEPS_LOG = 9
const val ACTIVITY_FLIGHT_LOG = 10
const val ACTIVITY_MOVE_MINUTE_LOG = 11
const val ACTIVITY_DISTANCE_LOG = 12
const val ACTIVITY_ENERGY_LOG = 13

class StatsDetailViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Number of days in the selected range, counting both ends. Each compute function loops from 1
     * to its integer value, so a value of 0 posts empty lists.
     */
    var mDuration: Double = 0.0
    var mStartDate: String? = null
    var mEndDate: String? = null
    /**
     * Last type picked through changeLogType. It stays null after setValues, and loadData then
     * falls back to the default type for the cell.
     */
    var mLogType: Int? = null
    var mPageTitle: String? = null
    /**
     * Decides which family of type codes applies. loadGraphHeaderData hard-casts it, so it must be
     * the cell kind that matches the type being loaded.
     */
    var mSelectedCell: Cell? = null

    /**
     * Mediators that keep the repository streams subscribed. Nothing in this class sets a value on
     * them. Their addSource callbacks run only while the mediator has an active observer, so the
     * screen must observe the mediator for its cell before log and graph data can appear.
     */
    val mWorkoutCell = MediatorLiveData<Event<Boolean>>()
    val mNutritionCell = MediatorLiveData<Event<Boolean>>()
    val mWaterCell = MediatorLiveData<Event<Boolean>>()
    val mActivityCell = MediatorLiveData<Event<Boolean>>()

    /**
     * Outputs to the screen: log rows as pairs of date text and value text, graph entries paired
     * with a goal, tab type codes, and the header model.
     */
    val mLogList = MutableLiveData<Event<List<Pair<String, String>>>>()
    val mGraphModel = MutableLiveData<Event<Pair<List<GraphEntryModel>, Int>>>()
    val mTabList = MutableLiveData<Event<List<Int>>>()
    val mGraphHeader = MutableLiveData<Event<GraphHeaderModel>>()

    /**
     * Aggregate streams from AggregateRepository, taken once per view model and attached to a
     * mediator again on each load.
     */
    val workoutLiveData =
        AggregateRepository.observeWorkout() as LiveData<Resource<WorkoutAggregateWrap>>
    val nutritionLiveData =
        AggregateRepository.observeNutrition() as LiveData<Resource<NutritionAggregateWrap>>
    val waterLiveData =
        AggregateRepository.observeWater() as LiveData<Resource<WaterAggregateWrap>>
    val activityLiveData =
        AggregateRepository.observeActivity() as LiveData<Resource<ActivityAggregateWrap>>

    /**
     * Entry point. Every compute step reads mStartDate, mDuration and mSelectedCell, which are set
     * here, so changeLogType depends on this call running first.
     */
    fun setValues(pageTitle: String, cell: Cell, startDate: String, endDate: String) {
        mPageTitle = pageTitle
        mSelectedCell = cell
        mStartDate = startDate
        mEndDate = endDate

        // The +1 counts the start day as well as the end day: if the helper gives a difference of
        // 6, mDuration is 7 and seven days are walked.
        mDuration =
            (DateHelper.getDaysDifference(endDate, startDate, "yyyyMMdd") + 1).toDouble()

        // The first load also posts the tab list and uses the default type for the cell.
        loadData(isInitial = true)
    }

    /**
     * Reloads for the tab the user picked. Tabs are not posted again because isInitial stays
     * false.
     */
    fun changeLogType(type: Int) {
        this.mLogType = type
        loadData(mLogType)
    }

    private fun loadData(type: Int? = null, isInitial: Boolean = false) {
        // Empties the log first, so rows of the previous type do not stay on screen while the new
        // aggregate is computed.
        mLogList.postValue(Event(ArrayList<Pair<String, String>>()))
        when (val workout = mSelectedCell) {
            is StatsWorkoutCell -> {
                // Workout tabs are count, duration and calories, and type 1 is the default.
                if (isInitial)
                    postTabs(listOf(1, 2, 3))
                loadGraphHeaderData(type ?: 1)
                loadWorkoutData(type ?: 1)
            }
            is StatsNutritionCell -> {
                // Nutrition tabs are calories, protein, fat and carbs, and calories (4) is the
                // default.
                if (isInitial)
                    postTabs(listOf(4, 5, 6, 7))
                loadGraphHeaderData(type ?: 4)
                loadNutritionData(type ?: 4)
            }
            is StatsWaterCell -> {
                if (isInitial)
                    postTabs(listOf(8))
                loadGraphHeaderData(type ?: 8)
                loadWaterData(type ?: 8)
            }
            is StatsActivityCell -> {
                // The Google Fit connection state decides the code for the last activity tab: 11
                // (move minutes) when connected, otherwise 10 (flights).
                val isConnected = GoogleFitApi.checkGoogleFitStatus(app)
                FitBitApiManager.isAuthorized()
                val defaultType = if (isConnected) 11 else 10
                when {
                    isInitial -> {
                        // Tabs are added in the order steps (9), energy (13), distance (12), then
                        // the last slot. Each tab is added only when its entry exists and isValid
                        // returns true, so an activity cell with no valid entries posts an empty
                        // tab list.
                        val list = kotlin.collections.ArrayList<Int>()

                        val steps =
                            workout.activityModels.firstOrNull { it.type == ActivityViewType.STEPS }
                        val calories =
                            workout.activityModels.firstOrNull { it.type == ActivityViewType.ENERGY_BURNED }
                        val flights =
                            workout.activityModels.firstOrNull { it.type == ActivityViewType.DISTANCE_TRAVELLED }
                        var floors =
                            workout.activityModels.firstOrNull { it.type == ActivityViewType.FLIGHTS_CLIMBED }

                        // Without flights climbed, the move minutes entry takes its tab
                        if (floors == null) {
                            floors =
                                workout.activityModels.firstOrNull { it.type == ActivityViewType.MOVE_MINUTES }
                        }

                        if (steps?.isValid() == true) {
                            list.add(9)
                        }
                        if (calories?.isValid() == true) {
                            list.add(13)
                        }
                        if (flights?.isValid() == true) {
                            list.add(12)
                        }
                        // The code added for this slot is defaultType, which comes from the
                        // connection state above.
                        if (floors?.isValid() == true) {
                            list.add(defaultType)
                        }
                        postTabs(list)
                    }
                }

                // When no type was chosen, activity loads steps (9).
                loadGraphHeaderData(type ?: 9)
                loadActivityCell(type ?: 9)
            }
        }
    }

    /**
     * Builds the summary header for one type from totals already stored on mSelectedCell, not from
     * the repository streams, so it is posted at once. Each branch hard-casts the cell to the
     * family of its type; a type from another family throws ClassCastException. An unknown type
     * posts a header of empty strings. The third argument is the compliance text, and it is null
     * whenever the computed value is not positive.
     */
    private fun loadGraphHeaderData(type: Int) {
        lateinit var graphHeaderModel :GraphHeaderModel
        when (type) {
            1 -> {
                val selectedCell = (mSelectedCell as StatsWorkoutCell)

                // Percentage of the goal completed, or -1.0 as the no-goal marker; for example, 3
                // of 4 workouts gives 75.0. The value then goes through checkMaxCompliance, and
                // the result is shown only when it is above 0.
                var goal :Double= if(selectedCell.workoutGoal > 0 )
                    selectedCell.completedWorkout.toDouble().div(selectedCell.workoutGoal).times(100) else -1.0

                    val compliance =
                        ProgressUtils.checkMaxCompliance(goal)

                // With a goal the text reads completed-by-goal; without one it shows only the
                // completed count.
                graphHeaderModel = GraphHeaderModel(
                    if (selectedCell.workoutGoal > 0 )
                        app.getString(
                            R.string.value_by_value,
                            ProgressUtils.checkZeroProgress(selectedCell.completedWorkout.toString()),
                            selectedCell.workoutGoal.toString()
                        )
                    else
                        ProgressUtils.checkZeroProgress(selectedCell.completedWorkout.toString()),
                    app.getString(R.string.total_completed),
                    if (compliance> 0.0)  app.getString(R.string.percentage,ProgressUtils.checkZeroProgress(compliance)) else null,
                    app.getString(R.string.compliance)
                )
            }
            2 -> {
                // Duration has no compliance. completedDuration is truncated to an Int before
                // formatting, and every "00" in the resulting text becomes "0".
                val workoutCell = (mSelectedCell as StatsWorkoutCell)
                graphHeaderModel = GraphHeaderModel(
                    ProgressUtils.getTimeString(
                        workoutCell.completedDuration.toInt()
                    ).replace("00", "0"),
                    app.getString(R.string.daily_avg),
                    null,
                    null
                )
            }
            3 -> {
                val workoutCell = (mSelectedCell as StatsWorkoutCell)
                // With a calorie goal the text shows completed against goal. Without a goal, a
                // completed total that truncates to 0 shows the summary dash.
                graphHeaderModel = GraphHeaderModel(
                    if (workoutCell.caloriesGoal > 0)
                        app.getString(
                            R.string.nutrition_avg_cals ,
                            ProgressUtils.checkZeroProgress(workoutCell.completedCalories.toInt().format()),
                            workoutCell.caloriesGoal.toInt().format()
                        )
                    else{
                        if(workoutCell.completedCalories.toInt() == 0)
                            app.getString(R.string.summary_dash)
                        else app.getString(
                            R.string.nutrition_avg_cals_no_goal,
                            ProgressUtils.checkZeroProgress(workoutCell.completedCalories.toInt().format())

                        )
                        },
                    app.getString(R.string.daily_avg),
                    null,
                    null
                )
            }
            4 -> {
                val nutritionCell = (mSelectedCell as StatsNutritionCell)
                // Percentage of the calorie goal, or 0.0 with no goal; for example, 1800 of 2000
                // gives 90.0. That value goes through parabolicCompliance and is rounded before
                // display. Nutrition types use parabolicCompliance in place of checkMaxCompliance.
                var value = if(nutritionCell.caloriesGoal > 0) nutritionCell.completedCalories.div(
                    nutritionCell.caloriesGoal
                ).times(100) else 0.0
                graphHeaderModel = GraphHeaderModel(
                    if(nutritionCell.caloriesGoal > 0)
                        app.getString(
                        R.string.nutrition_avg_cals,
                        ProgressUtils.checkZeroProgress(nutritionCell.completedCalories.roundToInt().format()) ,
                        nutritionCell.caloriesGoal.roundToInt().format()
                    )
                    else{
                        // The dash test truncates while the displayed value rounds, so a completed
                        // value of 0.6 shows the dash rather than 1.
                        if(nutritionCell.completedCalories.toInt() == 0)
                            app.getString(R.string.summary_dash)
                        else app.getString(
                            R.string.nutrition_avg_cals_no_goal,
                            ProgressUtils.checkZeroProgress(nutritionCell.completedCalories.roundToInt().format())

                        )
                        },
                    app.getString(R.string.daily_avg),
                    if(value > 0 ) app.getString(R.string.percentage,ProgressUtils.parabolicCompliance(value).roundToInt().toString()) else null,
                    app.getString(R.string.compliance)
                )
            }
            5 -> {
                val nutritionCell = (mSelectedCell as StatsNutritionCell)
                // Protein (5), fat (6) and carbs (7) follow the calorie branch but use the gram
                // value strings nutrition_value and nutrition_value_no_goal.
                val valuepro  = if(nutritionCell.proteinGoal > 0) nutritionCell.completedProtein.div(
                    nutritionCell.proteinGoal
                ).times(100) else 0.0
                graphHeaderModel = GraphHeaderModel(
                    if(nutritionCell.proteinGoal > 0)
                         app.getString(
                        R.string.nutrition_value,
                        ProgressUtils.checkZeroProgress(nutritionCell.completedProtein.roundToInt().format()),
                        nutritionCell.proteinGoal.roundToInt().format()
                    )
                    else{
                        if(nutritionCell.completedProtein.toInt() == 0)
                            app.getString(R.string.summary_dash)
                        else app.getString(
                            R.string.nutrition_value_no_goal,
                            ProgressUtils.checkZeroProgress(nutritionCell.completedProtein.roundToInt().format())

                        )
                        },
                    app.getString(R.string.daily_avg),
                    if(valuepro> 0 ) app.getString(R.string.percentage,ProgressUtils.parabolicCompliance(valuepro).roundToInt().toString()) else null,
                    app.getString(R.string.compliance)
                )
            }
            6 -> {
                val nutritionCell = (mSelectedCell as StatsNutritionCell)

                val valuefat  = if(nutritionCell.fatGoal > 0) nutritionCell.completedFat.div(
                    nutritionCell.fatGoal
                ).times(100) else 0.0

                graphHeaderModel = GraphHeaderModel(
                    if(nutritionCell.fatGoal > 0)
                    app.getString(
                        R.string.nutrition_value,
                        ProgressUtils.checkZeroProgress(nutritionCell.completedFat.roundToInt().format()),
                        nutritionCell.fatGoal.roundToInt().format()
                    )
                    else {
                        if (nutritionCell.completedFat.toInt() == 0)
                            app.getString(R.string.summary_dash)

                        else app.getString(
                            R.string.nutrition_value_no_goal,
                            ProgressUtils.checkZeroProgress(nutritionCell.completedFat.roundToInt().format())

                        )

                    },

                    app.getString(R.string.daily_avg),
                    if(valuefat > 0 ) app.getString(R.string.percentage,ProgressUtils.parabolicCompliance(valuefat).roundToInt().toString()) else null,
                    app.getString(R.string.compliance)
                )
            }
            7 -> {
                val nutritionCell = (mSelectedCell as StatsNutritionCell)
                val valuecarb  = if(nutritionCell.carbsGoal > 0) nutritionCell.completedCarbs.div(
                    nutritionCell.carbsGoal
                ).times(100) else 0.0
                graphHeaderModel = GraphHeaderModel(
                    if(nutritionCell.carbsGoal > 0)
                    app.getString(
                        R.string.nutrition_value,
                        ProgressUtils.checkZeroProgress(nutritionCell.completedCarbs.roundToInt().format())
                        ,
                        nutritionCell.carbsGoal.roundToInt().format()
                    )
                    else{
                        if(nutritionCell.completedCarbs.toInt() == 0) app.getString(R.string.summary_dash)
                        else app.getString(
                            R.string.nutrition_value_no_goal,
                            ProgressUtils.checkZeroProgress(nutritionCell.completedCarbs.roundToInt().format())

                        )

                    },
                    app.getString(R.string.daily_avg),
                    if(valuecarb> 0 ) app.getString(R.string.percentage,ProgressUtils.parabolicCompliance(valuecarb).roundToInt().toString()) else null,
                    app.getString(R.string.compliance)
                )
            }
            8 -> {
                val waterCell = (mSelectedCell as StatsWaterCell)
               // Water follows the workout pattern: percentage of goal or -1.0, then
               // checkMaxCompliance. Completed and goal both go through localUnit("water"), so
               // they are shown in the same unit as the unit name passed last.
               val goal :Double = if(waterCell.waterGoal > 0 ) waterCell.completedWater.toDouble().div(waterCell.waterGoal).times(100) else -1.0
                val compliance =   ProgressUtils.checkMaxCompliance(goal)


                graphHeaderModel = GraphHeaderModel(
                    if(waterCell.waterGoal > 0)
                        app.getString(
                        R.string.water_avg,
                        ProgressUtils.checkZeroProgress(waterCell.completedWater.toDouble().localUnit("water").format()),
                        waterCell.waterGoal.toDouble().localUnit("water").format(),
                        "water".localUnit()
                    ) else {
                        if(waterCell.completedWater.toInt() == 0) app.getString(R.string.summary_dash)
                        else app.getString(
                        R.string.water_avg_no_goal,
                        ProgressUtils.checkZeroProgress(waterCell.completedWater.toDouble().localUnit("water").format()),
                        "water".localUnit()
                    ) },
                    app.getString(R.string.daily_avg),
                    if(compliance> 0) app.getString(R.string.percentage,ProgressUtils.checkZeroProgress(compliance)) else null,
                    app.getString(R.string.compliance)
                )
            }
            9 -> {
                val activityCell = (mSelectedCell as StatsActivityCell)
                // If the cell has no steps entry, a new StatsActivityModel for STEPS is used, so
                // the branch never dereferences null.
                val stepsModel =
                    activityCell.activityModels.firstOrNull { it.type == ActivityViewType.STEPS }
                        ?: StatsActivityModel(ActivityViewType.STEPS)

                // For example, 7500 of 10000 steps gives 75.0, and no step goal gives -1.0.
                val goal : Double =   if(stepsModel.total>0.0) stepsModel.completed.div(stepsModel.total).times(100.0) else -1.0



                val compliance = ProgressUtils.checkMaxCompliance(goal)

                // With a goal, the goal is formatted with stringifyToThousands. Without one,
                // formatActivityReadable formats the count and a trailing space is added.
                graphHeaderModel = GraphHeaderModel(
                    //Steps
                    if(stepsModel.total > 0.0)
                        app.getString(
                        R.string.value_by_value,
                        ProgressUtils.checkZeroProgress(stepsModel.completed.roundToInt().format()),
                        stepsModel.total.roundToInt().stringifyToThousands()
                    ) else ProgressUtils.checkZeroProgress(NumberFormatter.formatActivityReadable(stepsModel.completed.toLong()))+" ",
                    app.getString(R.string.daily_avg),
                    if(compliance> 0.0 ) app.getString(R.string.percentage,ProgressUtils.checkZeroProgress(compliance)) else null,
                    app.getString(R.string.compliance)
                )
            }
            10 -> {
                val activityCell = (mSelectedCell as StatsActivityCell)
                val flightsModel = activityCell.activityModels.firstOrNull { it.type == ActivityViewType.FLIGHTS_CLIMBED }
                    ?: StatsActivityModel(
                        ActivityViewType.FLIGHTS_CLIMBED
                    )
                // Flights use the same percentage rule as steps. With no goal, the text is the
                // rounded completed count followed by a space.
                val goal = if(flightsModel.total>0.0) flightsModel.completed.div(flightsModel.total).times(100.0) else -1.0

                val compliance  = ProgressUtils.checkMaxCompliance(goal)
                graphHeaderModel = GraphHeaderModel(
                    if(flightsModel.total>0.0) app.getString(
                        R.string.value_by_value,
                        ProgressUtils.checkZeroProgress(flightsModel.completed.roundToInt().format()),
                        flightsModel.total.roundToInt().stringifyToThousands()
                    ) else ProgressUtils.checkZeroProgress(flightsModel.completed.roundToInt().format())+" ",

                    app.getString(R.string.daily_avg),
                    if(compliance> 0.0 ) app.getString(R.string.percentage,ProgressUtils.checkZeroProgress(compliance)) else null,
                    app.getString(R.string.compliance)
                )
            }
            11 -> {
                val activityCell = (mSelectedCell as StatsActivityCell)
                val moveTimeModel =
                    activityCell.activityModels.firstOrNull { it.type == ActivityViewType.MOVE_MINUTES }
                        ?: StatsActivityModel(
                            ActivityViewType.MOVE_MINUTES
                        )
                val goal = if(moveTimeModel.total>0.0) moveTimeModel.completed.div(moveTimeModel.total).times(100.0) else -1.0

                val compliance =  ProgressUtils.checkMaxCompliance(goal)
                // Move minutes put the completed value in front of the activity_daily_average
                // string built from the raw total, instead of using value_by_value.
                graphHeaderModel = GraphHeaderModel(
                    if(moveTimeModel.total>0.0) ProgressUtils.checkZeroProgress(moveTimeModel.completed.roundToInt().format())+" "+app.getString(
                        R.string.activity_daily_average, moveTimeModel.total.toString(), "") else
                        ProgressUtils.checkZeroProgress(moveTimeModel.completed.roundToInt().format())+" ",
                    app.getString(R.string.daily_avg),
                    if(compliance >0.0) app.getString(R.string.percentage,ProgressUtils.checkZeroProgress(compliance)) else null,
                    app.getString(R.string.compliance)
                )
            }
            12 -> {
                val activityCell = (mSelectedCell as StatsActivityCell)
                val distanceModel =
                    activityCell.activityModels.firstOrNull { it.type == ActivityViewType.DISTANCE_TRAVELLED }
                        ?: StatsActivityModel(
                            ActivityViewType.DISTANCE_TRAVELLED
                        )

                // Compliance uses the raw totals. The text converts completed and goal through
                // localUnit("distance"), formats completed to one digit with HALF_UP, and adds the
                // distance unit name.
                val goal= if(distanceModel.total > 0.0) distanceModel.completed.div(distanceModel.total).times(100.0) else -1.0
                val compliance = ProgressUtils.checkMaxCompliance(goal)

                graphHeaderModel = GraphHeaderModel(
                    if(distanceModel.total > 0.0) app.getString(
                        R.string.value_by_value,
                        ProgressUtils.checkZeroProgress(distanceModel.completed.localUnit("distance").format(1, RoundingMode.HALF_UP)),
                        distanceModel.total.localUnit("distance").toDecimalOrIntString()+" "+ "distance".localUnit()
                    ) else ProgressUtils.checkZeroProgress(distanceModel.completed.localUnit("distance").toDecimalOrIntString()) +" "+"distance".localUnit(),
                    app.getString(R.string.daily_avg),
                    if(compliance > 0.0) app.getString(R.string.percentage,ProgressUtils.checkZeroProgress(compliance)) else null,
                    app.getString(R.string.compliance)
                )
            }
            13 -> {
                val activityCell = (mSelectedCell as StatsActivityCell)

                val caloriesModel =
                    activityCell.activityModels.firstOrNull { it.type == ActivityViewType.ENERGY_BURNED }
                        ?: StatsActivityModel(
                            ActivityViewType.ENERGY_BURNED
                        )
                val goal = if(caloriesModel.total>0.0) caloriesModel.completed.div(caloriesModel.total).times(100.0) else -1.0

                val compliance = ProgressUtils.checkMaxCompliance(goal)

                graphHeaderModel = GraphHeaderModel(
                    //CALORIES
                    if(caloriesModel.total > 0.0) app.getString(
                        R.string.value_by_value,
                        ProgressUtils.checkZeroProgress(caloriesModel.completed.roundToInt().format()),
                        caloriesModel.total.roundToInt().stringifyToThousands()
                    ) else {

                        // Without a goal, energy always uses the no-goal calories string, even
                        // when completed is 0; this branch has no dash case.
                        app.getString(
                            R.string.nutrition_avg_cals_no_goal,
                            ProgressUtils.checkZeroProgress(caloriesModel.completed.roundToInt().format())

                        )
                         },
                    app.getString(R.string.daily_avg),
                    if(compliance > 0.0) app.getString(R.string.percentage,ProgressUtils.checkZeroProgress(compliance)) else null,
                    app.getString(R.string.compliance)
                )
            }
            else -> {
                // An unknown type still posts a header, so observers always get a value for each
                // load.
                graphHeaderModel = GraphHeaderModel("", "", "", "")
            }
        }
        mGraphHeader.postValue(Event(graphHeaderModel))
    }

    private fun postTabs(tabs: List<Int>) {
        mTabList.postValue(Event(tabs))
    }

    /**
     * Attaches the workout stream for the given type. Only successful resources that carry data
     * are computed; other states are dropped.
     */
    private fun loadWorkoutData(type: Int) {
        // Removing the source first lets the same stream be added again with a callback that
        // captures the new type; MediatorLiveData rejects adding a source already attached with a
        // different observer. Once the mediator is active, a stream that already holds a value
        // delivers it again, so switching tabs recomputes from the current aggregate.
        mWorkoutCell.removeSource(workoutLiveData)
        mWorkoutCell.addSource(workoutLiveData) { resource ->
            if (resource.isSuccessful()) {
                resource.data()?.let {
                    computeWorkoutData(it, type)
                }
            }
        }
    }

    /**
     * Walks each day of the range and counts or sums that day's completed workouts. Every day gets
     * a graph entry, but only days with a non-zero value get a log row.
     */
    private fun computeWorkoutData(workoutAggregate: WorkoutAggregateWrap, type: Int) {
        val displayValues = ArrayList<Pair<String, String>>()
        val graphValues = ArrayList<GraphEntryModel>()

        // The day is rebuilt from mStartDate on each pass. Results are inserted at index 0, so
        // both lists come out newest first; for a three-day range the order ends as day 3, day 2,
        // day 1.
        for (i in 1..mDuration.toInt()) {
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = DateHelper.parse("yyyyMMdd", mStartDate)
            calendar.addField(Calendar.DAY_OF_YEAR, i - 1)
            val currentDate = DateHelper.parseDate(calendar.time, "yyyyMMdd")
            // Completed workouts of the day, dated by start time or else end time
            val workoutList = workoutAggregate.map
                .filterValues {
                    // Days are compared as yyyyMMdd integers, and only workouts with is_complete
                    // set to true count.
                    DateHelper.parseDate((it.startTime ?: it.endTime)?.toDate(), "yyyyMMdd")
                        ?.toInt() == currentDate?.toInt() && it.is_complete == true
                }.values

            val value = when (type) {
                // Type 1 counts the workouts, 2 sums durations and 3 sums calories, with missing
                // values counted as 0.
                1 -> workoutList.sumBy { 1 }
                2 -> workoutList.sumBy { it.duration ?: 0 }
                3 -> workoutList.sumBy { it.cals ?: 0 }
                else -> 0
            }
            if (value != 0)
                displayValues.add(
                    0, Pair(
                        DateHelper.formatDate(
                            "yyyyMMdd",
                            "dd MMM yyyy",
                            currentDate.toString()
                        ) ?: ""
                        , value.toDouble().getUnitValueByType(type)
                    )
                )
            // Days with a value of 0 still get a graph point, so the axis covers the whole range.
            graphValues.add(
                0,
                GraphEntryModel(currentDate.toString(), value.toDouble().convertValueByType(type))
            )
        }

        mLogList.postValue(Event(displayValues))
        // The goal paired with the graph comes from getGoalByType; for workout types it is 0.
        mGraphModel.postValue(Event((graphValues to type.getGoalByType())))
    }

    private fun loadNutritionData(type: Int) {
        mNutritionCell.removeSource(nutritionLiveData)
        mNutritionCell.addSource(nutritionLiveData) { resource ->
            if (resource.isSuccessful()) {
                resource.data()?.let {
                    computeNutritionData(it, type)
                }
            }
        }
    }

    /**
     * Uses the same day walk as computeWorkoutData, but nutrition records are keyed by a day
     * string. A key that fails toIntOrNull never equals a parsed day.
     */
    private fun computeNutritionData(nutrition: NutritionAggregateWrap, type: Int) {
        val displayValues = ArrayList<Pair<String, String>>()
        val graphValues = ArrayList<GraphEntryModel>()

        for (i in 1..mDuration.toInt()) {
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = DateHelper.parse("yyyyMMdd", mStartDate)
            calendar.addField(Calendar.DAY_OF_YEAR, i - 1)

            val currentDate = DateHelper.parseDate(calendar.time, "yyyyMMdd")

            val macrosMap = nutrition.map.filterKeys { it?.toIntOrNull() == currentDate?.toInt() }
            // All records for the day are summed for the single field chosen by type; any other
            // type adds 0.
            val sum = macrosMap.values.sumByDouble {
                when (type) {
                    4 -> it.calories
                    5 -> it.protein
                    6 -> it.fat
                    7 -> it.carbs
                    else -> 0.0
                }
            }


            if (sum != 0.0) {
                displayValues.add(
                    0, Pair(
                        DateHelper.formatDate(
                            "yyyyMMdd",
                            "dd MMM yyyy",
                            currentDate.toString()
                        ) ?: ""
                        , sum.getUnitValueByType(type)
                    )
                )
            }
            graphValues.add(
                0, GraphEntryModel(currentDate.toString(), sum.convertValueByType(type))
            )
        }

        mLogList.postValue(Event(displayValues))
        mGraphModel.postValue(Event((graphValues to type.getGoalByType())))
    }

    private fun loadWaterData(type: Int) {
        mWaterCell.removeSource(waterLiveData)
        mWaterCell.addSource(waterLiveData) { resource ->
            if (resource.isSuccessful()) {
                resource.data()?.let {
                    computeWaterData(it, type)
                }
            }
        }
    }

    /**
     * Sums the totals of every water record keyed to each day, counting null records as 0, and
     * fills the lists newest first.
     */
    private fun computeWaterData(nutrition: WaterAggregateWrap, type: Int) {
        val displayValues = ArrayList<Pair<String, String>>()
        val graphValues = ArrayList<GraphEntryModel>()

        for (i in 1..mDuration.toInt()) {
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = DateHelper.parse("yyyyMMdd", mStartDate)
            calendar.addField(Calendar.DAY_OF_YEAR, i - 1)

            val currentDate = DateHelper.parseDate(calendar.time, "yyyyMMdd")

            val waterMap =
                nutrition.waterAggregate.filterKeys { it?.toIntOrNull() == currentDate?.toInt() }
            val sum = waterMap.values.sumByDouble {
                it?.total ?: 0.0
            }

            if (sum != 0.0) {
                displayValues.add(
                    0, Pair(
                        DateHelper.formatDate(
                            "yyyyMMdd",
                            "dd MMM yyyy",
                            currentDate.toString()
                        ) ?: ""
                        , sum.getUnitValueByType(type)
                    )
                )
            }
            graphValues.add(
                0, GraphEntryModel(currentDate.toString(), sum.convertValueByType(type))
            )
        }

        mLogList.postValue(Event(displayValues))
        mGraphModel.postValue(Event((graphValues to type.getGoalByType())))
    }

    private fun loadActivityCell(type: Int) {
        mActivityCell.removeSource(activityLiveData)
        mActivityCell.addSource(activityLiveData) { resource ->
            if (resource.isSuccessful()) {
                resource.data()?.let {
                    computeActivityData(it, type)
                }
            }
        }
    }

    /**
     * Uses the same day walk for activity records keyed by day string. The type chooses steps,
     * flights, move minutes, distance or energy.
     */
    private fun computeActivityData(activity: ActivityAggregateWrap, type: Int) {
        val displayValues = ArrayList<Pair<String, String>>()
        val graphValues = ArrayList<GraphEntryModel>()

        for (i in 1..mDuration.toInt()) {
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = DateHelper.parse("yyyyMMdd", mStartDate)
            calendar.addField(Calendar.DAY_OF_YEAR, i - 1)

            val currentDate = DateHelper.parseDate(calendar.time, "yyyyMMdd")

            val activityMap =
                activity.map.filterKeys { it?.toIntOrNull() == currentDate?.toInt() }
            // distance_travelled is already a Double; the other fields are converted, and missing
            // fields add 0.
            val sum = activityMap.values.sumByDouble {
                when (type) {
                    9 -> it.steps?.toDouble() ?: 0.0
                    10 -> it.flights?.toDouble() ?: 0.0
                    11 -> it.move_minutes?.toDouble() ?: 0.0
                    12 -> it.distance_travelled ?: 0.0
                    13 -> it.energy?.toDouble() ?: 0.0
                    else -> 0.0
                }
            }

            // The sum is formatted to one decimal and parsed back, so a sum such as 0.04 that
            // formats to 0.0 gets a graph point but no log row.
            if (sum.format(1).localeDouble() != 0.0) {
                displayValues.add(
                    0, Pair(
                        DateHelper.formatDate(
                            "yyyyMMdd",
                            "dd MMM yyyy",
                            currentDate.toString()
                        ) ?: ""
                        , sum.getUnitValueByType(type)
                    )
                )
            }
            graphValues.add(
                0, GraphEntryModel(currentDate.toString(), sum.convertValueByType(type))
            )
        }

        mLogList.postValue(Event(displayValues))
        mGraphModel.postValue(Event((graphValues to type.getGoalByType())))
    }

    /**
     * Text for the value in a log row. Types 1 and 9 show plain integers, calorie types add
     * stats_calories_unit, macros add the gram unit, and water and distance are converted through
     * localUnit before the unit name is added. Any other type gives an empty string.
     */
    private fun Double.getUnitValueByType(type: Int): String = when (type) {
        //Workout
        1 -> this.roundToInt().toString()
        2 -> {
            // Positive durations go through getTimeString; 0 or less shows 0 followed by the min
            // string.
            if (this > 0) ProgressUtils.getTimeString(
                this.roundToInt()
            ) else "0" + " " + app.getString(R.string.min) + " "
        }
        3 -> this.roundToInt().format() + " " + app.getString(R.string.stats_calories_unit)
        //Nutrition
        4 -> this.roundToInt().format() + " " + app.getString(R.string.stats_calories_unit)
        5 -> this.roundToInt().format() + " " + app.getString(R.string.stats_gram_unit)
        6 -> this.roundToInt().format() + " " + app.getString(R.string.stats_gram_unit)
        7 -> this.roundToInt().format() + " " + app.getString(R.string.stats_gram_unit)
        //Water
        8 -> this.localUnit("water").format() + " " + "water".localUnit()
        //Activity
        9 -> this.roundToInt().format()
        10 -> this.toDoubleOrInt()
        // Move minutes are multiplied by 60 and truncated before getTimeString; for example, 1.5
        // becomes 90.
        11 -> ProgressUtils.getTimeString((this * 60).toInt())
        // Distance is converted, formatted to one decimal, parsed back and then passed through
        // toDecimalOrIntString before the unit name is added.
        12 -> this.localUnit("distance").format(1).localeDouble().toDecimalOrIntString() + " " + "distance".localUnit()
        13 -> this.roundToInt().format() + " " + app.getString(R.string.stats_calories_unit)
        else -> ""
    }

    /**
     * Goal line for the graph, in the same units as the graph values: water and distance go
     * through localUnit just as they do in convertValueByType. Types 1–3, any unknown type, and a
     * missing cell or entry all give 0.
     */
    private fun Int.getGoalByType(): Int {
        return when (this) {
            //Nutrition
            4 -> (mSelectedCell as? StatsNutritionCell)?.caloriesGoal?.toInt() ?: 0
            5 -> (mSelectedCell as? StatsNutritionCell)?.proteinGoal?.toInt() ?: 0
            6 -> (mSelectedCell as? StatsNutritionCell)?.fatGoal?.toInt() ?: 0
            7 -> (mSelectedCell as? StatsNutritionCell)?.carbsGoal?.toInt() ?: 0
            8 -> (mSelectedCell as? StatsWaterCell)?.waterGoal?.toDouble()?.localUnit("water")?.toInt()
            //Activity
            9 -> (mSelectedCell as? StatsActivityCell)?.activityModels?.firstOrNull { it.type == ActivityViewType.STEPS }?.total?.toInt()
            10 -> (mSelectedCell as? StatsActivityCell)?.activityModels?.firstOrNull { it.type == ActivityViewType.FLIGHTS_CLIMBED }?.total?.toInt()
            11 -> (mSelectedCell as? StatsActivityCell)?.activityModels?.firstOrNull { it.type == ActivityViewType.MOVE_MINUTES }?.total?.toInt()
            12 -> (mSelectedCell as? StatsActivityCell)?.activityModels?.firstOrNull { it.type == ActivityViewType.DISTANCE_TRAVELLED }?.total?.localUnit("distance")?.toInt()
            13 -> (mSelectedCell as? StatsActivityCell)?.activityModels?.firstOrNull { it.type == ActivityViewType.ENERGY_BURNED }?.total?.toInt()

            else -> 0
        } ?: 0
    }

    /**
     * Graph values per type. Type 2 is divided by 60 (90 becomes 1.5), water and distance are
     * converted by localUnit, and nutrition values are rounded to whole numbers (52.6 becomes
     * 53.0). Every other type passes through unchanged.
     */
    private fun Double.convertValueByType(type: Int) = when (type) {
        //Workout
        2 -> this.div(60)
        8 -> this.localUnit("water")
        12 -> this.localUnit("distance")
        4,5,6,7 -> this.roundToInt().toDouble()
        else -> this
    }

}
