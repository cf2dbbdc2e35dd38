/*
 * Drives a live, step-by-step workout session: the workout's groups are flattened into an ordered
 * list of exercise and rest cells, and activeIndex walks that list as the user moves forward and
 * back. Leaving a cell (closeCurrent) records a completed set in the day-wise log held by
 * WorkoutDayWiseRepository, and entering one (setCurrent) starts whatever countdowns it needs:
 * rest, a six-second lead-in followed by duration, AMRAP and EMOM. Android CountDownTimer cannot
 * pause, so each countdown mirrors its remaining seconds into a lastXCountTillFinish field; pause
 * cancels the timers and resume builds new ones from those fields. Delayed timer starts share one
 * Handler so onCleared can drop them, and a second part of the class tracks cast status and
 * resolves cast stream URLs.
 */
package com.seltafen.fitness.ui.workout

import android.app.Application
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seltafen.fitness.R
import com.seltafen.fitness.chromecast.ChromeCastStatus
import com.seltafen.fitness.chromecast.VideoPlayerTarget
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.modules.workout.utils.RestAfter
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.repository.components.ExerciseInfoWrap
import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WOGroup
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.data.vimeo.VimeoConfig
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.prefs.AppPreference
import kotlin.math.max
import kotlin.math.roundToInt

class LiveWorkoutViewModel(val app: Application, private val appPreference: AppPreference) :
    BaseWorkoutViewModel(app, appPreference) {

    private val weekWrapLiveData: MutableLiveData<WeekWrap> = MutableLiveData()

    private val exerciseObserver: Observer<Resource<ExerciseWrap>> = ExerciseObserver()

    /**
     * Rebuilds the cell list whenever any exercise source emits, so cells whose wrap was still
     * missing from the cache pick it up on the next pass.
     */
    inner class ExerciseObserver : Observer<Resource<ExerciseWrap>> {
        override fun onChanged(t: Resource<ExerciseWrap>?) {
            postList()
        }
    }

    private val vimeoConfigLiveData = MutableLiveData<Resource<VimeoConfig>>()

    /**
     * Flat, play-ordered list of every exercise and rest cell; activeIndex, every jump and every
     * per-group lookup below index into this one list.
     */
    private val stateCells: ArrayList<BaseExCell> = ArrayList()

    /**
     * Merges one repository source per exercise plus the exercise-info source. Its sources only
     * feed their observers while something observes this mediator.
     */
    val exercisesMediatorLiveData: MediatorLiveData<Resource<ExerciseWrap>> = MediatorLiveData()

    val stateCellsLiveData: MutableLiveData<List<Cell>> = MutableLiveData()
    val durationTimerLiveData: MutableLiveData<Int> = MutableLiveData()
    val preDurationTimerLiveData: MutableLiveData<Int> = MutableLiveData()

    val restTimerLiveData: MutableLiveData<Int> = MutableLiveData()
    val amrapTimerLiveData: MutableLiveData<Int> = MutableLiveData()
    val emomTimerLiveData: MutableLiveData<Int> = MutableLiveData()

    val upcomingCellLiveData: MutableLiveData<Cell> = MutableLiveData()
    val activeIndexLiveData: MutableLiveData<Int> = MutableLiveData()
    val pauseListener: MutableLiveData<Boolean> = MutableLiveData()
    val chronometerPauseListener: MutableLiveData<Boolean> = MutableLiveData()
    val pickerMode: MutableLiveData<Boolean> = MutableLiveData()
    val unfinishedExerciseLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val delayedPauseLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val chronometerUpdate: MutableLiveData<Boolean> = MutableLiveData()
    val countDownAboutToFinish: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Set while the app is backgrounded and cleared by cancelDelayedPause.
     */
    var isAppInBackground: Boolean? = false
    var amrapCounter: LiveWorkoutViewModel.AmrapCounter? = null
    var emomCounter: LiveWorkoutViewModel.EmomCounter? = null
    var durationCounter: LiveWorkoutViewModel.DurationCounter? = null
    var preDurationCounter : LiveWorkoutViewModel.PreDurationCounter? = null
    /**
     * Cleared on every lead-in tick and set again when jumpToNext skips the lead-in; jumpToNext
     * reads it to tell whether a lead-in is still running.
     */
    var isPreDurationComplete: Boolean = true
    var restCounter: LiveWorkoutViewModel.RestCounter? = null
    var pauseCounter: LiveWorkoutViewModel.PauseCounter? = null
    // One handler for the delayed starts, so onCleared can drop the ones still pending.
    private val delayHandler = Handler()
    /**
     * Remaining seconds of each countdown, updated on every tick. resumeCounters restarts from
     * these values, and 0 means finished or not running, which requestDelayedPause and the AMRAP
     * start check rely on.
     */
    var lastPreExerciseCountTillFinish = 0
    var lastExerciseCountTillFinish = 0
    var lastRestCountTillFinish = 0
    var lastEmomCountTillFinish = 0
    var lastAmrapCountTillFinish = 0
    /**
     * Elapsed active seconds reported from outside through setActiveTimeElapsed; closeCurrent
     * subtracts two readings of it to get a set's duration.
     */
    var totalActiveTimeElapsed = 0

    /**
     * Each initial timer value is posted at once, and the matching CountDownTimer starts this long
     * afterwards through delayHandler.
     */
    private val COUNTER_DELAY_IN_MILLIS: Long = 100L

    /**
     * Pausing first stops the countdowns of the current cell before the workout and cells are
     * replaced. Single-video workouts get no cells, and the methods that use cells check
     * isSingleVideo before touching them.
     */
    fun setUp(wo: Workout, dayId: String?) {
        requestPause()
        this.workout = wo
        this.dayId = dayId
        initDayWise(wo)
        if(wo.isSingleVideo != true) {
            makeStateCells(wo)
        }
    }

    /**
     * Rebuilds stateCells group by group, passing each group its position as groupIndex; that
     * index later forms part of every log key.
     */
    private fun makeStateCells(workout: Workout) {
        stateCells.clear()
        var groupIndex = 0
        workout.WOGroups?.forEach { group ->

            group.exercises?.forEach {
                // Exercises without a refPath get no repository source, so their wrap can only
                // come from the cache in postList.
                it.refPath?.let { refPath ->
                    exercisesMediatorLiveData.addSource(
                        ExerciseRepository.get(refPath),
                        exerciseObserver
                    )
                }
            }

            stateCells.addAll(makeGroupCells(groupIndex, group))
            groupIndex++
        }
        // The exercise-info source is also added on each rebuild; exerciseInfoObserver keeps the
        // first successful snapshot.
        exercisesMediatorLiveData.addSource(
            AppInfoRepository.observeExerciseInfo() as LiveData<Resource<ExerciseInfoWrap>>,
            exerciseInfoObserver
        )
        postList()
    }

    /**
     * Expands one group into cells: each set or round repeats every exercise, and rest cells
     * follow the group's rest rule. Example: 3 sets, 2 exercises, rest after the round [0, 30],
     * circuit rest [1, 0] enabled gives Ex1, Ex2, Rest(0,30), Ex1, Ex2, Rest(0,30), Ex1, Ex2,
     * Rest(1,0,true).
     */
    private fun makeGroupCells(groupIndex: Int, group: WOGroup): List<BaseExCell> {
        val cells: ArrayList<BaseExCell> = ArrayList()

        val type = if (group.type == WorkoutSetType.CIRCUIT.value) {
            app.resources.getQuantityString(R.plurals.rounds, 1)
        } else {
            app.resources.getQuantityString(R.plurals.sets, 1)
        }

        // An AMRAP group is forced to a single pass, and the group object itself is changed. Its
        // repeated rounds come from looping back at runtime, not from extra cells.
        if (group.type == WorkoutSetType.AMRAP.value) group.sets = 1

        // A null set count yields no cells for the group. The circuit-rest flag below holds only
        // on the final pass, and only when the flag is on and restAfterCircuit has a positive
        // entry.
        for (i in 0 until (group.sets ?: 0)) {
            
            // Check if this is the last round and has circuit rest
            val hasCircuitRestAfterLastRound = group.restAfterCircuitEnable == true && 
                                            group.restAfterCircuit?.filter { it > 0 }?.isNotEmpty() == true &&
                                            i == (group.sets ?: 0) - 1
            
            // The set number passed to each cell is 1-based (i + 1), and it later selects the log
            // entry at currentSet - 1.
            group.exercises?.forEachIndexed { index, exercise ->

                cells.add(ExerciseCell(group, groupIndex, i + 1, null, exercise))

                // Rest after every exercise, taken from the exercise's own rest pair. On the final
                // exercise of the final round, the circuit rest replaces that rest.
                if (RestAfter.EXERCISE.value == group.restAfter ?: "") {
                    val rest = exercise.rest?.getOrNull(0) ?: 0
                    val restSec = exercise.rest?.getOrNull(1) ?: 0
                    
                    // If this is the last exercise and last round with circuit rest
                    if (index == (group.exercises?.size ?: 0) - 1 && hasCircuitRestAfterLastRound) {
                        // Add only the circuit rest
                        val circuitRest = group.restAfterCircuit?.getOrNull(0) ?: 0
                        val circuitRestSec = group.restAfterCircuit?.getOrNull(1) ?: 0
                        cells.add(RestCell(group, circuitRest, circuitRestSec,true))
                    } else if (rest > 0 || restSec > 0) {
                        // The last argument is true only for the round's final exercise, so it
                        // marks the rest that closes a round.
                        cells.add(RestCell(group, rest, restSec, index == (group.exercises?.size ?: 0) - 1 && !hasCircuitRestAfterLastRound))
                    } else if (index == (group.exercises?.size ?: 0) - 1 && !hasCircuitRestAfterLastRound) {
                        (cells.last() as? ExerciseCell)?.showBottomBar = false
                    }
                } else {
                    // Rest after the round: only the round's final exercise can add a rest cell,
                    // using the group's rest pair or, on the last round, the circuit rest.
                    if (index == (group.exercises?.size ?: 0) - 1) {
                        val rest = group.rest?.getOrNull(0) ?: 0
                        val restSec = group.rest?.getOrNull(1) ?: 0
                        
                        // If this is the last round with circuit rest
                        if (hasCircuitRestAfterLastRound) {
                            // Add only the circuit rest
                            val circuitRest = group.restAfterCircuit?.getOrNull(0) ?: 0
                            val circuitRestSec = group.restAfterCircuit?.getOrNull(1) ?: 0
                            cells.add(RestCell(group, circuitRest, circuitRestSec, true))
                        } else if (rest > 0 || restSec > 0) {
                            cells.add(RestCell(group, rest, restSec, !hasCircuitRestAfterLastRound))
                        } else if (!hasCircuitRestAfterLastRound) {
                            (cells.last() as? ExerciseCell)?.showBottomBar = false
                        }
                    }
                }
            }
        }

        return cells
    }

    /**
     * Runs after the base class has its day-wise copy. It sets the exercise total (3 sets × 2
     * exercises gives 6), refreshes cells so they pick up their logs, and stamps every stored log
     * entry with its exercise's ref_type.
     */
    override fun onDayWiseCopy() {
        super.onDayWiseCopy()
        if(workout?.isSingleVideo != true) {
            updateExerciseCount(stateCells.filter { it is ExerciseCell }.size)
            postList()
            try {
                // Keys have the form "refPath:groupN". The split gives the path and N, which
                // selects the group, and the exercise is then matched by refPath inside that
                // group. A malformed key or any other exception is only logged, so the remaining
                // keys stop being processed.
                WorkoutDayWiseRepository.localCopy?.dayWise?.log?.forEach { (key, log) ->
                    var (refPath, groupIndex) = key.split(":group")
                    workout?.WOGroups?.getOrNull(
                        groupIndex.toSafeInt()
                    )?.also { group ->
                        group.exercises?.firstOrNull { it.refPath == refPath }?.ref_type.apply {
                            // apply runs even when no exercise matches, so those entries then get
                            // a null type.
                            log.forEach {
                                it.type = this
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                "Failed initializing Workoutlogs with ref types: $e".dump()
            }
        }
    }

    /**
     * Resumes at the first unfinished exercise, or at 0 when none is found (-1). setCurrent starts
     * the countdowns, so no resume call is needed here.
     */
    fun startWorkout() {
        if(workout?.isSingleVideo != true) {
            postList()
            // postList runs first so every exercise cell has its log attached before
            // unfinishedExerciseIndex inspects the logs.
            activeIndex = unfinishedExerciseIndex()
            if (activeIndex < 0) activeIndex = 0
            setCurrent()
        }
        startWorkoutLiveData.postValue(true)
        pauseListener.postValue(false)
        chronometerPauseListener.postValue(false)
    }

    /**
     * The position must hold an ExerciseCell; any other cell makes the cast throw. getRestCell
     * below has the same precondition for RestCell.
     */
    fun getExerciseCell(position: Int): ExerciseCell {
        return stateCells[position] as ExerciseCell
    }

    fun getRestCell(position: Int): RestCell {
        return stateCells[position] as RestCell
    }

    /**
     * Refreshes every cell from the repositories and posts the same list instance. A cell that
     * only now gets its wrap from the cache gets its log on a later call, because the log key
     * needs the wrap's remotePath.
     */
    private fun postList() {
        stateCells.forEach {
            if (it is ExerciseCell) {
                if (it.exerciseWrap == null) {
                    it.exerciseWrap =
                        ExerciseRepository.getCachedData(it.exercise.refPath.orEmpty())
                } else {
                    // The log list for an exercise in a group is indexed by set, so set 2 reads
                    // entry 1. AMRAP cells also keep the whole list, which closeCurrent checks for
                    // any completed round.
                    val key = "${it.exerciseWrap!!.remotePath}:group${it.groupIndex}"
                    it.exerciseLog = WorkoutDayWiseRepository.localCopy?.dayWise?.log?.get(key)
                        ?.getOrNull(it.currentSet - 1)

                    if (it.isAmrap()) {
                        it.collectiveLogs =
                            WorkoutDayWiseRepository.localCopy?.dayWise?.log?.get(key)
                    }
                }

                // A per-exercise suffix takes precedence over the exercise's own side. A one-sided
                // duration cell is set straight to index 2, so jumpToNext never runs a second-side
                // pass for it.
                val side = it.exercise.suffix ?: it.exerciseWrap?.exercise?.side
                if (it.isDuration() && (side.isNullOrEmpty() || side == "none")) {
                    it.perSideIndex = 2
                }

                // Exactly the cell at activeIndex is flagged focused. Once activeIndex is past the
                // end, no cell is.
                it.isFocused = activeIndex == stateCells.indexOf(it)
            } else if (it is RestCell) {
                it.isFocused = activeIndex == stateCells.indexOf(it)
            }
        }
        stateCellsLiveData.postValue(stateCells)
    }

    fun toggleMode() {
        if (pickerMode.value == true) {
            pickerMode.postValue(false)
        } else {
            pickerMode.postValue(true)
        }
    }

    fun isAudioDisabled(): Boolean {
        if (activeIndex > -1) {
            val activeCell = getActiveCell()
            if (activeCell is ExerciseCell) {
                return (activeCell.exerciseWrap?.isVideoMute()) ?: false
            }
        }
        return false
    }

    fun isVideoSquare(): Boolean {
        if (activeIndex > -1) {
            val activeCell = getActiveCell()
            if (activeCell is ExerciseCell) {
                return (activeCell.exerciseWrap?.isSquareVideo()) ?: false
            }
        }
        return false
    }

    fun shouldMute(): Boolean {
        return isAudioDisabled() || videoMute
    }

    fun isBGMusicEnabled(): Boolean {
        return bgMusic
    }

    /**
     * Each emission of the repository source is copied into the one shared vimeoConfigLiveData,
     * and that same instance is returned, so all callers observe one value.
     */
    fun getVimeoConfig(id: String): LiveData<Resource<VimeoConfig>> {
        return Transformations.switchMap(VimeoRepository.getVimeoConfig(id)) {
            vimeoConfigLiveData.value = it
            vimeoConfigLiveData
        }
    }

    fun getActiveCell(): Cell? = stateCells.getOrNull(activeIndex)

    fun indexOfCell(cell: Cell) = stateCells.indexOf(cell)

    /**
     * Branches are checked in order. Skipping a lead-in starts the duration countdown, the first
     * side of a two-sided duration cell moves to the second side, and the last cell of an AMRAP
     * that can't be left yet loops back. Anything else moves one cell forward.
     */
    fun jumpToNext() {

        val activeCell = getActiveCell()

        // if it is PD and counter is not completed yet, skip to duration timer
        if(activeCell is ExerciseCell && activeCell.isDuration() && !isPreDurationComplete) {
            // Clears the lead-in display, and reposting the current pause value makes observers
            // refresh.
            isPreDurationComplete = true

            preDurationCounter?.cancel()
            preDurationTimerLiveData.value = null
            pauseListener.postValue(pauseListener.value)

            startDurationCounter()
        }
        // Texts and Time based Video - need to skip manually for next side
        else if ((activeCell is ExerciseCell && activeCell.isDuration() && activeCell.perSideIndex == 1)) {
            // Side 1 becomes side 2, and the duration countdown restarts at the full duration for
            // the second side. The true argument keeps chronometerUpdate from firing, because this
            // is still the same cell.
            activeCell.perSideIndex = activeCell.perSideIndex + 1

            pauseListener.postValue(pauseListener.value)
            lastExerciseCountTillFinish = activeCell.getDuration()
            startDurationCounter(true)
        }
        // last cell of an amrap that can't be left yet: loop back to the group's first cell
        else if (activeCell is BaseExCell && activeCell.isAmrap() && isLastInGroup(activeCell) && !canExitAmrap(
                activeCell.woGroup
            )
        ) {
            enterAmrap(activeCell)
        }
        // jump to next
        else {
            jumpToIndex(activeIndex + 1)
        }
    }

    /**
     * At index 0, max keeps the target at 0, so the current cell is closed and entered again.
     */
    fun jumpToPrevious() {
        getActiveCell()?.also {
            val target = stateCells.getOrNull(max(0, activeIndex - 1)) ?: return

            // Inside an AMRAP, stepping back is plain navigation and passes false so it never
            // counts as a new round.
            if (it is BaseExCell && it.isAmrap()) {
                jumpToIndex(max(0, activeIndex - 1), false)
                return
            }
            // Coming from outside into an AMRAP lands on the group's first cell, because an AMRAP
            // can only be entered at its start.
            if (target.isAmrap()) {
                jumpToIndex(stateCells.indexOfFirst { it.woGroup == target.woGroup })
                return
            }
            jumpToIndex(max(0, activeIndex - 1))
        }
    }

    /**
     * Order matters: closeCurrent logs the cell being left and checkAndIncrementAmrap compares it
     * with the target, so both must run while activeIndex still points at the old cell.
     */
    fun jumpToIndex(index: Int = activeIndex, incrementRound: Boolean = true) {
        closeCurrent()
        if (incrementRound) checkAndIncrementAmrap(index)
        activeIndex = index
        setCurrent()
    }

    /**
     * Leaving an AMRAP group for another group zeroes its remaining time, so the next AMRAP
     * entered starts a fresh timer in setCurrent. Returning to the group's first cell counts a new
     * round: with 3 exercises, looping from the third moves every cell of the group from
     * currentSet 1 to 2.
     */
    private fun checkAndIncrementAmrap(index: Int) {
        val activeCell = getActiveCell() as? BaseExCell ?: return
        val target = stateCells.getOrNull(index) ?: return
        if (!activeCell.isAmrap() && !target.isAmrap()) return

        if (target.woGroup != activeCell.woGroup) {
            lastAmrapCountTillFinish = 0
            return
        }

        val firstInGroupIndex = stateCells.indexOfFirst { it.woGroup == activeCell.woGroup }

        if (firstInGroupIndex == index) {
            stateCells.filterIsInstance<ExerciseCell>().forEach {
                if (it.group == target.woGroup) {
                    it.currentSet++
                }
            }
        }
    }

    fun jumpToUnfinishedExercise() {
        val idx = unfinishedExerciseIndex()
        if (idx > -1) jumpToIndex(idx)
    }

    private fun enterAmrap(cell: BaseExCell) {
        jumpToIndex(stateCells.indexOfFirst { it.woGroup == cell.woGroup })
    }

    /**
     * Groups other than AMRAP and EMOM can always be left. For those two, exit is allowed only
     * once the remaining AMRAP seconds fall below the trainer threshold, which defaults to 30.
     * With 45 s left the loop repeats; with 20 s, or after the timer finishes at 0, it exits.
     */
    private fun canExitAmrap(group: WOGroup): Boolean {
        if (group.type != WorkoutSetType.AMRAP.value && group.type != WorkoutSetType.EMOM.value) return true
        val threshold =
            TrainerRepository.getTrainer()?.trainer?.workoutConfig?.amrapThreshold ?: 30
        return lastAmrapCountTillFinish < threshold
    }

    /**
     * Seconds before the end at which countDownAboutToFinish fires, e.g. on the tick that shows 2.
     */
    private fun aboutToFinishOffset() = 2

    // Every exercise counts as completed once it is left
    private fun hasCompletedThreshold(cell: ExerciseCell) = true

    /**
     * Group membership is equality of woGroup. Both checks throw if no cell shares the group.
     */
    private fun isLastInGroup(cell: BaseExCell): Boolean {
        val lastInGroup = stateCells.last { it.woGroup == cell.woGroup }
        return lastInGroup == cell
    }

    private fun isFirstInGroup(cell: BaseExCell): Boolean {
        val firstInGroup = stateCells.first { it.woGroup == cell.woGroup }
        return firstInGroup == cell
    }

    /**
     * Parses "remotePath:groupN". It keeps one exercise cell per group that uses that path and
     * returns the Nth of those. A value of -1 returns null.
     */
    private fun getExerciseCellByLog(key: String): ExerciseCell? {
        val keys = key.split(':')
        val refPath = keys[0]
        val pos = keys[1].replace("group", "").toSafeInt(-1)
        if (pos == -1) return null
        val cells = stateCells.filter { it is ExerciseCell && it.exerciseWrap?.remotePath == refPath }
            .distinctBy { it.woGroup }
            .getOrNull(pos)
        return cells as? ExerciseCell
    }

    /**
     * From a non-AMRAP cell into an AMRAP, only the group's first cell is allowed. Inside an
     * AMRAP, only the next cell or the wrap from last to first is allowed. Leaving an AMRAP for
     * another group allows only that group's first cell. Jumps that touch no AMRAP are always
     * allowed. The active cell must be a BaseExCell.
     */
    fun canJump(toCell: BaseExCell): Boolean {
        val cell = (getActiveCell() as BaseExCell)
        if (!cell.isAmrap() && !toCell.isAmrap()) return true
        return if (cell.isAmrap()) {
            if (toCell.isAmrap() && cell.woGroup == toCell.woGroup) {
                (stateCells.indexOf(cell) + 1 == stateCells.indexOf(toCell)) || (isLastInGroup(cell) && isFirstInGroup(
                    toCell
                ))
            } else {
                // Moving from an AMRAP cell to a non-AMRAP cell of the same group is always
                // allowed.
                if (cell.woGroup == toCell.woGroup) {
                    true
                } else {
                    isFirstInGroup(toCell)
                }
            }
        } else {
            isFirstInGroup(toCell)
        }
    }

    /**
     * Finishes the active cell: it stamps the end time, marks the current set's log entry
     * completed, recounts the completed total and resets per-cell countdowns. AMRAP and EMOM
     * timers are left running, because they span several cells.
     */
    private fun closeCurrent() {

        val activeCell = getActiveCell()
        val activeTimeSnapshot = totalActiveTimeElapsed

        // setValue notifies active observers before it returns, so any setActiveTimeElapsed they
        // call lands between the snapshot above and the subtraction below.
        chronometerUpdate.value = true

        if (activeCell is ExerciseCell) {
            HubSpotManager.logHubSpotEvent("client_logged_exercise")
            activeCell.endTime = System.currentTimeMillis()
            if (hasCompletedThreshold(activeCell)) {
                WorkoutDayWiseRepository.localCopy?.also {
                    val key = "${activeCell.exerciseWrap?.remotePath}:group${activeCell.groupIndex}"
                    // The set count and the current round are compared, and the larger one sets
                    // the padding; an AMRAP at round 4 with sets forced to 1 pads to 4.
                    val expected = max(activeCell.group.sets ?: 0, activeCell.currentSet)
                    it.dayWise!!.log = it.dayWise!!.log ?: HashMap()
                    val log = it.dayWise!!.log?.get(key) ?: ArrayList()
                    // The log list is padded to the group's set count, or the current round when
                    // higher, so each set can be addressed by index, e.g. sets = 3 with one entry
                    // adds two empty logs.
                    if (expected > 0 && expected > log.size) {
                        repeat(expected - log.size) {
                            log.add(WorkoutLog(type = activeCell.exercise.ref_type))
                        }
                    }
                    // A currentSet past the padded list marks a detached log that is never
                    // stored.
                    val target = if (activeCell.currentSet - 1 >= 0 && activeCell.currentSet - 1 <= log.lastIndex) log[activeCell.currentSet - 1]
                    else WorkoutLog(type = activeCell.exercise.ref_type)
                    target.completed = true
                    // Only duration exercises record time, and it is the change in elapsed active
                    // seconds seen during this method.
                    if (activeCell.isDuration()) target.duration =
                        totalActiveTimeElapsed - activeTimeSnapshot
                    it.dayWise!!.log?.put(key, log)

                    // Recounts completion across all logs. An AMRAP log adds 1 if any round is
                    // completed. Other logs add their completed entries, so 2 of 3 sets add 2.
                    // Keys that match no cell fall back to counting entries.
                    val completed = it.dayWise!!.log?.map { (key, value) ->
                        getExerciseCellByLog(key)?.let { ec ->
                            if (ec.isAmrap()) {
                                if (ec.collectiveLogs?.any { log -> log.completed } == true) 1 else 0
                            } else {
                                value.count { log -> log.completed }
                            }
                        } ?: value.count { log -> log.completed }
                    }?.sum() ?: 0

                    updateCompleted(completed)
                    completeLater()
                }
            }

            // A two-sided duration cell left on side 2 is reset to side 1, so visiting it again
            // runs both sides.
            val side = activeCell.exercise.suffix ?: activeCell.exerciseWrap?.exercise?.side
            if (activeCell.isDuration() && activeCell.perSideIndex == 2 && !side.isNullOrEmpty() && side != "none") {
                activeCell.perSideIndex = 1
            }
        } else if (activeCell is RestCell) {
            activeCell.endTime = System.currentTimeMillis()
        }

        durationTimerLiveData.value = null
        preDurationTimerLiveData.value = null

        // The lead-in, duration and rest countdowns are cancelled here. Delayed starts already
        // posted to delayHandler are not removed.
        preDurationCounter?.cancel()
        durationCounter?.cancel()
        restCounter?.cancel()

        lastExerciseCountTillFinish = 0
        lastRestCountTillFinish = 0

    }

    /**
     * Enters the cell at activeIndex. An index past the end either reports unfinished exercises or
     * finishes the workout. Otherwise it stamps the start time and starts the countdowns the cell
     * needs, then posts the next cell.
     */
    private fun setCurrent() {

        activeIndexLiveData.postValue(activeIndex)

        // Running past the last cell finishes the workout only when every exercise is logged as
        // completed. Otherwise the UI is told to offer the unfinished ones.
        if (activeIndex >= stateCells.size) {
            val pending = unfinishedExerciseIndex()
            if (pending != -1) {
                unfinishedExerciseLiveData.postValue(true)
            } else {
                markComplete()
                workoutFinishLiveData.postValue(true)
            }
            return
        }

        // postList refreshes focus flags and logs for the new index before the counters start.
        postList()

        stateCells.getOrNull(activeIndex)?.also {
            // The warning flag is reset for each cell, so the warning fires at most once per
            // countdown.
            countDownAboutToFinish.value  = false
            if (it is RestCell) {
                it.startTime = System.currentTimeMillis()
                
                restTimerLiveData.value = it.consideredDuration()
                // The rest's remaining seconds are seeded before the timer exists, so a pause
                // inside the 100 ms gap resumes from the full rest.
                lastRestCountTillFinish = it.consideredDuration()
                
                // The runnable reads lastRestCountTillFinish when it runs, not when it was posted,
                // and cancels any previous rest timer so only one runs.
                delayHandler.postDelayed({
                                          restCounter?.cancel()
                                          restCounter = RestCounter(lastRestCountTillFinish * 1000.toLong(), 1000)
                                          restCounter?.start()
                                      }, COUNTER_DELAY_IN_MILLIS)
            } else if (it is ExerciseCell) {
                it.startTime = System.currentTimeMillis()
                if (it.isDuration()) {
                    lastExerciseCountTillFinish = it.getDuration()
                    // Duration exercises first get a six-second lead-in. The full duration is kept
                    // in lastExerciseCountTillFinish for when the duration countdown starts.
                    lastPreExerciseCountTillFinish = 6
                    preDurationTimerLiveData.value = lastPreExerciseCountTillFinish
                    delayHandler.postDelayed({
                        preDurationCounter?.cancel()
                        preDurationCounter = PreDurationCounter(lastPreExerciseCountTillFinish * 1000.toLong(), 1000)
                        preDurationCounter?.start()
                    }, COUNTER_DELAY_IN_MILLIS)
                }
                // The AMRAP timer starts only at the group's first exercise and only when none is
                // running (0). Looping back to the first cell during a round therefore keeps the
                // running timer.
                if (it.isAmrap() && it.isFirstExerciseInGroup() && lastAmrapCountTillFinish == 0) {
                    amrapTimerLiveData.postValue(it.getAmrapDuration())
                    lastAmrapCountTillFinish = it.getAmrapDuration()

                    delayHandler.postDelayed({
                        amrapCounter?.cancel()
                        amrapCounter =
                            AmrapCounter(lastAmrapCountTillFinish * 1000.toLong(), 1000)
                        amrapCounter?.start()
                    }, COUNTER_DELAY_IN_MILLIS)
                }

                // EMOM timers restart on every EMOM cell entered, from that cell's EMOM duration.
                if (it.isEmom()) {
                    emomTimerLiveData.postValue(it.getEmomDuration())
                    lastEmomCountTillFinish = it.getEmomDuration()

                    delayHandler.postDelayed({
                        emomCounter?.cancel()
                        emomCounter = EmomCounter(lastEmomCountTillFinish * 1000.toLong(), 1000)
                        emomCounter?.start()
                    }, COUNTER_DELAY_IN_MILLIS)
                }
            }
        }

        // The upcoming cell follows the same AMRAP loop-back rule as jumpToNext.
        upcomingCellLiveData.postValue(stateCells.getOrNull(upcomingIndex()))
    }

    /**
     * Returns the first index of the group when the AMRAP must repeat, else the next index, which
     * may be past the end and then yields no upcoming cell. The active cell must be a BaseExCell.
     */
    private fun upcomingIndex(): Int {
        val cell = (getActiveCell() as BaseExCell)

        return if (cell.isAmrap() && isLastInGroup(cell) && !canExitAmrap(cell.woGroup)) {
            stateCells.indexOf(stateCells.first { it.woGroup == cell.woGroup })
        } else {
            activeIndex + 1
        }
    }


    /**
     * Integer percentage, rounded down: 3 completed of 8 gives 300 / 8 = 37. With no day-wise copy
     * it returns 0.
     */
    fun completedPercentage(): Int {
        WorkoutDayWiseRepository.localCopy?.dayWise?.also {
            return ((it.completed * 100) / it.exCount)
        }
        return 0
    }

    /**
     * Finds the first exercise cell with no log or an incomplete one. For an AMRAP it returns the
     * group's first exercise cell, since AMRAPs are entered at their start. Returns -1 when
     * everything is completed.
     */
    private fun unfinishedExerciseIndex(): Int {
        stateCells.filterIsInstance<ExerciseCell>().forEach {
            if (it.exerciseLog == null || (it.exerciseLog?.completed == false)) {
                return if (it.isAmrap()) {
                    stateCells.indexOf(stateCells.first { x -> x is ExerciseCell && x.group == it.group })
                } else {
                    stateCells.indexOf(it)
                }
            }
        }
        return -1
    }

    fun requestComplete() {
        markComplete()
        workoutFinishLiveData.postValue(true)
    }

    /**
     * History is looked up in the first exercise-info snapshot under "id:ref_type". Picker mode, a
     * rest cell or a missing entry returns null.
     */
    fun getExerciseLogHistory(): ExerciseHistoryCell? {
        val activeCell = getActiveCell() ?: return null

        if (activeCell is ExerciseCell && pickerMode.value != true) {
            val key = "${activeCell.exerciseWrap?.id}:${activeCell.exercise.ref_type}"
            exerciseInfoInitialState?.let {
                val info = it.data?.get(key) ?: return null
                return ExerciseHistoryCell(
                    key,
                    activeCell.exerciseWrap?.exercise?.getNameLocalized() ?: "--", info
                )
            }
        }
        return null
    }

    /**
     * Begins the duration countdown from lastExerciseCountTillFinish. Clearing the lead-in seconds
     * makes resumeCounters resume duration rather than the lead-in.
     */
    private fun startDurationCounter(switchSides: Boolean = false) {
        durationTimerLiveData.value = lastExerciseCountTillFinish
        lastPreExerciseCountTillFinish = 0
        if(!switchSides) chronometerUpdate.value = true
        countDownAboutToFinish.value  = false
        delayHandler.postDelayed({
          durationCounter?.cancel()
          durationCounter = DurationCounter(lastExerciseCountTillFinish * 1000.toLong(), 1000)
          durationCounter?.start()
        }, COUNTER_DELAY_IN_MILLIS)
    }

    /**
     * Called when the app goes to the background. A duration or rest cell whose countdown has
     * reached 0 pauses at once. While its countdown runs it keeps going, and any other cell gets a
     * grace timer before delayedPauseLiveData asks for a pause.
     */
    fun requestDelayedPause() {
        isAppInBackground = true
        val activeCell = getActiveCell()

        if ((activeCell is ExerciseCell && activeCell.isDuration()) || activeCell is RestCell) {
            if (activeCell is ExerciseCell && lastExerciseCountTillFinish == 0) {
                cancelDelayedPause()
                requestPause()
            } else if (activeCell is RestCell && lastRestCountTillFinish == 0) {
                cancelDelayedPause()
                requestPause()
            }
        } else {
            pauseCounter?.cancel()
            // The trainer's exercise threshold is in seconds. A value of 2 or less is replaced by
            // FALLBACK_BG_EX_THRESHOLD, and 10 gives a 10-second grace period.
            val delayTime =
                (TrainerRepository.getTrainer()?.trainer?.workoutConfig?.exerciseThreshold ?: FALLBACK_BG_EX_THRESHOLD).let {
                    if (it <= 2) FALLBACK_BG_EX_THRESHOLD else it
                }
            pauseCounter = PauseCounter(delayTime * 1000.toLong(), 1000)
            pauseCounter?.start()
        }
    }

    fun cancelDelayedPause() {
        isAppInBackground = false
        pauseCounter?.cancel()
    }

    fun showPausedState() = chronometerPauseListener.value == true

    fun showThumbnail() = TrainerRepository.getTrainer()?.trainer?.workoutConfig?.showThumbnailInWorkoutProgress == true

    /**
     * Only cancels the timers. Remaining seconds stay in the lastXCountTillFinish fields for
     * resumeCounters, and the first matching branch wins, so a duration cell that is also an AMRAP
     * stops both timers.
     */
    private fun pauseCounters() {
        if (activeIndex >= stateCells.size) return
        val activeCell = stateCells[activeIndex]
        when {
            activeCell is RestCell -> {
                restCounter?.cancel()
            }
            activeCell is ExerciseCell && activeCell.isDuration() -> {
                preDurationCounter?.cancel()
                durationCounter?.cancel()
                if (activeCell.isAmrap()) amrapCounter?.cancel()
                if (activeCell.isEmom()) emomCounter?.cancel()
            }
            activeCell is ExerciseCell && activeCell.isAmrap() -> {
                amrapCounter?.cancel()
            }
            activeCell is ExerciseCell && activeCell.isEmom() -> {
                emomCounter?.cancel()
            }
        }
    }

    var isInfoShown: Boolean = false
    /**
     * Rebuilds each needed timer from its stored remaining seconds. A stored 0 makes the new
     * CountDownTimer finish at once and run its onFinish.
     */
    private fun resumeCounters() {

        if (activeIndex >= stateCells.size) return
        val activeCell = stateCells[activeIndex]
        when {
            activeCell is RestCell -> {
                restCounter?.cancel()
                restCounter = RestCounter(lastRestCountTillFinish * 1000.toLong(), 1000)
                restCounter?.start()
            }
            activeCell is ExerciseCell && activeCell.isDuration() -> {
                // A lead-in with seconds left resumes first. Otherwise the duration countdown
                // resumes.
                if(lastPreExerciseCountTillFinish > 0) {
                    preDurationCounter?.cancel()
                    preDurationCounter = PreDurationCounter(lastPreExerciseCountTillFinish * 1000.toLong(), 1000)
                    preDurationCounter?.start()
                } else {
                    durationCounter?.cancel()
                    durationCounter = DurationCounter(lastExerciseCountTillFinish * 1000.toLong(), 1000)
                    durationCounter?.start()
                }
                if (activeCell.isAmrap()) {
                    amrapCounter?.cancel()
                    amrapCounter = AmrapCounter(lastAmrapCountTillFinish * 1000.toLong(), 1000)
                    amrapCounter?.start()
                }
                if (activeCell.isEmom()) {
                    emomCounter?.cancel()
                    emomCounter = EmomCounter(lastEmomCountTillFinish * 1000.toLong(), 1000)
                    emomCounter?.start()
                }
            }
            activeCell is ExerciseCell && activeCell.isAmrap() -> {
                amrapCounter?.cancel()
                amrapCounter = AmrapCounter(lastAmrapCountTillFinish * 1000.toLong(), 1000)
                amrapCounter?.start()
            }

            activeCell is ExerciseCell && activeCell.isEmom() -> {
                emomCounter?.cancel()
                emomCounter = EmomCounter(lastEmomCountTillFinish * 1000.toLong(), 1000)
                emomCounter?.start()
            }
        }
    }

    /**
     * With onlyExercise true, a rest cell keeps counting and nothing is paused. A full pause also
     * pauses the chronometer, while an exercise-only pause leaves it running.
     */
    fun requestPause(onlyExercise: Boolean = false) {
        isInfoShown = onlyExercise
        if (!onlyExercise || getActiveCell() !is RestCell) {
            pauseCounters()
            pauseListener.postValue(true)
            if (!onlyExercise) chronometerPauseListener.postValue(true)
        }
    }

    /**
     * Clears the exercise-only pause flag and restarts the timers before telling observers the
     * session runs again.
     */
    fun requestResume() {
        isInfoShown = false
        resumeCounters()
        pauseListener.postValue(false)
        chronometerPauseListener.postValue(false)
    }

    /* For track weight and reps screen to enable or disable feature using log_rep_weight flag */
    fun canLog() = if (logRepWeight) {
        // Calling this stamps the active exercise's end time as a side effect. It returns true
        // only for reps or reps-with-weight types, using the workout's ref_type when set and the
        // exercise's own type otherwise.
        val exCell = getActiveCell() as? ExerciseCell
        exCell?.let {
            it.endTime = System.currentTimeMillis()
            if (hasCompletedThreshold(it)) {
                val type =
                    if (exCell.exercise.ref_type == null) exCell.exerciseWrap?.exercise?.type else exCell.exercise.ref_type
                (ExerciseType.REPS.value == type) || ExerciseType.REPS_W_WEIGHT.value == type
            } else {
                false
            }
        } ?: false
    } else {
        false
    }

    fun setActiveTimeElapsed(secs: Int) {
        totalActiveTimeElapsed = secs
    }

    /**
     * Writes reps and weight into the active exercise's log under "remotePath:groupN". The list is
     * padded first: to currentSet for an AMRAP, or to totalSets otherwise. With totalSets 3, an
     * empty log and setIndex 1, three entries are created and the second is filled.
     */
    fun saveWeightReps(setIndex: Int, weight: Double, rep: Int, totalSets: Int) {
        val cell = (getActiveCell() as? ExerciseCell)
        val key = "${cell?.exerciseWrap?.remotePath}:group${cell?.groupIndex}"

        WorkoutDayWiseRepository.localCopy?.dayWise?.also {
            it.log = it.log ?: HashMap()
            val log = it.log?.get(key) ?: ArrayList()
            if (cell != null && cell.isAmrap()) {
                repeat(cell.currentSet - log.size) {
                    log.add(
                        WorkoutLog(
                            type = cell.exercise.ref_type
                        )
                    )
                }
            } else {
                if (totalSets > 0 && totalSets > log.size) {
                    repeat(totalSets - log.size) {
                        log.add(
                            WorkoutLog(
                                type = cell?.exercise?.ref_type
                            )
                        )
                    }
                }
            }
            // setIndex must be within the padded list; any other value throws.
            log[setIndex].apply {
                value = rep
                this.weight = weight
                type = cell?.exercise?.ref_type
            }
            it.log?.put(key, log)
        }
    }

    /**
     * Uses the exercise-info entry for the wrap's id, preferring the weight of the current set and
     * falling back to the last set's weight. Once a sets list is found the function returns from
     * inside also, so a list without weights yields null rather than DEFAULT_WEIGHTS.
     */
    fun lastWeightLogged(exerciseCell: ExerciseCell): Double? {
        val key = exerciseCell.exerciseWrap?.id
        WorkoutDayWiseRepository.localExerciseInfoCopy?.data?.keys?.firstOrNull { it == key }
            ?.let { WorkoutDayWiseRepository.localExerciseInfoCopy?.data?.get(it)?.sets }
            ?.also { sets ->
                return sets.getOrNull(exerciseCell.currentSet - 1)?.weight
                    ?: sets.lastOrNull()?.weight
            }
        return DEFAULT_WEIGHTS
    }

    /* Keeps the first exercise-info snapshot for the picker view
     and mirrors every successful update into the repository copy */
    private val exerciseInfoObserver = object : Observer<Resource<ExerciseInfoWrap>> {
        override fun onChanged(resource: Resource<ExerciseInfoWrap>) {
            if (resource.isSuccessful) {
                if (exerciseInfoInitialState == null) {
                    resource.data()?.also {
                        // toMutableMap copies the map itself, so later changes to the repository
                        // map don't alter the snapshot. The values inside are shared.
                        exerciseInfoInitialState = ExerciseInfoWrap(
                            it.id, it.remotePath,
                            it.data.toMutableMap()
                        )
                    }
                }
                WorkoutDayWiseRepository.localExerciseInfoCopy = resource.data()
            }
        }
    }

    /**
     * Runs the lead-in before a duration exercise. Each tick marks the lead-in as running, and the
     * finish schedules PreDurationCounterFinishTask one second after the display reaches 0.
     */
    inner class PreDurationCounter(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        val viewModel: LiveWorkoutViewModel get() = this@LiveWorkoutViewModel

        override fun onFinish() {
            lastPreExerciseCountTillFinish = 0
            preDurationTimerLiveData.value = 0
            delayHandler.postDelayed(PreDurationCounterFinishTask(this), 1000)
        }

        override fun onTick(millisUntilFinished: Long) {
            isPreDurationComplete = false
            // Rounds to the nearest second, so 5,500 ms left shows 6 and 4,999 ms shows 5.
            val sec = (millisUntilFinished / 1000f).roundToInt()
            this@LiveWorkoutViewModel.lastPreExerciseCountTillFinish = sec
            preDurationTimerLiveData.value = sec

            // Fires only while the flag is still false and exerciseDing is on, so it fires once
            // per countdown.
            if (lastPreExerciseCountTillFinish <= aboutToFinishOffset() && countDownAboutToFinish?.value == false && exerciseDing) {
                countDownAboutToFinish.value = true
            }
        }
    }

    /**
     * Counts down a duration exercise. Its finish zeroes the stored seconds and runs
     * DurationCounterFinishTask one second later through delayHandler, which onCleared can drop.
     */
    inner class DurationCounter(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        val viewModel: LiveWorkoutViewModel get() = this@LiveWorkoutViewModel

        override fun onFinish() {
            lastExerciseCountTillFinish = 0
            durationTimerLiveData.value = 0
            delayHandler.postDelayed(DurationCounterFinishTask(this), 1000)
        }

        override fun onTick(millisUntilFinished: Long) {
            val sec = (millisUntilFinished / 1000f).roundToInt()
            this@LiveWorkoutViewModel.lastExerciseCountTillFinish = sec
            durationTimerLiveData.value = sec

            if (lastExerciseCountTillFinish <= aboutToFinishOffset() && countDownAboutToFinish?.value == false && exerciseDing) {
                countDownAboutToFinish.value = true
            }
        }
    }

    /**
     * Counts down a rest cell, keeping lastRestCountTillFinish current for pause and resume.
     * RestCounterFinishTask runs one second after the display reaches 0.
     */
    inner class RestCounter(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        val viewModel: LiveWorkoutViewModel get() = this@LiveWorkoutViewModel

        override fun onFinish() {
            lastRestCountTillFinish = 0
            restTimerLiveData.value = 0
            delayHandler.postDelayed(RestCounterFinishTask(this), 1000)
        }

        override fun onTick(millisUntilFinished: Long) {
            val sec = (millisUntilFinished / 1000f).roundToInt()
            this@LiveWorkoutViewModel.lastRestCountTillFinish = sec
            restTimerLiveData.value = sec

            if (lastRestCountTillFinish <= aboutToFinishOffset() && countDownAboutToFinish?.value == false && exerciseDing) {
                countDownAboutToFinish.postValue(true)
            }
        }
    }

    /**
     * Counts down a whole AMRAP group across its cells. Reaching 0 lets canExitAmrap allow
     * leaving, and no finish task is scheduled.
     */
    inner class AmrapCounter(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            val sec = (millisUntilFinished / 1000f).roundToInt()
            this@LiveWorkoutViewModel.lastAmrapCountTillFinish = sec
            amrapTimerLiveData.value = sec
        }

        override fun onFinish() {
            lastAmrapCountTillFinish = 0
            amrapTimerLiveData.value = 0
        }
    }

    /**
     * Counts down an EMOM cell with the same warning rule as the other countdowns, and runs
     * EmomCounterFinishTask one second after reaching 0.
     */
    inner class EmomCounter(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        val viewModel: LiveWorkoutViewModel get() = this@LiveWorkoutViewModel

        override fun onTick(millisUntilFinished: Long) {
            val sec = (millisUntilFinished / 1000f).roundToInt()
            this@LiveWorkoutViewModel.lastEmomCountTillFinish = sec
            emomTimerLiveData.value = sec

            if (lastEmomCountTillFinish <= aboutToFinishOffset() && countDownAboutToFinish?.value == false && exerciseDing) {
                countDownAboutToFinish.postValue(true)
            }
        }

        override fun onFinish() {
            lastEmomCountTillFinish = 0
            emomTimerLiveData.value = 0
            delayHandler.postDelayed(EmomCounterFinishTask(this), 1000)
        }
    }

    /**
     * Grace timer started by requestDelayedPause. If it is not cancelled in time, it asks
     * observers for a pause.
     */
    inner class PauseCounter(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            isAppInBackground = true
        }

        override fun onFinish() {
            isAppInBackground = true
            delayedPauseLiveData.postValue(true)
        }
    }

    val singleStreamLiveData: MutableLiveData<String> = MutableLiveData()
    val multipleStreamLiveData: MutableLiveData<Pair<String, String>> = MutableLiveData()

    /**
     * Builds a LiveWorkoutViewModel with the given application and preferences whatever modelClass
     * is requested, so it is only correct for this class.
     */
    class PrefViewModelFactory(
        private val mApplication: Application,
        private val appPreference: AppPreference
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return LiveWorkoutViewModel(
                mApplication,
                appPreference
            ) as T
        }
    }

    private var mCastSessionId: String? = null
    private var mCastStatus: ChromeCastStatus = ChromeCastStatus.LOCAL
    val mCastStatusLive: MutableLiveData<Event<ChromeCastStatus>> = MutableLiveData()
    private var mPlayerTarget: VideoPlayerTarget = VideoPlayerTarget.LOCAL
    val mPlayerTargetLive: MutableLiveData<VideoPlayerTarget> = MutableLiveData()

    fun getPlayerTarget() = mPlayerTarget
    /**
     * Stores the target and also posts it, so the getter answers right away while observers update
     * asynchronously.
     */
    fun setPlayerTarget(target: VideoPlayerTarget) {
        mPlayerTarget = target
        mPlayerTargetLive.postValue(target)
    }

    /**
     * The status is wrapped in Event before posting, and the session id is kept alongside it.
     */
    fun setCastStatus(status: ChromeCastStatus, session: String) {
        mCastStatus = status
        mCastSessionId = session
        mCastStatusLive.postValue(Event(status))
    }


    fun getWorkoutPlaceholder(): String? {
        return workout?.thumbnail
    }

    /**
     * Plain video is always castable. Vimeo is added only when the trainer's vimeo feature is on.
     */
    fun getCastSupportedTypes(): List<String> {
        return mutableListOf<String>().also {
            it.add(MediaEnums.VIDEO.value)
            TrainerRepository.getTrainer()?.also { t ->
                if (t.trainer.features?.vimeo == true)
                    it.add(MediaEnums.VIMEO.value)
            }
        }
    }

    var firstStreamMedia: ChromecastPlayableVideo? = null
    var secondStreamMedia: ChromecastPlayableVideo? = null

    /**
     * The first stream is used with background music on, the second without. A cached playable URL
     * is returned directly, otherwise the stream's Vimeo id, the last path segment of its media
     * URL, is resolved.
     */
    suspend fun getChromecastPlayableVideo(): String {
        val stream = (if (isBGMusicEnabled())
            firstStreamMedia
        else
            secondStreamMedia)

        return stream?.vimeoPlayableVideo ?: run {
            resolveVimeoChromecastVideo(
                Uri.parse(stream?.mediaUrl)?.lastPathSegment ?: "",
                stream
            )
        }
    }

    /**
     * A successful response caches the DASH URL on the stream. A failure caches an empty string,
     * which the elvis above treats as cached, so that stream is not fetched again.
     */
    private suspend fun resolveVimeoChromecastVideo(
        id: String,
        stream: ChromecastPlayableVideo?
    ): String {
        val response = VimeoRepository.getVimeoPlayableChromecastUrl(id)
        if (response.isSuccessful) {
            stream?.vimeoPlayableVideo = response.data()?.dash
        } else {
            stream?.vimeoPlayableVideo = ""
        }

        return stream?.vimeoPlayableVideo ?: ""
    }

    /**
     * Prefers the first media item and passes the background-off media to its handler. With only
     * background-off media, that is resolved alone. Returns Unit when resolution started and null
     * when there is no media.
     */
    fun initStreams(workout: Workout): Unit? {

        val firstMedia = workout.media?.getOrNull(0)
        val mediaBGOff = workout.mediaBGOff

        val onPlayableVideo = StreamUrlPairHandler(firstMedia, mediaBGOff, this)

        return if (firstMedia != null) {
            firstMedia.resolveUrl(FirstStreamUrlHandler(mediaBGOff, onPlayableVideo))
            Unit
        } else if (mediaBGOff != null) {
            mediaBGOff.resolveUrl(BackgroundOffStreamUrlHandler(onPlayableVideo))
            Unit
        } else {
            null
        }
    }

    /**
     * Drops every pending delayed start and finish task, then cancels all timers, so no tick or
     * task reaches this cleared ViewModel.
     */
    override fun onCleared() {
        delayHandler.removeCallbacksAndMessages(null)
        listOf(amrapCounter, emomCounter, durationCounter, preDurationCounter, restCounter, pauseCounter)
            .forEach { it?.cancel() }
        super.onCleared()
    }
}
