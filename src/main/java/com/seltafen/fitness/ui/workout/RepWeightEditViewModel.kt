/*
 * Builds an editable list of per-set cells (reps, weight, duration) for one exercise in one group
 * of a workout, and writes the edits back into a day-wise record. setUp stores the selection,
 * resolves the exercise's ref type and name, and starts observing the day-wise record. When a
 * successful result arrives, it is copied into WorkoutDayWiseRepository.localCopy, and cells are
 * built from that day's stored logs or, if there are none, from the workout's prescription.
 * onAddSet appends a set, and save rewrites the log list under the key "exercise:groupN" in
 * localCopy before pushing it through saveState. setUp must run first, because every other method
 * reads the fields it sets and the localCopy it triggers.
 */
package com.seltafen.fitness.ui.workout

import android.app.Application

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.profile.cell.trackmeasurementcells.SaveTracksCell
import com.seltafen.fitness.modules.workout.utils.ExerciseRepetitionsType
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutLog

class RepWeightEditViewModel(app: Application) : BaseViewModel(app) {

    /**
     * Ref type of the selected exercise, resolved in setUp; it stays null if the group index is
     * out of range or no exercise matches, and cells then get "" as their ref type.
     */
    private var exerciseRefType: String? = null
    private var workout: Workout? = null
    private var selectedExercise: String? = null
    private var selectedGroupIndex: Int? = null
    private var dayId: String? = null

    /**
     * Fallbacks used when the workout prescribes nothing, or zero, for a set.
     */
    val DEFAULT_REP = 10
    val DEFAULT_DURATION = 300
    val DEFAULT_WEIGHT = 10.0

    /**
     * One list reused by every build; the same instance is posted each time, so a later clear or
     * add also changes what observers already received.
     */
    private val stateCells = ArrayList<Cell>()
    private val weekWrapLiveData = MutableLiveData<WeekWrap>()

    /**
     * Gets its source in initDayWise; as a MediatorLiveData it only forwards source changes while
     * it has an active observer, so onChanged below runs only if the screen observes this.
     */
    val dayMediatorLiveData = MediatorLiveData<WorkoutDayWiseWrap>()
    val exerciseNameLiveData = MediatorLiveData<String>()
    val dayWiseLiveData = MutableLiveData<WorkoutDayWiseWrap>()
    val stateCellsLiveData = MutableLiveData<List<Cell>>()

    fun setUp(wo: Workout, dayId: String?,
              selectedExercise: String, selectedGroupIndex: Int) {
        this.selectedExercise = selectedExercise
        this.selectedGroupIndex = selectedGroupIndex
        this.workout = wo
        this.dayId = dayId

        // When several exercises in the group share the refPath, the first one wins.
        exerciseRefType = this.workout?.WOGroups?.getOrNull(selectedGroupIndex)?.exercises?.filter {
            it.refPath == selectedExercise
        }?.firstOrNull()?.ref_type


        exerciseNameLiveData.postValue(ExerciseRepository.getCachedData(selectedExercise)?.exercise?.getNameLocalized())

        // The workout stored just above is handed to initDayWise, which loads the day-wise record
        // for it.
        initDayWise(workout ?: return)
        return
    }


