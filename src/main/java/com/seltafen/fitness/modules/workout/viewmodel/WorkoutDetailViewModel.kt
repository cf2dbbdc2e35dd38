/*
 * Builds the cell lists for a workout or cardio detail screen and handles the screen's side
 * actions: logging reps, favorites, and pulling calories and heart rate from Fitbit or Google Fit.
 * setUp resolves the day key and calls fetchDayWise, which attaches the day-wise progress LiveData
 * to _workoutLiveData; each emission, or a workout loaded through DayWiseObserver, goes through
 * populateWorkout, which registers one exercise source per new ref path and raises sourceCount.
 * prepareList rebuilds exerciseDetailList, exerciseAssignedList and exerciseUserRepsList only when
 * the filled response-map slots plus the loaded exercise models reach sourceCount, then posts the
 * list for the selected tab. The fitness-tracker paths write their values into
 * WorkoutDayWiseRepository.localCopy and report through mFitnessTrackerData.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.workout.cell.workoutDetail.CardioCardDetailCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.CardioCardFooterCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.CardioCardHeaderCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.CardioHeaderCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutBannerCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardExerciseCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardFooterCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardHeaderCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardSeperatorCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailExerciseSeparatorCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailHeaderCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutStatsCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutUserRepCell
import com.seltafen.fitness.modules.workout.utils.CardioType
import com.seltafen.fitness.modules.workout.utils.ExerciseRepetitionsType
import com.seltafen.fitness.modules.workout.utils.RestAfter
import com.seltafen.fitness.modules.workout.utils.WorkoutDataSource
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.roundTo
import com.seltafen.fitness.support.extension.roundToDecimalForth
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.support.utils.TimeUnits
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.extension.convertISODate
import com.seltafen.fitness.ui.extension.toRequiredUnit
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.components.BaseAggregateWrap
import com.seltafen.repository.components.BaseAppInfoWrap
import com.seltafen.repository.components.FavoriteInfoWrap
import com.seltafen.repository.components.deepCopy
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.components.WorkoutWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.core.WorkoutProgressDayWiseRepository
import com.seltafen.repository.core.WorkoutRepository
import com.seltafen.repository.data.Exercise
import com.seltafen.repository.data.ExerciseModel
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.FitBitInfo
import com.seltafen.repository.data.SetWorkoutLog
import com.seltafen.repository.data.findLiveClass
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutFitnessData
import com.seltafen.repository.data.hasEmptyValue
import com.seltafen.repository.data.duration
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.data.WorkoutType
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.model.fitbit.FitBitActivityLogResponse
import com.seltafen.repository.model.fitbit.FitBitRefreshUserTokenRequest
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.util.UnitUtils
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.Field
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.HashMap

const val REPS_KEY = "reps"

const val WEIGHT_KEY = "weight"

const val SEC_KEY = "sec"

const val VALUE_KEY = "value"

/**
 * The response map, the exercise map and the three cell lists are shared between prepareList and
 * the tab request methods. The request methods read exerciseDetailList as prepareList last left
 * it, so they are only meaningful after at least one qualifying prepareList run.
 */
