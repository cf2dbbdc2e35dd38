/*
 * Runs a live cardio session. It builds a list of CardioCell phases from a Workout, moves through
 * them one at a time, and runs a one-second CountDownTimer for the active phase while publishing
 * progress through LiveData. setUp must run before startCardio, and startCardio resumes from the
 * completed count held in the day-wise local copy. The remaining seconds, kept in
 * lastCardioCountTillFinish, are shared by timer ticks, pause and resume, and phase changes. Timer
 * starts are posted on a Handler after a short delay.
 */
package com.seltafen.fitness.ui.workout

import android.app.Application
import android.os.CountDownTimer
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seltafen.fitness.modules.workout.utils.CardioType
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.duration
import com.seltafen.repository.prefs.AppPreference
import kotlin.math.roundToInt

class LiveCardioViewModel(app: Application, private val appPreference: AppPreference) :
    BaseWorkoutViewModel(app, appPreference) {

    /**
     * Each place that starts a timer cancels the current one first, so only one counts down at a
     * time.
     */
    var cardioCounter: CardioCounter? = null
    /**
     * Seconds left in the active phase, updated on every tick so that resume can restart from that
     * point; a tick at 12,400 ms stores 12.
     */
    var lastCardioCountTillFinish: Int = 0
    private val weekWrapLiveData = MutableLiveData<WeekWrap>()
    private val stateCells = arrayListOf<CardioCell>()

    val cardioTimerLiveData = MutableLiveData<Int>()
    val stateCellsLiveData = MutableLiveData<List<Cell>>()
    val upcomingCellLiveData = MutableLiveData<Cell>()
    val activeIndexLiveData = MutableLiveData<Int>()
    val delayedPauseLiveData = MutableLiveData<Boolean>()
    val pauseListener = MutableLiveData<Boolean>()

    /**
     * When a phase timer finishes while this is true, the session pauses instead of advancing.
     */
    var isAppInBackground: Boolean? = false

    init {
        // Starting at -1 makes getActiveCell return null until startCardio picks a phase.
        activeIndex = -1
    }

    fun getActiveCell(): CardioCell? {
        return stateCells.getOrNull(activeIndex)
    }

    /**
     * Must run before startCardio, because startCardio and setCurrent index into the cells built
     * here.
     */
    fun setUp(wo: Workout, dayId: String) {
        workout = wo
        this.dayId = dayId
        initDayWise(wo)
        makeStateCells(wo)
    }

    private fun makeStateCells(workout: Workout) {
        stateCells.clear()
        // HIIT order is one high-intensity cell and then one steady-state cell per round, then
        // warm-up inserted first and cool-down appended last; rounds = 2 with all four phases
        // gives warm-up, H0, S0, H1, S1, cool-down. Null rounds counts as one round.
        if (workout.subType == CardioType.HIIT.value) {
            for (round in 0 until (workout.rounds ?: 1)) {
                workout.highIntensity?.let {
                    stateCells.add(
                        CardioCell(
                            workout,
                            round,
                            it,
                            CardioHIITType.HIGH_INTENSITY.value
                        )
                    )
                }

                workout.steadyState?.let {
                    stateCells.add(
                        CardioCell(
                            workout,
                            round,
                            it,
                            CardioHIITType.STEADY_STATE.value
                        )
                    )
                }
            }

            workout.warmUp?.let {
                stateCells.add(
                    0,
                    CardioCell(
                        workout,
                        0,
                        it,
                        CardioHIITType.WARM_UP.value
                    )
                )
            }

            workout.coolDown?.let {
                stateCells.add(
                    stateCells.size,
                    CardioCell(
                        workout,
                        0,
                        it,
                        CardioHIITType.COOL_DOWN.value
                    )
                )
            }
            // Drop phases that have no duration
            stateCells.filter {
                (it.cardioWorkout?.duration() ?: 0) > 0
            }.let {
                // filter returned a separate list, so clearing stateCells does not empty it before
                // it is copied back.
                val stateCellsWithNonZeroSets = arrayListOf<CardioCell>()
                stateCellsWithNonZeroSets.addAll(it)
                stateCells.clear()
                stateCells.addAll(stateCellsWithNonZeroSets)
            }

        } else if (workout.subType == CardioType.LISS.value) {
            // LISS gets a single cell with no phase workout; its time comes from workout.duration,
            // not from the cell.
            stateCells.add(
                CardioCell(workout, 0, null, "")
            )
        }

        stateCellsLiveData.postValue(stateCells)
    }

    override fun onDayWiseCopy() {
        super.onDayWiseCopy()
        // The exercise count matches what moveToNext records: the duration for LISS and the number
        // of phase cells for HIIT.
        if(workout?.subType == CardioType.LISS.value){
            updateExerciseCount(workout?.duration ?: 1)
        }else{
            updateExerciseCount(stateCells.size)
        }
    }

    fun startCardio() {
        if (workout?.subType == CardioType.LISS.value) {
            activeIndex = 0
            lastCardioCountTillFinish = WorkoutDayWiseRepository.localCopy?.dayWise?.completed ?:0
            // For LISS the completed value is an amount already done, so the time left is duration
            // minus completed; duration 600 with 120 completed leaves 480 seconds.
            if(lastCardioCountTillFinish > 0){
                lastCardioCountTillFinish = (workout?.duration ?: 0) - lastCardioCountTillFinish

            }else{
                lastCardioCountTillFinish = workout?.duration ?: 0
            }
            delayHandler.postDelayed({
                cardioCounter?.cancel()
                cardioCounter = CardioCounter(lastCardioCountTillFinish * 1000L, 1000L)
                cardioCounter?.start()
            }, COUNTER_DELAY_IN_MILLIS)

        } else {
            // For HIIT the completed count equals the index of the next unfinished phase; an
            // out-of-range value restarts at the first phase.
            activeIndex = WorkoutDayWiseRepository.localCopy?.dayWise?.completed ?: 0
            if (activeIndex < 0 || activeIndex >= stateCells.size)
                activeIndex = 0
            setCurrent()
        }

        startWorkoutLiveData.postValue(true)
        pauseListener.postValue(false)
    }

    private fun setCurrent() {
        activeIndexLiveData.postValue(activeIndex)
        lastCardioCountTillFinish = 0

        // Once the index passes the last cell, the timer stops and the workout is marked complete
        // instead of starting a new phase.
        if (activeIndex >= stateCells.size) {
            cardioCounter?.cancel()
            markComplete()
            workoutFinishLiveData.postValue(true)
        } else {
            cardioCounter?.cancel()
            stateCells[activeIndex].let {
                requestSpeech(it.buildSpeech())
                lastCardioCountTillFinish = it.cardioWorkout?.duration() ?: 0
                delayHandler.postDelayed(
                    {
                        // Cancels again inside the delayed start so that a timer started during
                        // the delay is not left running.
                        cardioCounter?.cancel()
                        cardioCounter = CardioCounter(lastCardioCountTillFinish * 1000L, 1000L)
                        cardioCounter?.start()
                    },
                    COUNTER_DELAY_IN_MILLIS
                )
            }

            when {
                // Preview of the next phase; on the last phase it is cleared with null.
                activeIndex < stateCells.size - 1 ->
                    upcomingCellLiveData.postValue(stateCells[activeIndex + 1])
                activeIndex == stateCells.size - 1 ->
                    upcomingCellLiveData.postValue(null)
            }
        }
    }

    fun moveToNext() {
        if (workout?.subType == CardioType.HIIT.value) {
            getActiveCell()?.let {
                // HIIT records the finished phase's index plus one, which startCardio later reads
                // back as the index to resume at.
                updateCompleted(stateCells.indexOf(it) + 1)
            }
        } else {
            updateCompleted(workout?.duration ?: 1)
        }
        // For LISS the index goes from 0 to 1, which equals the cell count, so setCurrent ends the
        // workout.
        activeIndex = activeIndex + 1
        setCurrent()
    }

    fun requestPause() {
        pauseCounters()
        pauseListener.postValue(true)
    }

    fun requestResume() {
        resumeCounters()
        pauseListener.postValue(false)
    }

    private fun pauseCounters() {
        // After the workout has finished there is no phase timer to stop or restart.
        if (activeIndex >= stateCells.size) return
        cardioCounter?.cancel()
    }

    private fun resumeCounters() {
        if (activeIndex >= stateCells.size) return
        cardioCounter?.cancel()
        // CountDownTimer cannot pause, so resume starts a new timer from the last recorded
        // seconds.
        cardioCounter = CardioCounter(1000L * lastCardioCountTillFinish, 1000L)
        cardioCounter?.start()
    }

    fun requestDelayedPause() {
        isAppInBackground = true
    }

    fun cancelDelayedPause() {
        isAppInBackground = false
    }

    inner class CardioCounter(millis: Long, interval: Long) : CountDownTimer(millis, interval) {
        override fun onTick(millis: Long) {
            // Rounds milliseconds to whole seconds; 2,600 ms shows as 3.
            lastCardioCountTillFinish = (millis / 1000f).roundToInt()
            cardioTimerLiveData.value = lastCardioCountTillFinish
        }

        override fun onFinish() {
            cardioTimerLiveData.value = 0
            // One second after a phase ends, it pauses if the app is in the background, advances
            // if auto-scroll is on, and otherwise waits for a manual moveToNext.
            delayHandler.postDelayed({
                if (isAppInBackground == true)
                    requestPause()
                else if (autoScrollEnabled)
                    moveToNext()
            }, 1000)

        }
    }

    /**
     * Sets the background flag on every tick and, when it finishes, posts true to
     * delayedPauseLiveData.
     */
    inner class PauseCounter(millis: Long, interval: Long) : CountDownTimer(millis, interval) {
        override fun onTick(millis: Long) {
            isAppInBackground = true
        }

        override fun onFinish() {
            isAppInBackground = true
            delayedPauseLiveData.postValue(true)
        }
    }

    class PrefViewModelFactory constructor(
        private val mApplication: Application,
        private val appPreference: AppPreference
    ) :
        ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a LiveCardioViewModel with the given application
         * and preference.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) =
            (LiveCardioViewModel(mApplication, appPreference) as T)
    }

    private val COUNTER_DELAY_IN_MILLIS = 100L

    /**
     * Queues the delayed timer starts and the end-of-phase steps. onCleared removes all of its
     * pending callbacks.
     */
    private val delayHandler = Handler()

    override fun onCleared() {
        // Pending callbacks are removed first so that none can start a timer or advance the phase
        // after the cancel.
        delayHandler.removeCallbacksAndMessages(null)
        cardioCounter?.cancel()
        super.onCleared()
    }
}