    private fun initDayWise(dayWorkout: Workout) {
        val activePlan = PlanRepository.getActivePlan()
        val planId = activePlan?.id ?: "free"
        // Example: dayId "d1", workout id "w7", no active plan gives "d1:w7:<WORKOUT value>:free";
        // a null dayId is concatenated as the text "null".
        val tmpDayId = dayId + ":" + dayWorkout.id + ":" + HomeDataUtils.WorkoutTypes.WORKOUT.value + ":" + planId
        dayMediatorLiveData.addSource(
            WorkoutDayWiseRepository.getWorkoutDayWiseById(tmpDayId),
            object : Observer<Resource<WorkoutDayWiseWrap>> {
                override fun onChanged(resource: Resource<WorkoutDayWiseWrap>) {
                    // On a failed resource no cells are built, but whatever localCopy already
                    // holds is still posted at the end.
                    if (resource.isSuccessful) {
                        // The wrap is rebuilt around dayWise.copy(), so the id, plan and type
                        // fields set below change on the copy rather than on daywise itself.
                        resource.data()?.let { daywise ->
                            WorkoutDayWiseRepository.localCopy =
                                WorkoutDayWiseWrap(
                                    daywise.id,
                                    daywise.remotePath,
                                    daywise.dayWise.copy()
                                )
                            //The local copy keeps its workout id as dayId:workoutId
                            WorkoutDayWiseRepository.localCopy?.apply {
                                dayWise.workoutId = this@RepWeightEditViewModel.dayId + ":" + dayWorkout.id
                                dayWise.plan_id = planId
                                dayWise.type = HomeDataUtils.WorkoutTypes.WORKOUT.value
                            }

                            // With no selection, "0" and group 0 are the fallbacks; existing logs
                            // take priority over the workout prescription.
                            if (daywise.hasLog(
                                    (selectedExercise ?: "0"),
                                    selectedGroupIndex ?: 0
                                )
                            ) {
                                makeRepWeightCellsFromDayWise(daywise)
                            } else {
                                //have to make cell form workout
                                makeRepWeightCellsFromWorkout(
                                    dayWorkout,
                                    selectedGroupIndex ?: 0,
                                    selectedExercise ?: ""
                                )
                            }
                        }
                        //Tag each stored log with the ref type of its exercise.
                        try {
                            // Keys look like "exerciseRef:groupN"; for example, "abc:group2"
                            // yields group 2 and exercise "abc". A key without ":group" throws at
                            // [1], which is caught below and ends tagging for the remaining keys.
                            WorkoutDayWiseRepository.localCopy?.dayWise?.log?.let { logMap ->
                                logMap.keys.forEach {
                                    val groupIndex = it.split(":group")[1].toSafeInt()
                                    var exerciseRefType: String? = null
                                    val exerciseId = it.split(":group")[0]
                                    // Keys whose group index is outside the workout's groups are
                                    // left untagged.
                                    val group = workout?.WOGroups?.getOrNull(groupIndex) ?: return@forEach
                                    group.exercises?.find { it.refPath == exerciseId }
                                        ?.let {
                                            exerciseRefType = it.ref_type
                                        }
                                    val logs = logMap[it] ?: return@forEach
                                    // If no exercise in the group matches, every log under the key
                                    // gets a null type.
                                    logs.forEach { it.type = exerciseRefType }
                                }
                            }
                        } catch (ex: Exception) {
                            "Failed initializing Workoutlogs with ref types: $ex".dump()
                        }
                    }
                    // Posted on every emission, successful or not.
                    dayWiseLiveData.postValue(WorkoutDayWiseRepository.localCopy)
                }
            }
        )
    }


    /**
     * Creates one cell per prescribed set, followed by the add and save cells.
     */
    private fun makeRepWeightCellsFromWorkout(
        workout: Workout,
        groupIndex: Int,
        exerciseRef: String
    ) {
        stateCells.clear()

        val selectedGroup = workout.WOGroups?.getOrNull(groupIndex) ?: return
        val selectedExercise =
            selectedGroup.exercises?.filter { it.refPath == exerciseRef }?.firstOrNull()
        val sets = selectedGroup.sets ?: 0

        // With zero or null sets, only the add and save cells are posted.
        for (set in 0 until sets) {
            val refExType = selectedExercise?.ref_type
            if (refExType == ExerciseType.REPS.value || refExType == ExerciseType.REPS_W_WEIGHT.value) {

                // FIXED repeats the first value, RANGE uses the first value for set 0 and the last
                // for all later sets (values [8,12] with 3 sets gives 8, 12, 12), and PERSET takes
                // the value at the set index.
                val rep = when (selectedExercise?.type) {
                    ExerciseRepetitionsType.FIXED.value -> {
                        selectedExercise.values?.getOrNull(0)
                    }
                    ExerciseRepetitionsType.RANGE.value -> {
                        if (set == 0)
                            selectedExercise.values?.firstOrNull() ?: DEFAULT_REP
                        else
                            selectedExercise.values?.lastOrNull() ?: DEFAULT_REP
                    }
                    ExerciseRepetitionsType.PERSET.value -> {
                        selectedExercise.values?.getOrNull(set) ?: DEFAULT_REP
                    }
                    else -> {
                        DEFAULT_REP
                    }

                }
                // RANGE has no fallback here; a null result is replaced just below.
                var weight = when (selectedExercise?.type) {
                    ExerciseRepetitionsType.FIXED.value -> {
                        selectedExercise.weights?.getOrNull(0)
                    }
                    ExerciseRepetitionsType.RANGE.value -> {
                        if (set == 0)
                            selectedExercise.weights?.firstOrNull()
                        else
                            selectedExercise.weights?.lastOrNull()

                    }
                    ExerciseRepetitionsType.PERSET.value -> {
                        selectedExercise.weights?.getOrNull(set) ?: DEFAULT_WEIGHT
                    }
                    else -> DEFAULT_WEIGHT
                }
                // A null or zero weight becomes DEFAULT_WEIGHT (10.0).
                if (weight == null || weight == 0.0) {
                    weight = DEFAULT_WEIGHT.toDouble()
                }

                // Plain REPS exercises always store weight 0 regardless of the prescription.
                if (selectedExercise?.ref_type == ExerciseType.REPS.value)
                    weight = 0.0

                // The cell holds the weight in its localUnit("weight") form; save applies
                // serverUnit("weight") before storing it.
                stateCells.add(
                    RepWeightEditCell(
                        exerciseRefType ?: "",
                        exerciseRef,
                        if (rep == null || rep == 0) DEFAULT_REP else rep,
                        weight?.localUnit("weight"),
                        null
                    )
                )
            } else if (refExType == ExerciseType.DURATION.value) {
                // Selected the same way as reps, with DEFAULT_DURATION as the fallback.
                val duration = when (selectedExercise?.type) {
                    ExerciseRepetitionsType.FIXED.value -> {
                        selectedExercise.values?.getOrNull(0)

                    }
                    ExerciseRepetitionsType.RANGE.value -> {
                        if (set == 0)
                            selectedExercise.values?.firstOrNull() ?: DEFAULT_DURATION
                        else
                            selectedExercise.values?.lastOrNull() ?: DEFAULT_DURATION

                    }
                    ExerciseRepetitionsType.PERSET.value -> {
                        selectedExercise.values?.getOrNull(set) ?: DEFAULT_DURATION
                    }
                    else -> DEFAULT_DURATION
                }

                // A null or zero duration is stored as DEFAULT_REP (10), not DEFAULT_DURATION; any
                // ref type other than REPS, REPS_W_WEIGHT or DURATION adds no per-set cell.
                stateCells.add(
                    RepWeightEditCell(
                        exerciseRefType ?: "",
                        exerciseRef,
                        null,
                        null,
                        if (duration == null || duration == 0) DEFAULT_REP else duration
                    )
                )
            }

        }
        // The add and save cells always close the list; onAddSet depends on filtering them out and
        // appending them again.
        stateCells.add(ExerciseRepsAddNewCell())
        stateCells.add(SaveTracksCell())
        stateCellsLiveData.postValue(stateCells)
    }