class WorkoutDetailViewModel(val app: Application, private val appPreference: AppPreference) :
    BaseScopeViewModel(app) {

    //LiveData
    // LiveData for Workout Detail
    val dayMediatorLiveData: MediatorLiveData<WorkoutDayWiseWrap> = MediatorLiveData()
    /**
     * The mediator that every data source is attached to and that receives the posted cell lists.
     * setUp treats a null value here as meaning that no list has been posted yet.
     */
    internal val _workoutLiveData: MediatorLiveData<DataState<List<Cell>>> by lazy(WorkoutLiveDataFactory)
    val workoutLiveData: LiveData<DataState<List<Cell>>> by lazy { _workoutLiveData }

    private val _workoutDetailsLiveData: MediatorLiveData<DataState<List<Cell>>> by lazy(WorkoutDetailsLiveDataFactory)
    val workoutDetailsLiveData: LiveData<DataState<List<Cell>>> by lazy { _workoutDetailsLiveData }
    internal val _workoutAssignedLiveData: MediatorLiveData<DataState<List<Cell>>> by lazy(WorkoutAssignedLiveDataFactory)
    val workoutAssignedLiveData: LiveData<DataState<List<Cell>>> by lazy { _workoutAssignedLiveData }
    private val _workoutUserRepsLiveData: MediatorLiveData<DataState<List<Cell>>> by lazy(WorkoutUserRepsLiveDataFactory)
    val workoutUserRepsLiveData: LiveData<DataState<List<Cell>>> by lazy { _workoutUserRepsLiveData }
    val isWorkoutStatsEditComplete: MutableLiveData<Boolean> = MutableLiveData(false)

    //data
    private val workoutUnitsToResponseMap: MutableMap<WorkoutDataSource, Any?> by lazy(WorkoutDetailResponseMapFactory)
    /**
     * Maps an exercise ref path to its model. A null value is a placeholder for a ref whose source
     * is registered but whose model has not been stored yet, and it keeps populateWorkout from
     * registering that ref twice.
     */
    internal val exerciseRefToExerciseMap: MutableMap<String, ExerciseModel?> by lazy(WorkoutDetailExerciseMapFactory)
    /**
     * Cells for the default tab. After prepareList it holds the header and stats cells and then a
     * copy of exerciseAssignedList, and the tab methods take their first three cells from here.
     */
    private val exerciseDetailList: MutableList<Cell> by lazy(WorkoutDetailExerciseDetailListFactory)
    private val exerciseAssignedList: MutableList<Cell> by lazy(WorkoutDetailExerciseAssignedListFactory)
    /**
     * Cells for the reps-and-weights tab. prepareList derives shouldShowUserRepsTab from whether
     * this list ends up empty.
     */
    private val exerciseUserRepsList: MutableList<Cell> by lazy(WorkoutDetailExerciseUserRepsListFactory)
    /**
     * Number of sources prepareList waits for. It starts at the two response-map slots and only
     * grows, by one per exercise ref that populateWorkout registers.
     */
    private var sourceCount = 2
    /**
     * Tab to post after a rebuild: 0 is the full detail list, 1 is the exercise list
     * (requestExerciseList) and 2 is the reps-and-weights list (requestRepAndWeightList).
     */
    private var selectedTab: Int = 0
    /**
     * Used as the first part of the `dayId:workoutId` aggregate key and of the day-wise document
     * id. updateDayId may replace it with selectedDate.
     */
    var dayId: String? = ""
    var workoutId: String? = ""
    /**
     * Copied onto the workout by getWorkout and by DayWiseObserver each time a workout passes
     * through them.
     */
    var source: String = "schedule"

    var workoutName: String? = null
    var cardioType: String? = null
    var currentProgressPercentage = 0.0
    /**
     * Starting at -1 while totalExercisesCount starts at 0 keeps isWorkoutCompleted false until a
     * prepare method has set both values.
     */
    var exerciseCompleted = -1
    var totalExercisesCount: Int = 0
    /**
     * Written by prepareList on the non-cardio path and copied into the first WorkoutStatsCell as
     * its showTabs flag.
     */
    var shouldShowUserRepsTab = true
    val shouldRecord: Boolean
    var selectedDate: String? = null
    var workoutData: Workout? = null

    /**
     * A single observer instance is kept so that adding the same workout LiveData to the mediator
     * again reuses the same observer. MediatorLiveData.addSource throws when one source is added
     * with a different observer.
     */
    private val dayWiseObserver = DayWiseObserver()


    /**
     * shouldRecord is fixed at construction: true when the trainer's app config has scRecord set,
     * or when the preference store reports a trainer owner.
     */
    init {
        val trainer = TrainerRepository.getTrainer()?.trainer

        shouldRecord = trainer?.appConfig?.scRecord == true || appPreference.isTrainerOwner()
    }

    /**
     * Compares completed exercises with the total from the last prepareList. For cardio that total
     * is the sum that getCardioTotalExercises returns, so the completed count is compared against
     * that sum.
     */
    fun isWorkoutCompleted(): Boolean = totalExercisesCount == exerciseCompleted

    /**
     * True as soon as one exercise is logged. With the starting value of -1 and with 0 it is
     * false.
     */
    fun isWorkoutInProgress(): Boolean = exerciseCompleted > 0

    /**
     * Entry point for the screen. It can be called repeatedly, and each call re-keys the day-wise
     * lookup from the current dayId, workoutId and selectedDate.
     */
    fun setUp(workoutData: Workout?, isCardio: Boolean, selectedDate: String?) {

        this.selectedDate = selectedDate
        this.workoutData = workoutData
        // Must run before fetchDayWise, because the day-wise document id built there starts with
        // dayId.
        updateDayId()
        "Updated DayId: $dayId WorkoutData: $workoutData".dump()
        // The caches are cleared only on the first setUp, before any list has been posted or any
        // exercise source registered. On later calls the exercise map and its registered sources
        // are kept. This stops sourceCount, which is never reset, from drifting away from the
        // number of entries.
        if (_workoutLiveData.value == null && sourceCount == 2) {
            workoutUnitsToResponseMap.clear()
            exerciseRefToExerciseMap.clear()
        }
        // Always re-attaches the day-wise source, even when the caches above were kept from an
        // earlier call.
        fetchDayWise(isCardio)
    }

    /**
     * Decides which day key to use. An 8-character dayId and a dayId with an aggregate entry under
     * `dayId:workoutId` are both kept. Otherwise dayId becomes selectedDate. All three values must
     * be non-null, or nothing changes.
     */
    private fun updateDayId() {
        "updateDayId: dayId::: $dayId selectedDate::: $selectedDate".dump()

        if (dayId != null && selectedDate != null && workoutId != null) {
            // an 8-character dayId is already a date key
            if (dayId?.length == 8) return

            // Case if complete day wise doc present in aggregate
            val key = "$dayId:$workoutId"
            // The aggregate is read from the repository's current LiveData value, not observed, so
            // an aggregate that has not loaded yet looks the same as a missing entry and leads to
            // the selectedDate fallback.
            val aggregateEntry = workoutAggregateWrap()?.map?.get(key)
            if (aggregateEntry != null) {
                "updateDayId Has entry in aggregate with key $key".dump()
                return
            }

            // Reached only when dayId is not 8 characters long and the aggregate has no entry for
            // it. This includes the initial empty dayId.
            dayId = selectedDate

        }

    }

    /**
     * Returns the workout aggregate only when the repository's current value exists and reports
     * success. The payload is cast to WorkoutAggregateWrap, and a not-yet-loaded or failed value
     * gives null.
     */
    private fun workoutAggregateWrap(): WorkoutAggregateWrap? {
        val data = AggregateRepository.observeWorkout().value
        return if (data != null && data.isSuccessful()) data.data() as WorkoutAggregateWrap?
        else null

    }

    /**
     * Exposes the same repository LiveData that workoutAggregateWrap reads, so the screen can
     * observe it rather than sample it.
     */
    fun workoutAggregateObserver(): LiveData<Resource<BaseAggregateWrap>> {
        return AggregateRepository.observeWorkout()
    }

    /**
     * Subscribes _workoutLiveData to the day-wise progress document of the current day, workout
     * and plan.
     */
    private fun fetchDayWise(isCardio: Boolean) {
        val id = PlanRepository.getActivePlan()?.id ?: "free"
        // With no active plan the id falls back to "free", so the document id has the form
        // `<dayId>:<workoutId>:workout:free`.
        val workoutDayWiseId = "$dayId:$workoutId:workout:$id"
        val dayWiseLiveDat =
            WorkoutDayWiseRepository.getWorkoutDayWiseById(workoutDayWiseId)

        // If the repository returns the same LiveData instance as on an earlier call, calling
        // addSource with a new lambda would throw. Removing the source first lets the fresh lambda
        // be attached.
        _workoutLiveData.removeSource(dayWiseLiveDat)
        _workoutLiveData.addSource(dayWiseLiveDat) {
            val dayWise = if (it.isSuccessful()) {
                it.data()
            } else {
                null
            }
            // Stored even when the load failed. The stored null still fills the DAYWISE_PROGRESS
            // slot for prepareList, while getWorkOutWiseProgress returns null for it.
            workoutUnitsToResponseMap[WorkoutDataSource.DAYWISE_PROGRESS] = dayWise
            dayWise?.let {
                // The workout snapshot held in the day-wise document replaces any workoutData
                // passed to setUp.
                workoutData = it.dayWise.meta
            }
            if (workoutData != null) {
                // Populating registers exercise sources and fills the WORKOUT slot, which
                // prepareList needs before it can qualify.
                populateWorkout(workoutData!!)
            } else {

                // With no workout yet, the workout document is loaded by id and DayWiseObserver
                // populates it when it arrives.
                workoutId?.let { id ->
                    WorkoutRepository.getById(id)?.let { liveData ->
                        _workoutLiveData.addSource(liveData, dayWiseObserver)
                    }
                }
            }
            // Also runs when no workout is known yet. The WORKOUT slot is then empty, so
            // readySourceCount is below sourceCount and nothing is posted.
            prepareList(isCardio)

        }

    }

    /**
     * Fills the WORKOUT slot and makes sure every exercise ref in every group has one registered
     * source before the list is rebuilt.
     */
    private fun populateWorkout(workout: Workout) {
        workoutUnitsToResponseMap[WorkoutDataSource.WORKOUT] = workout
        //process exercise
        workout.WOGroups?.forEach { workoutGroup ->
            workoutGroup.exercises?.forEach {
                it.refPath?.let { path ->
                    if (!exerciseRefToExerciseMap.containsKey(path)) {
                        // The null placeholder marks the ref as requested. It makes the
                        // containsKey check skip the ref on later calls and keeps it out of the
                        // ready count until a model is stored.
                        exerciseRefToExerciseMap[path] = null
                        ExerciseRepository.get(path).let { liveData ->
                            _workoutLiveData.addSource(
                                liveData,
                                WorkoutExerciseFetchObserver(path, this, workout)
                            )
                            // Each new ref raises the ready target by one. A workout whose groups
                            // hold 3 distinct refs moves sourceCount from 2 to 5, even if a ref
                            // appears in several groups.
                            sourceCount++
                        }
                    }
                }
            }
        }
        // The cardio choice comes from the workout's own type here, not from the isCardio flag
        // given to setUp.
        prepareList(workout.type == WorkoutType.CARDIO.value)
    }

    /**
     * Public so that callers can trigger a rebuild, but it does nothing until the ready count
     * matches sourceCount.
     */
    fun prepareList(isCardio: Boolean) {
        // An entry in workoutUnitsToResponseMap counts toward readySourceCount even when its value
        // is null. So a failed day-wise load still fills the DAYWISE_PROGRESS slot.
        val readySourceCount =
            workoutUnitsToResponseMap.size + exerciseRefToExerciseMap.filterValues { it != null }.size
        "prepareList s=$readySourceCount sourceCount=$sourceCount".dump()
        // Lists are rebuilt only once every expected source has reported. sourceCount starts at 2
        // (the DAYWISE_PROGRESS and WORKOUT map entries) and grows by one for each exercise ref
        // registered in populateWorkout. Exercise entries count only once their value is non-null.
        // Example: a workout with 3 distinct exercise refs needs readySourceCount == 5 before
        // anything is posted.
        if (readySourceCount == sourceCount) {
            "prepareList qualified".dump()

            // The prepare methods only append, so the lists are emptied first. Otherwise each
            // qualifying call would duplicate every cell.
            exerciseDetailList.clear()
            exerciseAssignedList.clear()
            exerciseUserRepsList.clear()

            // For cardio the total is a duration sum from getCardioTotalExercises. For other
            // workouts it is sets times exercises, or a video duration for single-video workouts.
            totalExercisesCount = if (isCardio) {
                prepareCardioList()
                getCardioTotalExercises()
            } else {
                prepareWorkoutList()
                prepareWorkoutListForUserReps()
                // The detail tab shows the header cells followed by the assigned exercise cells,
                // so the copy is made after both lists are built.
                exerciseDetailList.addAll(exerciseAssignedList)
                shouldShowUserRepsTab = exerciseUserRepsList.isNotEmpty()
                // Only the first stats cell receives the flag. Cardio lists never reach this
                // branch, so their stats cell keeps the value it was created with.
                exerciseDetailList.filterIsInstance<WorkoutStatsCell>().getOrNull(0)
                    ?.showTabs = shouldShowUserRepsTab
                // For a single-video workout the total is time-based. A null totalDuration gives
                // 0, a totalDuration of 0 falls back to duration (or 0), and any other value is
                // used as it is. For example, totalDuration 0 with duration 20 gives 20.
                if (getWorkout().isSingleVideo == true) {
                    when (val sTime = getWorkout().totalDuration) {
                        null -> {
                            0
                        }
                        0 -> {
                            getWorkout().duration ?: 0
                        }
                        else -> {
                            sTime
                        }
                    }
                } else {
                    getWorkoutTotalExercises()
                }
            }
            // Without a stats cell the tabs are not offered, so the detail list is posted whatever
            // tab was selected before.
            if (exerciseDetailList.filterIsInstance<WorkoutStatsCell>().getOrNull(0) == null) {
                selectedTab = 0
            }
            // Re-applies the last chosen tab after a rebuild. Tabs 1 and 2 are only reachable when
            // a stats cell exists, and then the first three detail cells are header, stats and
            // separator.
            when (selectedTab) {
                1 -> {
                    requestExerciseList()
                }
                2 -> {
                    requestRepAndWeightList()
                }
                else -> {
                    // postValue is used because the rebuild can be triggered from source callbacks
                    // or other callers. The posted list is the live exerciseDetailList object,
                    // which the next rebuild clears and refills.
                    _workoutLiveData.postValue(com.seltafen.fitness.support.model.DataState.Success(exerciseDetailList))
                }
            }
        }
    }

    /**
     * Selects tab 1 and posts the leading three detail cells followed by the assigned exercise
     * cells. The selection is remembered so that later rebuilds stay on this tab.
     */
    fun requestExerciseList() {
        selectedTab = 1
        // The copy is made with toMutableList so that adding the tab's cells does not change
        // exerciseDetailList itself.
        val listTillWorkoutHeader = exerciseDetailList.subList(0, 3).toMutableList()
        listTillWorkoutHeader.addAll(exerciseAssignedList)
        _workoutLiveData.postValue(com.seltafen.fitness.support.model.DataState.Success(listTillWorkoutHeader))
    }

    /**
     * Selects tab 2 and posts the leading three detail cells followed by the user reps cells built
     * by prepareWorkoutListForUserReps.
     */
    fun requestRepAndWeightList() {
        selectedTab = 2
        val listTillWorkoutHeader = exerciseDetailList.subList(0, 3).toMutableList()
        listTillWorkoutHeader.addAll(exerciseUserRepsList)
        _workoutLiveData.postValue(com.seltafen.fitness.support.model.DataState.Success(listTillWorkoutHeader))
    }

    /**
     * Builds the cardio detail cells: a header with progress, optional stats, a separator, and
     * then the HIIT or LISS rows.
     */
    private fun prepareCardioList() {
        val cardioWorkout = getWorkout()

        val wrap = workoutAggregateWrap()

        // Progress is used only when the aggregate holds an entry for `dayId:workoutId`. Without
        // it the cardio screen shows zero progress, even if a day-wise document was loaded.
        val workoutDayWiseWrap =
            if (wrap != null && wrap.map["$dayId:$workoutId"] != null) {
                getWorkOutWiseProgress()
            } else {
                null
            }


        exerciseCompleted = workoutDayWiseWrap?.dayWise?.completed ?: 0

        // Completed times 100 divided by the exercise count, for example 3 of 4 gives 75.0. With
        // no progress both defaults apply, so 0 / 1 gives 0.0.
        currentProgressPercentage =
            (((workoutDayWiseWrap?.dayWise?.completed ?: 0) * 100).toDouble() /
                    (workoutDayWiseWrap?.dayWise?.exCount ?: 1))


        workoutName = cardioWorkout.nameLocalized
        //create card header cell
        exerciseDetailList.add(
            CardioHeaderCell(
                cardioWorkout.descLocalized,
                cardioWorkout.nameLocalized,
                currentProgressPercentage
            )
        )

        // Must be assigned before the HIIT rows are built below, because getCardioTotalExercises
        // chooses its formula from this field.
        this.cardioType = cardioWorkout.subType

        // The stats cell appears only once every cardio exercise is completed. It is built with
        // the last argument false, whereas the regular workout path passes true.
        if (workoutDayWiseWrap?.dayWise != null &&
            exerciseCompleted == workoutDayWiseWrap.dayWise.exCount
        ) {
            val dayWise = workoutDayWiseWrap.dayWise

            exerciseDetailList.add(
                WorkoutStatsCell(
                    dayWise.start_time,
                    dayWise.duration,
                    dayWise.cals,
                    dayWise.avg_hr,
                    dayWise.min_hr,
                    dayWise.max_hr,
                    dayWise.notes,
                    dayWise.feedback,
                    false
                )
            )
            // The separator that follows the stats cell uses the 15 dimension resource. When no
            // stats cell is shown, the 30 resource is used instead.
            exerciseDetailList.add(
                WorkoutDetailCardSeperatorCell(
                    com.seltafen.fitness.ui.R.dimen.dimen_15
                )
            )
        } else {
            exerciseDetailList.add(
                WorkoutDetailCardSeperatorCell(
                    com.seltafen.fitness.ui.R.dimen.dimen_30
                )
            )
        }

        // A subtype that is neither HIIT nor LISS adds no rows after the header and separator.
        when (cardioWorkout.subType) {
            CardioType.HIIT.value -> createHiitExercisesList(cardioWorkout)
            CardioType.LISS.value -> createLissExercisesList(cardioWorkout)
        }
    }

    /*
     * create liss workout list
     * */
    private fun createLissExercisesList(cardioWorkout: Workout) {
        //Row 1 of Workout Cardio Detail
        exerciseDetailList.add(
            CardioCardHeaderCell(
                app.getString(com.seltafen.fitness.ui.R.string.duration)
            )
        )

        // Shows the workout's own duration with the minute unit. The second row below passes true
        // as its last argument.
        exerciseDetailList.add(
            CardioCardDetailCell(
                cardioWorkout.duration,
                TimeUnits.MIN.value,
                null,
                null,
                false
            )
        )
        exerciseDetailList.add(
            CardioCardFooterCell(
                app.getString(com.seltafen.fitness.ui.R.string.cardio_target_hr_title),
                false
            )
        )

        //Row 2 of Workout Cardio Detail
        exerciseDetailList.add(
            CardioCardDetailCell(
                null,
                null,
                cardioWorkout.targetHeartRate?.joinToString(prefix = "", separator = "  -  "),
                null,
                true
            )
        )

    }

    /*
     * Create HIIT workout list
     * */
    private fun createHiitExercisesList(cardioWorkout: Workout) {
        //Row 1 of Workout Cardio Detail
        exerciseDetailList.add(
            CardioCardHeaderCell(
                app.getString(com.seltafen.fitness.ui.R.string.duration)
            )
        )
        // The total is the warm-up, all rounds and the cool-down added together by
        // getCardioTotalExercises, shown with the minute unit.
        exerciseDetailList.add(CardioCardDetailCell(getCardioTotalExercises(), TimeUnits.MIN.value, null, null, false))
        exerciseDetailList.add(
            CardioCardFooterCell(
                app.getString(com.seltafen.fitness.ui.R.string.cardio_rounds_title),
                true
            )
        )

        //Row 2 of Workout Cardio Detail
        exerciseDetailList.add(
            CardioCardDetailCell(
                cardioWorkout.rounds?.roundTo(2)?.toInt(),
                null,
                null,
                null,
                false
            )
        )

        // A missing high-intensity phase still adds both cells, with a null title, duration and
        // heart rate.
        val highIntensity = cardioWorkout.highIntensity
        //add cardio card footer cell to exercises list
        exerciseDetailList.add(
            CardioCardFooterCell(
                highIntensity?.title,
                true
            )
        )
        //add card detail cell to exercises list
        exerciseDetailList.add(
            CardioCardDetailCell(
                highIntensity?.duration(),
                TimeUnits.SEC.value,
                highIntensity?.targetHeartRate?.joinToString(
                    prefix = "",
                    separator = "  -  "
                ),
                app.getString(com.seltafen.fitness.ui.R.string.cardio_heart_rate_suffix),
                false
            )
        )

        //add cardio card footer cell to exercises list
        val steadyState = cardioWorkout.steadyState
        // The steady-state footer passes false and its detail cell passes true as their last
        // arguments, which is the reverse of the high-intensity pair above.
        exerciseDetailList.add(
            CardioCardFooterCell(steadyState?.title, false)
        )


        //add card detail cell to exercises list
        exerciseDetailList.add(
            CardioCardDetailCell(
                steadyState?.duration(),
                TimeUnits.SEC.value,
                steadyState?.targetHeartRate?.joinToString(
                    prefix = "",
                    separator = "  -  "
                ),
                app.getString(com.seltafen.fitness.ui.R.string.cardio_heart_rate_suffix),
                true
            )
        )
    }

    /**
     * Builds the regular workout's header, optional stats, banner and per-group exercise cards.
     * The header cells go into exerciseDetailList and the group cells go into
     * exerciseAssignedList.
     */
    private fun prepareWorkoutList() {
        val workoutData = getWorkout()
        val tageWrap = TagsRepository.getTagWrap(TAGS.TARGETAREAS.value)
        val targetAreas = mutableListOf<String>()
        val workoutDayWiseWrap = getWorkOutWiseProgress()
        exerciseCompleted = workoutDayWiseWrap?.dayWise?.completed ?: 0
        // Same ratio as the cardio path, but with the divisor kept at 1 or above, so an exCount of
        // 0 gives 0.0 rather than a division by zero.
        currentProgressPercentage =
            (((workoutDayWiseWrap?.dayWise?.completed ?: 0) * 100).toDouble() /
                    Math.max(1, (workoutDayWiseWrap?.dayWise?.exCount ?: 1)))

        // Each target-area key is translated through the target-area tag wrap. Keys with no value,
        // or a missing wrap, are left out of the header.
        workoutData.targetArea?.forEach {
            tageWrap?.valueOf(it)?.let { value ->
                targetAreas.add(value)
            }
        }

        workoutName = workoutData.nameLocalized
        //create header cell
        exerciseDetailList.add(
            WorkoutDetailHeaderCell(
                workoutData.descLocalized,
                workoutData.duration,
                workoutData.intensity,
                workoutData.nameLocalized,
                targetAreas,
                currentProgressPercentage,
                workoutId?.let { workoutId ->
                    TrainerRepository.getTrainer()?.trainer?.liveClassMap?.findLiveClass(
                        workoutId,
                        selectedDate
                    )
                }
            )
        )
        // The stats cell needs a loaded day-wise document whose completed count equals exCount.
        // Here progress comes from the response map, with no aggregate check as in the cardio
        // path.
        if (workoutDayWiseWrap?.dayWise != null &&
            exerciseCompleted == workoutDayWiseWrap.dayWise.exCount
        ) {
            val dayWise = workoutDayWiseWrap.dayWise

            exerciseDetailList.add(
                WorkoutStatsCell(
                    dayWise.start_time,
                    dayWise.duration,
                    dayWise.cals,
                    dayWise.avg_hr,
                    dayWise.min_hr,
                    dayWise.max_hr,
                    dayWise.notes,
                    dayWise.feedback,
                    true
                )
            )


            exerciseDetailList.add(
                WorkoutDetailCardSeperatorCell(
                    com.seltafen.fitness.ui.R.dimen.dimen_15
                )
            )
        } else {
            exerciseDetailList.add(
                WorkoutDetailCardSeperatorCell(
                    com.seltafen.fitness.ui.R.dimen.dimen_30
                )
            )
        }

        // The banner uses the thumbnail, or an empty string when there is none.
        if (workoutData.isSingleVideo == true) {
            exerciseDetailList.add(
                WorkoutBannerCell(
                    workoutData.thumbnail ?: ""
                )
            )
        }



        // Each group adds a card header, a separator, its exercises, optional rest rows and
        // footers.
        workoutData.WOGroups?.forEachIndexed { index, wOGroup ->
            //create card header to add to the exercises list
            exerciseAssignedList.add(
                WorkoutDetailCardHeaderCell(
                    wOGroup.sets ?: 0,
                    wOGroup.type,
                    wOGroup.duration
                )
            )

            // The separator carries the group's notes only when they are non-empty. The elvis
            // binds before the comparison, so null notes count as length 0.
            if (wOGroup.notes?.length ?: 0 > 0)
                exerciseAssignedList.add(
                    WorkoutDetailExerciseSeparatorCell(
                        notes = wOGroup.notes
                    )
                )
            else
                exerciseAssignedList.add(
                    WorkoutDetailExerciseSeparatorCell(
                        notes = null
                    )
                )
            //add exercise list
            prepareExercises(wOGroup)

            // The 30 separator goes between groups only, never after the last group.
            if (index != workoutData.WOGroups?.lastIndex)
                exerciseAssignedList.add(
                    WorkoutDetailCardSeperatorCell(
                        com.seltafen.fitness.ui.R.dimen.dimen_30
                    )
                )

        }
    }

    /**
     * Builds the reps-and-weights tab. It recomputes the progress fields exactly as
     * prepareWorkoutList does, so their values do not depend on which of the two runs last.
     */
    private fun prepareWorkoutListForUserReps() {
        val workoutData = getWorkout()
        val tageWrap = TagsRepository.getTagWrap(TAGS.TARGETAREAS.value)
        val targetAreas = mutableListOf<String>()
        val workoutDayWiseWrap = getWorkOutWiseProgress()
        exerciseCompleted = workoutDayWiseWrap?.dayWise?.completed ?: 0
        currentProgressPercentage =
            (((workoutDayWiseWrap?.dayWise?.completed ?: 0) * 100).toDouble() /
                    Math.max(1, (workoutDayWiseWrap?.dayWise?.exCount ?: 1)))

        workoutData.targetArea?.forEach {
            tageWrap?.valueOf(it)?.let { value ->
                targetAreas.add(value)
            }
        }

        workoutName = workoutData.nameLocalized

        // Groups whose exercise list is null or empty add nothing, so a workout with no exercises
        // in any group leaves the list empty and hides the tab.
        workoutData.WOGroups?.forEachIndexed { index, wOGroup ->
            wOGroup.exercises?.let { list ->
                if (list.isNotEmpty()) {
                    //create card header to add to the exercises list
                    exerciseUserRepsList.add(
                        WorkoutDetailCardHeaderCell(
                            wOGroup.sets ?: 0,
                            wOGroup.type,
                            wOGroup.duration
                        )
                    )

                    if (wOGroup.notes?.length ?: 0 > 0)
                        exerciseUserRepsList.add(
                            WorkoutDetailExerciseSeparatorCell(notes = null)
                        )
                    else
                        exerciseUserRepsList.add(
                            WorkoutDetailExerciseSeparatorCell(notes = null)
                        )
                    //add exercise list
                    prepareExercisesForUserReps(list, index, wOGroup)
                }

            }


        }
    }

    /**
     * Adds one exercise cell per exercise with a loaded model, followed by rest separators and
     * footers that depend on the group's restAfter mode.
     */
    private fun prepareExercises(group: WOGroup) {
        //add exercise list
        //not allow to add circuit if rest were 0 for all exercises
        //this variable would come into use when processing footer of circuit type list
        val restAfterCircuit = group.restAfterCircuitEnable == true && group.restAfterCircuit
            ?.filter { it > 0 }?.isNotEmpty() == true

        // Plural label for the whole group, chosen by the set count with 1 as the fallback.
        // Circuits use the rounds plural and other types use the sets plural.
        val sets = if (group.type == WorkoutSetType.CIRCUIT.value) {
            app.resources.getQuantityString(
                com.seltafen.fitness.ui.R.plurals.rounds,
                group.sets ?: 1
            )
        } else {
            app.resources.getQuantityString(
                com.seltafen.fitness.ui.R.plurals.sets,
                group.sets ?: 1
            )
        }

        // Singular form of the same label, used in the footer text after the last set or round.
        val set = if (group.type == WorkoutSetType.CIRCUIT.value) {
            app.resources.getQuantityString(com.seltafen.fitness.ui.R.plurals.rounds, 1)
        } else {
            app.resources.getQuantityString(com.seltafen.fitness.ui.R.plurals.sets, 1)
        }
        group.exercises?.forEachIndexed { exerciseIndex, exercise ->
            val exerciseData = getExercise(exercise.refPath)
            // An exercise with no model in the map adds no cells. Because the checks below compare
            // with the original list's lastIndex, an unloaded last exercise also adds no closing
            // rest row.
            exerciseData?.let {
                val repetition = getRepetition(exercise)
                val weight = getWeights(exercise)
                val side =
                    if (exercise.suffix == "none") "" else exercise.suffix ?: it.side
                exerciseAssignedList.add(
                    WorkoutDetailCardExerciseCell(
                        it.thumbnail,
                        it.getNameLocalized(),
                        exercise.ref_type ?: it.type,
                        repetition,
                        weight,
                        side,
                        exerciseRef = exercise.refPath!!
                    )
                )

                //adds rest row
                when (group.restAfter) {
                    RestAfter.SET.value -> {
                        //one time rest (after last exercise)
                        if (exerciseIndex == group.exercises?.lastIndex) {
                            // Rest values are joined with " - " and followed by the seconds
                            // string, so [30, 45] gives "30 - 45" plus that string. All-zero or
                            // missing rests show no footer.
                            if (group.rest?.filter { it > 0 }?.isNotEmpty() == true) {
                                exerciseAssignedList.add(WorkoutDetailExerciseSeparatorCell(notes = null))
                                exerciseAssignedList.add(
                                    WorkoutDetailCardFooterCell(
                                        "${group.rest
                                            ?.joinToString(
                                                prefix = "",
                                                separator = " - "
                                            )} ${app.getString(com.seltafen.fitness.ui.R.string.sec)}",
                                        restAfterCircuit,
                                        extendedText = if (restAfterCircuit) "${app.getString(com.seltafen.fitness.ui.R.string.inbetween)} $sets" else ""
                                    )
                                )
                            } else {
                                // bottom bar follows the rest after circuit
                                when (val e = exerciseAssignedList.last()) {
                                    is WorkoutDetailCardExerciseCell -> {
                                        e.showBottomBar =
                                            restAfterCircuit
                                    }
                                }
                            }
                        } else {
                            // Exercises before the last in SET mode are separated only, because
                            // the group's rest is shown once at the end.
                            exerciseAssignedList.add(
                                WorkoutDetailExerciseSeparatorCell(notes = null)
                            )
                        }
                    }
                    RestAfter.EXERCISE.value -> {
                        // The last exercise's own rest is shown as a closing footer. When a rest
                        // after the circuit exists, the footer's extended text says that this rest
                        // falls between rounds or sets.
                        if (exerciseIndex == group.exercises?.lastIndex) {
                            //for last exercise there would be an one time rest
                            if (exercise.rest?.filter { it > 0 }?.isNotEmpty() == true) {
                                exerciseAssignedList.add(WorkoutDetailExerciseSeparatorCell(notes = null))
                                exerciseAssignedList.add(
                                    WorkoutDetailCardFooterCell(
                                        "${exercise.rest
                                            ?.joinToString(
                                                prefix = "",
                                                separator = " - "
                                            )} ${app.getString(com.seltafen.fitness.ui.R.string.sec)}",
                                        restAfterCircuit,
                                        extendedText = if (restAfterCircuit) "${app.getString(com.seltafen.fitness.ui.R.string.inbetween)} $sets" else ""
                                    )
                                )
                            } else {
                                // bottom bar follows the rest after circuit
                                when (val e = exerciseAssignedList.last()) {
                                    is WorkoutDetailCardExerciseCell -> {
                                        e.showBottomBar =
                                            restAfterCircuit
                                    }
                                }
                            }
                        } else {
                            // For an exercise before the last, a positive rest becomes a footer
                            // passing true, and no positive rest gives a plain separator.
                            if (exercise.rest?.filter { it > 0 }?.isNotEmpty() == true) {
                                exerciseAssignedList.add(
                                    WorkoutDetailCardFooterCell(
                                        "${exercise.rest
                                            ?.joinToString(
                                                prefix = "",
                                                separator = " - "
                                            )} ${app.getString(com.seltafen.fitness.ui.R.string.sec)}",
                                        true

                                    )
                                )
                            } else {
                                exerciseAssignedList.add(WorkoutDetailExerciseSeparatorCell(notes = null))
                            }
                        }
                    }
                    else -> {
                        // In any other mode, no separator is added after the group's last
                        // exercise.
                        if (exerciseIndex != group.exercises?.lastIndex) {
                            exerciseAssignedList.add(WorkoutDetailExerciseSeparatorCell(notes = null))
                        }
                    }
                }

            }

        }


        //adds footer cell
        if (group.restAfterCircuitEnable == true) {
            val restAfterCircuit = group.restAfterCircuit?.filter { it > 0 }
            if (restAfterCircuit?.isNotEmpty() == true) {
                exerciseAssignedList.add(
                    WorkoutDetailCardFooterCell(
                        "${group.restAfterCircuit
                            ?.joinToString(prefix = "", separator = " - ")} ${app.getString(com.seltafen.fitness.ui.R.string.sec)}",
                        showBelowBar = false,
                        shrinkHeight = true,
                        extendedText = "after last $set"
                    )
                )
            }
        }
    }

    /**
     * Builds one WorkoutUserRepCell per exercise with a loaded model, together with the reps,
     * weights and durations already logged for that exercise in this group.
     */
    private fun prepareExercisesForUserReps(
        exercises: List<Exercise>?,
        groupIndex: Int,
        group: WOGroup
    ) {

        exercises?.forEachIndexed { exerciseIndex, exercise ->
            val exerciseData = getExercise(exercise.refPath)
            exerciseData?.let {
                val repetition = getRepetition(exercise)
                val weight = getWeights(exercise)
                val addedReps = mutableListOf<Int>()
                val addedWeights = mutableListOf<Double>()
                val addedDurations = mutableListOf<Int>()

                // Logs are keyed by the exercise ref path followed by ":group" and the group
                // index, so the same exercise in group 0 and in group 2 keeps separate logs.
                getWorkOutWiseProgress()?.let { progress ->
                    progress.dayWise?.log?.get(exercise.refPath + ":group$groupIndex")
                        ?.let { logEntry ->
                            when (logEntry) {
                                is List<*> -> {
                                    // Only list entries are read, and each element is treated as a
                                    // WorkoutLog. Any other kind of entry leaves the three lists
                                    // empty.
                                    val logs = logEntry as List<WorkoutLog>
                                    logs.forEach { workoutLog ->
                                        addedReps.add(workoutLog.value)
                                        // Weights are passed through localUnit with the "weight"
                                        // kind before display. getAddedRepsByUser returns them
                                        // unconverted.
                                        addedWeights.add(workoutLog.weight.localUnit("weight"))
                                        addedDurations.add(workoutLog.duration)
                                    }
                                }
                            }
                        }
                }

                // Unlike prepareExercises, the "none" check runs after the fallback, so a model
                // side of "none" is also hidden here.
                var side = exercise.suffix ?: it.side
                if (side == "none") side = ""
                exerciseUserRepsList.add(
                    WorkoutUserRepCell(
                        it.thumbnail,
                        it.getNameLocalized(),
                        exercise.ref_type ?: it.type,
                        repetition,
                        weight,
                        side,
                        exerciseRef = exercise.refPath!!,
                        repsList = addedReps,
                        weightList = addedWeights,
                        durationList = addedDurations,
                        groupIndex = groupIndex,
                        lastGroupIndex = exerciseIndex == exercises.lastIndex,
                        group = group
                    )
                )
                // The last exercise of a group is followed by a separator built with false as its
                // second argument. The others get the plain separator.
                if (exerciseIndex == exercises.lastIndex) exerciseUserRepsList.add(
                    WorkoutDetailExerciseSeparatorCell(null, false)
                ) else exerciseUserRepsList.add(WorkoutDetailExerciseSeparatorCell(notes = null))
            }
        }
    }

    /**
     * Does nothing when no progress is recorded. Otherwise it removes the aggregate entry for
     * `dayId:workoutId`, writes the whole aggregate back, and then deletes the loaded day-wise
     * document.
     */
    fun deleteDayWise() {
        if (currentProgressPercentage == 0.0) return
        val key = "$dayId:$workoutId"
        workoutAggregateWrap()?.let {
            // The aggregate object read from the repository's current value is changed in place
            // before it is overwritten.
            it.map.remove(key)
            AggregateRepository.overwrite(it)
        }
        val wrap = getWorkOutWiseProgress()

        wrap?.let {
            WorkoutDayWiseRepository.delete(it)

        }
    }

    /**
     * FIXED shows the first value, PERSET joins all values with ", ", and RANGE joins the first
     * two with " - ". For example, [8, 12] gives "8 - 12". Other types give null.
     */
    private fun getRepetition(exercise: Exercise): String? {
        return when {
            exercise.type == ExerciseRepetitionsType.FIXED.value -> {
                exercise.values?.get(0).toString()
            }
            exercise.type == ExerciseRepetitionsType.PERSET.value -> {
                exercise.values?.joinToString(", ")
            }
            exercise.type == ExerciseRepetitionsType.RANGE.value -> {
                exercise.values?.subList(0, 2)?.joinToString(" - ")
            }
            else -> null
        }
    }

    /**
     * Returns the stored day-wise wrap, or null when the slot is absent or holds null, such as
     * after a failed load.
     */
    fun getWorkOutWiseProgress(): WorkoutDayWiseWrap? {
        val wrap = workoutUnitsToResponseMap[WorkoutDataSource.DAYWISE_PROGRESS]
        return if (workoutUnitsToResponseMap.containsKey(WorkoutDataSource.DAYWISE_PROGRESS)
            && wrap != null
        ) {
            wrap as WorkoutDayWiseWrap
        } else {
            null
        }
    }

    /**
     * Resolves the workout in order: workoutData, then the WORKOUT slot, then an empty Workout.
     * The chosen object is changed in place: a missing id is set from workoutId and source is
     * always overwritten.
     */
    fun getWorkout(): Workout {
        val workout = workoutData
            ?: workoutUnitsToResponseMap[WorkoutDataSource.WORKOUT] as? Workout
            ?: Workout()
        if (workout.id.isNullOrEmpty()) workout.id = workoutId
        workout.source = source
        return workout
    }

    /**
     * Returns null both for unknown refs and for refs still waiting on their model.
     */
    private fun getExercise(exerciseRef: String?): ExerciseModel? {
        return exerciseRefToExerciseMap[exerciseRef]
    }

    /**
     * FIXED converts the first weight to the required weight unit, rounds it and formats it with
     * two decimals. PERSET and RANGE pass each weight through their formatter objects, and RANGE
     * uses only the first two weights.
     */
    private fun getWeights(exercise: Exercise): String? {
        return when {
            exercise.weight_type == ExerciseRepetitionsType.FIXED.value -> {
                exercise.weights?.get(0)?.toRequiredUnit(UnitUtils.UnitMap.WEIGHT)
                    ?.roundToDecimalForth()?.format(2)
            }
            exercise.weight_type == ExerciseRepetitionsType.PERSET.value -> {
                exercise.weights?.joinToString(", ", transform = PerSetWeightFormatter)
            }
            exercise.weight_type == ExerciseRepetitionsType.RANGE.value -> {
                exercise.weights?.subList(0, 2)
                    ?.joinToString(" - ", transform = RangeWeightFormatter)
            }
            else -> null
        }
    }

    /**
     * Sums sets times exercise count per group, with nulls counted as 0. Groups of 3×4 and 2×5
     * give 12 + 10 = 22.
     */
    fun getWorkoutTotalExercises(): Int {
        var total = 0
        val workoutGroup = getWorkout().WOGroups
        workoutGroup?.forEach {
            total += ((it.sets ?: 0) * (it.exercises?.size ?: 0))
        }
        return total
    }

    /**
     * HIIT gives warm-up plus rounds times (high intensity plus steady state) plus cool-down. For
     * example, 300 + 4×(30 + 60) + 120 = 780. LISS gives the workout duration, and any other
     * subtype or a null result gives 0.
     */
    private fun getCardioTotalExercises(): Int {
        val cardioWorkout = getWorkout()

        return when (cardioType) {
            CardioType.HIIT.value -> {
                val warmUpDuration = cardioWorkout.warmUp?.duration() ?: 0
                val rounds = cardioWorkout.rounds
                val roundsDuration = rounds?.let {
                    val highIntensityDuration = cardioWorkout.highIntensity?.duration() ?: 0
                    val steadyStateDuration = cardioWorkout.steadyState?.duration() ?: 0
                    it * (highIntensityDuration + steadyStateDuration)
                } ?: 0
                val coolDownDuration = cardioWorkout.coolDown?.duration() ?: 0

                warmUpDuration + roundsDuration + coolDownDuration
            }
            CardioType.LISS.value -> cardioWorkout.duration
            else -> null
        } ?: 0
    }

    fun removeWorkoutObserver() {


    }

    /**
     * With a loaded day-wise document, only this reference's entry is sent along with the document
     * id. Otherwise a new log keyed `dayId:workoutId` is created with this single entry and sent
     * with a null id.
     */
    fun saveUserRepsData(repsData: Any, reference: String) {


        if (getWorkOutWiseProgress() != null) {
            val map = hashMapOf<String, Any>(reference to repsData)
            WorkoutProgressDayWiseRepository.updateWorkoutLog(
                map,
                getWorkOutWiseProgress()?.id
            )
        } else {
            val log = SetWorkoutLog("$dayId:$workoutId", HashMap())
            log.log[reference] = repsData
            WorkoutProgressDayWiseRepository.updateWorkoutLog(log, null)
        }
    }

    /**
     * Returns the logged reps and weights as strings, in the same order, for one log key. It
     * returns null when no list entry exists or the list is empty.
     */
    fun getAddedRepsByUser(reference: String): Pair<List<*>, List<*>>? {
        val reps = mutableListOf<String>()
        val weight = mutableListOf<String>()
        getWorkOutWiseProgress()?.let { progress ->
            progress.dayWise?.log?.get(reference)?.let { logEntry ->
                when (logEntry) {
                    is List<*> -> {
                        val logs = logEntry as List<WorkoutLog>
                        logs.forEach { workoutLog ->
                            reps.add(workoutLog.value.toString())
                            weight.add(workoutLog.weight.toString())
                        }
                    }
                }
            }
        }
        return if (reps.isEmpty()) null else Pair(reps, weight)
    }

    /**
     * The access token from the current user's Fitbit info is sent in bearer form.
     */
    private fun getFitbitAccessToken(): String {
        val accessToken = UserRepository.getCurrentUser()?.user?.fitBitInfo?.accessToken
        return "Bearer $accessToken"
    }

    //Live data
    val mFitnessTrackerData = MutableLiveData<Resource<WorkoutFitnessData>>()

    /**
     * Runs on the IO dispatcher. It fetches Fitbit activity logs from the workout start, then
     * either parses them or handles the token error.
     */
    fun getFitnessDataViaFitBit(workoutDuration: Int?, startCal: Calendar) {
        launch(Dispatchers.IO) {
            val authorization = getFitbitAccessToken()
            val userId =
                UserRepository.getCurrentUser()?.user?.fitBitInfo?.userId ?: ""
            // The start is formatted as a local date and time without a zone, which is passed as
            // the lower bound of the activity query.
            val startingTime =
                DateHelper.format(startCal.time, "yyyy-MM-dd'T'HH:mm:ss")
            when (val result =
                FitBitApiManager.getActivityLogsFrom(authorization, userId, startingTime)) {
                is Result.Failure -> {
                    checkForTokenExpiry(result, workoutDuration, startCal)
                }
                is Result.Success -> {
                    try {
                        // Any exception thrown while parsing is caught here, and in that case this
                        // call posts nothing to mFitnessTrackerData.
                        parseFitbitFitnessData(result.body, workoutDuration, startCal)
                    } catch (e: Exception) {
                    }
                }
            }

        }
    }

    /**
     * Picks the longest logged activity that ends before the workout window closes, and uses its
     * calories and average heart rate.
     */
    private fun parseFitbitFitnessData(
        body: FitBitActivityLogResponse?,
        workoutDuration: Int?,
        startCal: Calendar
    ) {

        val endTime = Calendar.getInstance()
        endTime.time = startCal.time
        // The window ends 5 minutes after the workout duration, so a start at 10:00:00 with 1800
        // seconds ends at 10:35:00. A null duration gives start plus 300 seconds.
        endTime.add(Calendar.SECOND, workoutDuration?.plus(5 * 60) ?: (5 * 60))

        val data = WorkoutFitnessData()
        body?.let {
            // Activities with a null entry, start time or duration are dropped. The others are
            // kept only when start plus duration falls before the window end.
            val allActivities = it.activities
                ?.filter { a ->
                    if (a == null || a.startTime == null || a.duration == null) false
                    else {

                        val activityEnd = Calendar.getInstance()
                        // The activity duration is divided by 1000 and then added as seconds, so
                        // 1,800,000 gives 1800 seconds.
                        val duration = a.duration?.div(1000)
                        val date = a.startTime?.let { s -> s.convertISODate() }
                        if (date != null) {
                            activityEnd.time = date
                        }
                        activityEnd.add(Calendar.SECOND, (duration?.toInt()) ?: 0)
                        activityEnd.before(
                            endTime
                        )
                    }
                }


            // The longest activity is chosen by duration. When nothing passes the filter, data
            // stays empty and the error is posted below.
            val longestActivity = allActivities?.maxByOrNull { item ->
                item?.duration ?: 0L
            }

            if (longestActivity != null) {
                data.calories = longestActivity.calories
                // The values are also written into the repository's local day-wise copy, where
                // they are rounded to whole numbers and a null value is stored as 0.
                WorkoutDayWiseRepository.localCopy?.dayWise
                    ?.cals =
                        if (longestActivity.calories != null) longestActivity.calories
                            .toString().localeDouble().toInt()
                        else 0
                data.heartRateAvg = longestActivity.averageHeartRate
                WorkoutDayWiseRepository.localCopy?.dayWise
                    ?.avg_hr =
                        if (longestActivity.averageHeartRate != null) longestActivity.averageHeartRate
                            .toString().localeDouble().toInt()
                        else 0
            }


        }


        // Whatever hasEmptyValue reports decides between posting the error message and posting the
        // data.
        if (data.hasEmptyValue()) mFitnessTrackerData.postValue(
            Resource(
                Exception(
                    app.getString(com.seltafen.fitness.ui.R.string.woSyncNotAvailable)
                )
            )
        )
        else mFitnessTrackerData.postValue(Resource(data))
    }

    /**
     * Reads the error keys of the failure. "expired_token" starts a token refresh and
     * "invalid_token" clears the stored token. Any other error posts nothing.
     */
    private fun checkForTokenExpiry(
        result: Result.Failure<FitBitActivityLogResponse>,
        workoutDuration: Int?,
        startCal: Calendar
    ) {
        val errors = toFailureDataState(result).errorMap
        if (errors.keys.contains("expired_token")) refreshFitBitAccessToken(
            workoutDuration,
            startCal
        )
        else if (errors.keys.contains("invalid_token")) FitBitApiManager.saveUserAccessToken(null)
    }

    /**
     * Exchanges the stored refresh token for new tokens on the IO dispatcher. A failure clears the
     * saved token.
     */
    private fun refreshFitBitAccessToken(workoutDuration: Int?, startCal: Calendar) {
        launch(Dispatchers.IO) {
            val refreshToken =
                UserRepository.getCurrentUser()?.user?.fitBitInfo?.refreshToken
                    ?: ""
            val request =
                FitBitRefreshUserTokenRequest("refresh_token", refreshToken)
            when (val result = FitBitApiManager.refreshUserAccessToken(request)) {
                is Result.Failure -> FitBitApiManager.saveUserAccessToken(null)
                is Result.Success -> {
                    result.body?.let { res ->
                        FitBitApiManager.saveUserAccessToken(
                            FitBitInfo(
                                res.accessToken,
                                res.refreshToken,
                                res.userId
                            )
                        )
                    }
                    // After a successful refresh the fetch starts again from the top with the same
                    // window. This also happens when the response body is null.
                    getFitnessDataViaFitBit(workoutDuration, startCal)
                }
            }

        }
    }

    /**
     * Asks Google Fit for calories and heart rate between the two calendars. A null task means the
     * sync is not available and the error is posted at once.
     */
    fun getFitnessDataViaGoogleFit(workoutDuration: Int?, startCal: Calendar, endCal: Calendar) {

        val workoutFitnessDataTemp = WorkoutFitnessData()

        val task =
            GoogleFitApi.syncCaloriesHeartRate(
                startCal,
                endCal,
                app
            )
        if (task == null) {
            mFitnessTrackerData.postValue(
                Resource(
                    Exception(
                        app.getString(com.seltafen.fitness.ui.R.string.woSyncNotAvailable)
                    )
                )
            )
            return
        }
        task
            .addOnSuccessListener {
                // Holds the result of the last non-empty heart-rate or calorie data set processed,
                // so the order of buckets decides the final flag.
                var isDataPresent = false
                it.getBuckets().forEach { bucket ->
                    bucket.dataSets.forEach { dataSet ->
                        if (dataSet.dataPoints.size > 0) {
                            // Data sets are matched by their data type name. Only the heart-rate
                            // summary and the calories-expended types are read.
                            when (dataSet.dataType.name) {
                                "com.google.heart_rate.summary" -> {
                                    isDataPresent = setHeartRateValue(dataSet, workoutFitnessDataTemp)
                                }
                                "com.google.calories.expended" -> {

                                    isDataPresent = setCaloriesValue(dataSet, workoutFitnessDataTemp)
                                }

                            }
                        }

                    }
                }


                if (!isDataPresent)
                    mFitnessTrackerData.postValue(
                        Resource(
                            Exception(
                                app.getString(com.seltafen.fitness.ui.R.string.woSyncNotAvailable)
                            )
                        )
                    )
                else mFitnessTrackerData.postValue(Resource(workoutFitnessDataTemp))
            }
            .addOnFailureListener { e ->
                mFitnessTrackerData.postValue(
                    Resource(
                        Exception(
                            app.getString(com.seltafen.fitness.ui.R.string.woSyncNotAvailable)
                        )
                    )
                )
            }
    }

    /**
     * Reads max, min and average from the first data point and writes them both to the result and
     * to the local day-wise copy.
     */
    private fun setHeartRateValue(
        dataSet: DataSet,
        workoutFitnessDataTemp: WorkoutFitnessData
    ): Boolean {
        val heartRateMax = dataSet.dataPoints?.getOrNull(0)?.getValue(Field.FIELD_MAX)
                ?.toString()?.toDoubleOrNull()?.toInt()
        val heartRateMin = dataSet.dataPoints?.getOrNull(0)?.getValue(Field.FIELD_MIN)
                ?.toString()?.toDoubleOrNull()?.toInt()
        val heartRateAvg = dataSet.dataPoints?.getOrNull(0)?.getValue(Field.FIELD_AVERAGE)
                ?.toString()?.toDoubleOrNull()?.toInt()
        workoutFitnessDataTemp.heartRateMin = heartRateMin
        workoutFitnessDataTemp.heartRateMax = heartRateMax
        workoutFitnessDataTemp.heartRateAvg = heartRateAvg
        WorkoutDayWiseRepository.localCopy?.dayWise
            ?.min_hr = if (heartRateMin != null) heartRateMin.toString().localeDouble().toInt() else 0
        WorkoutDayWiseRepository.localCopy?.dayWise
            ?.max_hr = if (heartRateMax != null) heartRateMax.toString().localeDouble().toInt() else 0
        WorkoutDayWiseRepository.localCopy?.dayWise
            ?.avg_hr = if (heartRateAvg != null) heartRateAvg.toString().localeDouble().toInt() else 0
        // Reports data as present only when the average heart rate was read. Max and min are not
        // checked.
        return heartRateAvg != null
    }

    /**
     * Reads calories from the first data point, stores them in the result and in the local copy
     * (with 0 for null), and reports whether a value was found.
     */
    private fun setCaloriesValue(
        dataSet: DataSet,
        workoutFitnessDataTemp: WorkoutFitnessData
    ): Boolean {
        val caloriesExpended = dataSet.dataPoints?.getOrNull(0)?.getValue(Field.FIELD_CALORIES)
            ?.toString()?.toDoubleOrNull()?.toInt()
        workoutFitnessDataTemp.calories = caloriesExpended
        WorkoutDayWiseRepository.localCopy?.dayWise
            ?.cals = if (caloriesExpended != null) caloriesExpended.toString().localeDouble().toInt() else 0
        return caloriesExpended != null
    }

    val mFavoriteLive = MutableLiveData<Event<Boolean>>()
    /**
     * Local copy of the favorites, replaced by a deep copy on each successful observation.
     * toggleBookmark changes it and writes it back.
     */
    var mFavoriteInfoWrap: FavoriteInfoWrap = FavoriteInfoWrap.makeWrap(hashMapOf())

    /**
     * Checks whether this workout's id, or "" when it has none, is in the workouts favorites list.
     * A missing list gives false.
     */
    fun isWorkoutFavorite() =
        mFavoriteInfoWrap.data[ExploreEntryType.WORKOUTS.value]?.toMutableList()
            ?.contains(getWorkout().id ?: "") ?: false

    /**
     * Failed or null resources are ignored. A success posts an event even when the payload is not
     * a FavoriteInfoWrap, in which case the local copy stays unchanged.
     */
    fun onFavoritesObserved(fav: Resource<BaseAppInfoWrap>?) {
        if (fav?.isSuccessful() == true) {
            val wrap = fav.data() as? FavoriteInfoWrap
            wrap?.let { mFavoriteInfoWrap = it.deepCopy() }
            mFavoriteLive.postValue(Event(true))
        }
    }

    /**
     * Toggles id in the list for type, creating the list when it is absent. The updated wrap is
     * then sent to AppInfoRepository and an event is posted.
     */
    fun toggleBookmark(id: String = getWorkout().id ?: "", type: String = ExploreEntryType.WORKOUTS.value) {
        if (mFavoriteInfoWrap.data[type] != null) {
            // Existing lists are assumed to be mutable. A list created below is mutable too.
            if (mFavoriteInfoWrap.data[type]?.contains(id) == true) (mFavoriteInfoWrap.data[type] as MutableList<String>).remove(id)
            else (mFavoriteInfoWrap.data[type] as MutableList<String>).add(id)
        } else mFavoriteInfoWrap.data[type] = mutableListOf(id)
        AppInfoRepository.update(mFavoriteInfoWrap)
        mFavoriteLive.postValue(Event(true))

    }

    /**
     * Both the trainer flag and the user flag must be set. A missing trainer or user counts as not
     * set.
     */
    fun shouldShowWearableDialog(): Boolean {
        val topLevelFlagEnabled =
            TrainerRepository.getTrainer()?.showWearableConnectPopup() == true
        val perUserFlagEnabled =
            UserRepository.getCurrentUser()?.showWearableConnectPopup() == true
        return topLevelFlagEnabled && perUserFlagEnabled
    }

    /**
     * Shown while the trainer flag is set and the stored dialog counter is below the threshold,
     * which defaults to 3 when the trainer gives none. A counter of 2 shows the dialog and a
     * counter of 3 does not.
     */
    fun shouldShowWearableConnectDialog(): Boolean {
        val threshold =
            TrainerRepository.getTrainer()?.getWearableConnectPopupThreshold()
                ?: 3
        val isEnabled =
            TrainerRepository.getTrainer()
                ?.showWearableConnectPopup() == true

        return isEnabled && appPreference.getWoWearableDialogCounter() < threshold
    }


    /**
     * Handles the workout document requested by fetchDayWise when the day-wise data has no
     * workout. On a successful, non-null workout it stamps the screen's source and runs
     * populateWorkout, which then calls prepareList.
     */
    private inner class DayWiseObserver : Observer<Resource<WorkoutWrap>> {
        override fun onChanged(workoutWrapResource: Resource<WorkoutWrap>?) {
            if (workoutWrapResource != null && workoutWrapResource.isSuccessful()) {
                workoutWrapResource.data()?.let { workoutWrap ->
                    workoutWrap.workout?.let {
                        it.source = source
                        populateWorkout(it)
                    }

                }
            }
        }

    }
}
