/*
 * Keeps one workout session's day-wise record in WorkoutDayWiseRepository.localCopy, a
 * repository-level object that the day-wise getters and mutators here all read or write in place.
 * initDayWise loads or creates that record once, snapshots it through onDayWiseCopy, and posts it
 * to dayWiseLiveData. Later calls such as setInitialState, markComplete, completeLater,
 * updateFeedback and purgeDayWise edit it and persist it through saveState. These do nothing while
 * localCopy is null, so they belong after the load callback. Setting properties read preferences
 * first and fall back to the trainer's workoutConfig, and the TTSHelper built at construction is
 * shut down in onCleared.
 */
package com.seltafen.fitness.ui.workout

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.speech.TTSHelper
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.ExerciseInfoWrap
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.data.Workout
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp
import java.util.Date

open class BaseWorkoutViewModel(
    app: Application,
    private val appPreference: AppPreference
) :
    BaseScopeViewModel(app) {
    /**
     * MediatorLiveData forwards source updates only while it has an active observer, so the load
     * callback in initDayWise runs only once the UI observes this.
     */
    val dayMediatorLiveData = MediatorLiveData<WorkoutDayWiseWrap?>()
    val dayWiseLiveData = MutableLiveData<WorkoutDayWiseWrap?>()
    val startWorkoutLiveData = MutableLiveData<Boolean>()
    val workoutFinishLiveData = MutableLiveData<Boolean>()
    val onCompleteLaterLive = MutableLiveData<Event<Boolean>>()
    val onQuiteCompleteLive = MutableLiveData<Event<Boolean>>()
    /**
     * Snapshot taken in onDayWiseCopy and put back by purgeDayWise; it stays null until a load
     * callback has run.
     */
    private var dayWiseInitialState: WorkoutDayWiseWrap? = null
    var ttsHelper: TTSHelper? = null
    var workout: Workout? = null
    var activeIndex = 0
    /**
     * Read only by saveState during a purge; nothing in this class assigns it.
     */
    protected var exerciseInfoInitialState: ExerciseInfoWrap? = null
    /**
     * Must be set before initDayWise and setInitialState, because a null value is written into the
     * ids as the text "null" by the string template.
     */
    var dayId: String? = null

    init {
        ttsHelper = TTSHelper(app.baseContext)
    }

    /**
     * Builds a four-part id from day, workout, type and plan; with no active plan and dayId "d3",
     * workout id "w9", it is "d3:w9:<WORKOUT value>:free".
     */
    fun initDayWise(workout: Workout) {
        val activePlan = PlanRepository.getActivePlan()
        val planId = activePlan?.id ?: "free"
        val workoutDayWiseId =
            "$dayId:${workout.id}:${HomeDataUtils.WorkoutTypes.WORKOUT.value}:${planId}"

        dayMediatorLiveData.addSource(
            WorkoutDayWiseRepository.getWorkoutDayWiseById(
                workoutDayWiseId
            )
        ) { res ->
            if (WorkoutDayWiseRepository.localCopy == null) {
                if (res.isSuccessful()) {
                    // Wraps a copy of the returned dayWise rather than the emitted object itself.
                    res.data()?.apply {
                        WorkoutDayWiseRepository.localCopy =
                            WorkoutDayWiseWrap(id, remotePath, this.dayWise.copy())
                    } ?: run {
                        // A successful result with no data is handled the same way as a failure: a
                        // new record is made for this id.
                        createDayWiseLocalCopy(workoutDayWiseId)
                    }

                } else {
                    createDayWiseLocalCopy(workoutDayWiseId)

                }
                // The snapshot is taken before posting, so it reflects the loaded state before any
                // UI edits.
                onDayWiseCopy()
                dayWiseLiveData.postValue(WorkoutDayWiseRepository.localCopy)
            }
        }
    }

    private fun createDayWiseLocalCopy(workoutDayWiseId: String) {
        WorkoutDayWiseRepository.localCopy =
            WorkoutDayWiseWrap.make(workoutDayWiseId)
    }

    /**
     * Stamps workoutId as only "dayId:workoutId", unlike the four-part record id, plus the plan,
     * the type and a start time of now.
     */
    fun setInitialState() {
        WorkoutDayWiseRepository.localCopy?.apply {
            val activePlan = PlanRepository.getActivePlan()
            val planId = activePlan?.id ?: "free"
            this.dayWise.workoutId = "$dayId:${workout?.id}"
            this.dayWise.plan_id = planId
            this.dayWise.type = HomeDataUtils.WorkoutTypes.WORKOUT.value
            this.dayWise.start_time = Timestamp(Date())
        }
    }

    /**
     * Acts only on a record already marked complete, clearing its counters and each log entry's
     * completed flag so the workout can be redone; log entries themselves remain.
     */
    fun resetState() {
        WorkoutDayWiseRepository.localCopy?.apply {
            if (this.dayWise.is_complete) {
                this.dayWise.is_complete = false
                this.dayWise.completed = 0
                this.dayWise.duration = 0
                this.dayWise.log?.values?.forEach {
                    it.forEach { workoutLog ->
                        workoutLog.completed = false
                    }
                }
            }
        }
    }


    /**
     * These getters return defaults when there is no local copy; date and startTime then fall back
     * to the current time, a new Timestamp on each read.
     */
    val duration: Int get() {
        return WorkoutDayWiseRepository.localCopy?.dayWise?.duration ?: 0
    }

    val date: Timestamp get() {
        return WorkoutDayWiseRepository.localCopy?.dayWise?.date ?: Timestamp(Date())
    }

    val startTime: Timestamp get() {
        return WorkoutDayWiseRepository.localCopy?.dayWise?.start_time ?: Timestamp(Date())
    }

    val calories: Int get() {
        return WorkoutDayWiseRepository.localCopy?.dayWise?.cals ?: 0
    }

    val avgHeartRate: Int get() {
        return WorkoutDayWiseRepository.localCopy?.dayWise?.avg_hr ?: 0
    }

    val maxHeartRate: Int get() {
        return WorkoutDayWiseRepository.localCopy?.dayWise?.max_hr ?: 0
    }

    val minHeartRate: Int get() {
        return WorkoutDayWiseRepository.localCopy?.dayWise?.min_hr ?: 0
    }

    val workoutFeedBackType: Int get() {
        return WorkoutDayWiseRepository.localCopy?.dayWise?.feedback ?: 0
    }

    val workoutFeedBackReviewNotes: String get() {
        return WorkoutDayWiseRepository.localCopy?.dayWise?.notes ?: ""
    }

    /**
     * The update methods edit memory only; nothing is stored until saveState runs through
     * markComplete, completeLater, updateFeedback or purgeDayWise.
     */
    fun updateFeedBackType(feedBackType: Int) {
        WorkoutDayWiseRepository.localCopy?.apply {
            this.dayWise.feedback = feedBackType
        }
    }

    fun updateFeedBackReviewNotes(feedBackNote: String) {
        WorkoutDayWiseRepository.localCopy?.apply {
            this.dayWise.notes = feedBackNote
        }
    }

    fun updateExerciseCount(total: Int) {
        WorkoutDayWiseRepository.localCopy?.apply {
            this.dayWise.exCount = total
        }
    }

    fun updateCompleted(completed: Int) {
        WorkoutDayWiseRepository.localCopy?.apply {
            this.dayWise.completed = completed
        }
    }

    fun updateDuration(duration: Int) {
        WorkoutDayWiseRepository.localCopy?.apply {
            this.dayWise.duration = duration
        }
    }

    /**
     * Sets completed equal to exCount, for example 8 of 8, and zeroes calories, heart rates and
     * feedback; date and end_time come from separate Date() calls.
     */
    fun markComplete() {
        WorkoutDayWiseRepository.localCopy?.apply {
            this.dayWise.completed = this.dayWise.exCount
            this.dayWise.is_complete = true

            this.dayWise.cals = 0
            this.dayWise.min_hr = 0
            this.dayWise.max_hr = 0
            this.dayWise.avg_hr = 0
            this.dayWise.feedback = 0

            this.dayWise.date = Timestamp(Date())
            this.dayWise.end_time = Timestamp(Date())
            saveState()
        }
    }

    /**
     * Keeps duration only if some exercise was completed: completed 0 with duration 120 stores 0,
     * while completed 3 keeps 120.
     */
    fun completeLater() {
        WorkoutDayWiseRepository.localCopy?.apply {
            this.dayWise.is_complete = false
            this.dayWise.end_time = Timestamp(Date())
            this.dayWise.date = Timestamp(Date())

            this.dayWise.cals = 0
            this.dayWise.min_hr = 0
            this.dayWise.max_hr = 0
            this.dayWise.avg_hr = 0
            this.dayWise.feedback = 0

            if (this.dayWise.completed == 0) {
                this.dayWise.duration = 0
            }
            saveState()
        }
        // Posted even when there is no local copy; setValue requires the main thread.
        onCompleteLaterLive.value = Event(true)
    }

    /**
     * Sets is_complete to true as well as storing the feedback and notes.
     */
    fun updateFeedback(feedBack: Int, reviewNotes: String) {
        WorkoutDayWiseRepository.localCopy?.apply {
            this.dayWise.is_complete = true
            this.dayWise.feedback = feedBack
            this.dayWise.notes = reviewNotes
            saveState()
        }
    }

    /**
     * If no snapshot was taken, localCopy becomes null and saveState writes nothing, but the event
     * is still posted.
     */
    fun purgeDayWise() {
        WorkoutDayWiseRepository.localCopy = dayWiseInitialState
        saveState(true)
        onQuiteCompleteLive.value = Event(true)
    }

    // When purging, the app info is restored from its initial state instead of being derived from the day-wise copy.
    protected fun saveState(purge: Boolean = false) {
        // An empty id is treated as not yet stored, so the record is added; otherwise the existing
        // record is updated.
        WorkoutDayWiseRepository.localCopy?.apply {
            if (this.id.isEmpty()) {
                WorkoutDayWiseRepository.addWorkoutDayWise(this)
            } else {
                WorkoutDayWiseRepository.updateDayWise(this)
            }
            if (purge) {
                // When purging, app info is taken from exerciseInfoInitialState and is skipped if
                // that is null.
                exerciseInfoInitialState?.apply {
                    AppInfoRepository.update(this)
                }
            } else {
                WorkoutDayWiseRepository.updateAppInfo(this)
            }
        }
    }

    // Keeps a deep copy of the day-wise state so it can be restored by purgeDayWise().
    open fun onDayWiseCopy() {
        // meta and source are set before the copy so that the snapshot includes them.
        WorkoutDayWiseRepository.localCopy?.apply {
            this.dayWise.meta = workout
            this.dayWise.source = workout?.source
            val initialLogState: HashMap<String, ArrayList<WorkoutLog>>? =
                this.dayWise.log?.let { log ->
                    val exerciseWiseLog = HashMap<String, ArrayList<WorkoutLog>>()
                    // Each WorkoutLog is copied one by one so later changes, such as resetState
                    // clearing completed, do not reach the snapshot; map is used only for its side
                    // effect.
                    log.map {
                        val copies = ArrayList<WorkoutLog>()
                        it.value.forEach { entity ->
                            copies.add(entity.copy())
                        }
                        exerciseWiseLog[it.key] = copies
                    }
                    exerciseWiseLog
                }
            val copyLocalCopy = this.dayWise.copy()
            copyLocalCopy.log = initialLogState
            dayWiseInitialState = WorkoutDayWiseWrap(
                this.id,
                this.remotePath,
                copyLocalCopy

            )

        }
    }

    var autoScrollEnabled: Boolean
        get() {
            // The preference wins; if it is unset, the trainer's autoForward is used, and true
            // applies when neither exists.
            return appPreference.getAutoScrollEnabled()
                ?: TrainerRepository.getTrainer()?.trainer?.workoutConfig?.autoForward ?: true
        }
        set(enable) {
            appPreference.setAutoScrollEnabled(enable)
        }

    var videoMute: Boolean
        get() {
            return appPreference.getVideoMute()
                ?: TrainerRepository.getTrainer()?.trainer?.workoutConfig?.muteByDefault ?: false
        }
        set(mute) {
            appPreference.setVideoMute(mute)
        }

    var bgMusic: Boolean
        get() {
            // Unlike the other settings, this has no trainer fallback and is read directly from
            // the preference.
            return appPreference.getBgMusic()
        }
        set(enable) {
            appPreference.setBgMusic(enable)
        }

    var showVideo: Boolean
        get() {
            return appPreference.getShowVideo()
        }
        set(show) {
            appPreference.setShowVideo(show)
        }

    var logRepWeight: Boolean
        get() {
            return appPreference.getLogRepWeight()
                ?: TrainerRepository.getTrainer()?.trainer?.workoutConfig?.logRepsWeight ?: true
        }
        set(log) {
            appPreference.setLogRepWeight(log)
        }

    var speechAssistance: Boolean
        get() {
            // Inverts the trainer's utteranceMuted flag; with no preference and no trainer, muted
            // defaults to true, so speech is off.
            return appPreference.getTtsEnabled()
                ?: !(TrainerRepository.getTrainer()?.trainer?.workoutConfig?.utteranceMuted
                    ?: true)
        }
        set(enable) {
            appPreference.setTtsEnabled(enable)
        }

    var exerciseDing: Boolean
        get() {
            // Falls back from the preference to the trainer's exerciseDing, then to false.
            return (appPreference.getExerciseDing()
                ?: TrainerRepository.getTrainer()?.trainer?.workoutConfig?.exerciseDing) ?: false
        }
        set(enable) {
            appPreference.setExerciseDing(enable)
        }

    fun isLoggableWorkout(): Boolean {
        // The type match is case-sensitive; any other type, or null groups or exercises, yields
        // false.
        if (workout?.type.equals(
                HomeDataUtils.WorkoutTypes.WORKOUT.value,
                ignoreCase = false
            )
        ) {
            workout?.WOGroups?.apply {
                forEach { group ->
                    group.exercises?.apply {
                        forEach { ex ->
                            if (ex.ref_type == ExerciseType.REPS.value || ex.ref_type == ExerciseType.REPS_W_WEIGHT.value
                                ) {
                                // Non-local return: the first REPS or REPS_W_WEIGHT exercise ends
                                // the whole function with true.
                                return true
                            }
                        }
                    }

                }
            }
        }
        return false
    }

    fun getUtteranceLiveData(): MutableLiveData<Boolean>? {
        return ttsHelper?.utteranceLD
    }

    fun isUttering(): Boolean {
        return ttsHelper?.isUttering ?: false
    }

    fun requestSpeech(text: String) {
        // speechAssistance is re-read from preferences on every request, so a change in settings
        // takes effect on the next utterance.
        if (speechAssistance) ttsHelper?.speak(text)
    }

    override fun onCleared() {
        super.onCleared()
        // Shuts down the TTS engine created in init once the ViewModel is cleared.
        ttsHelper?.shutdown()
    }
}