    /**
     * If the log map has no entry for the key, the list is cleared but nothing is posted.
     */
    private fun makeRepWeightCellsFromDayWise(dayWise: WorkoutDayWiseWrap) {
        stateCells.clear()

        dayWise.dayWise.log?.get(selectedExercise + ":group" + selectedGroupIndex)
            ?.let { logs ->
                logs.forEach {
                    // Each stored log becomes one cell carrying its value, weight and duration.
                    selectedExercise?.let { refPath ->
                        stateCells.add(
                            RepWeightEditCell(
                                exerciseRefType ?: "", refPath, it.value,
                                it.weight.localUnit("weight"), it.duration
                            )
                        )
                    }
                }
                stateCells.add(ExerciseRepsAddNewCell())
                stateCells.add(SaveTracksCell())
                stateCellsLiveData.postValue(stateCells)
            }
    }

    /**
     * Keeps only the set cells and appends a new one. DURATION gives (0, 0.0, 300), REPS_W_WEIGHT
     * gives (10, 10.0, 0), and any other type gives (10, 0.0, 0).
     */
    fun onAddSet() {
        var newList = stateCells.filterIsInstance<RepWeightEditCell>().toMutableList()
        newList.add(
            RepWeightEditCell(
                exerciseRefType ?: "",
                selectedExercise ?: "",
                if (exerciseRefType == ExerciseType.DURATION.value) 0 else DEFAULT_REP,
                if (exerciseRefType == ExerciseType.REPS_W_WEIGHT.value) DEFAULT_WEIGHT else 0.0,
                if (exerciseRefType == ExerciseType.DURATION.value) DEFAULT_DURATION else 0
            )
        )
        stateCells.clear()
        stateCells.addAll(newList)
        stateCells.add(ExerciseRepsAddNewCell())
        stateCells.add(SaveTracksCell())
        stateCellsLiveData.postValue(stateCells)
    }

    /**
     * Does nothing if localCopy is null, which happens until a successful load. Example key:
     * "ex1:group0".
     */
    fun save() {
        val key = selectedExercise + ":group" + selectedGroupIndex
        WorkoutDayWiseRepository.localCopy?.dayWise?.let { dayWise ->

            if(dayWise.log == null)
                dayWise.log = HashMap()

            // The existing list for the key is cleared and refilled in place, so earlier sets for
            // this exercise are replaced, not appended to.
            val logs: ArrayList<WorkoutLog> = (dayWise.log?.get(key) ?: ArrayList()).apply {
                clear()
            }

            stateCells.forEach {
                if (it is RepWeightEditCell) {
                    // Null rep, weight or duration are stored as 0.
                    logs.add(
                        WorkoutLog(
                            it.rep ?: 0,
                            it.weight?.serverUnit("weight") ?: 0.0,
                            it.duration ?: 0,
                            type = it.exerciseRefType
                        )
                    )
                }
            }
            // Needed when the list was newly created; for an existing one it puts back the same
            // instance.
            dayWise.log?.put(key, logs)
            saveState()
        }
    }

    /**
     * Sends localCopy to updateDayWise and then updateAppInfo, in that order; it does nothing when
     * localCopy is null.
     */
    protected fun saveState() {
        WorkoutDayWiseRepository.localCopy?.let {
            WorkoutDayWiseRepository.updateDayWise(it)
            WorkoutDayWiseRepository.updateAppInfo(it)
        }

    }

}
