/*
 * Backs a program schedule detail screen. It fetches a program by its explore id with a Firebase
 * ID token, turns it into a flat list of display cells, and lets the user schedule that program
 * from a picked week and day. Data flows from setExploreCell through enqueueScheduleDetails and
 * getScheduleDetails, where awaitResult turns the HTTP response into a Result, then into
 * mExploreSchedule and createCells, which rebuilds mCellList and posts it on mCellListLive. The
 * cached schedule is shared with the user-profile observer set up in init, which rebuilds the
 * cells on each successful user update once a schedule exists. Scheduling goes through
 * enqueueScheduleProgram and then scheduleProgram, with separate LiveData for manual and
 * auto-trial results, and loader is raised and lowered around each request.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application
import android.text.Spannable
import android.text.SpannableString

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailDescriptionCell
import com.seltafen.fitness.explore.cell.DetailImageBannerCell
import com.seltafen.fitness.explore.cell.DetailImageMetaCell
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.explore.cell.ScheduleDetailHeaderCell
import com.seltafen.fitness.explore.cell.ScheduleWorkoutInfoCell
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.modules.home.cell.homeActivity.toWorkoutModel
import com.seltafen.fitness.modules.profile.utils.DurationType
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.data.HomeCardViewType
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.data.WoMainButtonType
import com.seltafen.repository.model.explorehome.ExploreSchedule
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramRequest
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleResponse
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkout
import com.seltafen.repository.model.explorehome.ExploreScheduleWorkoutData
import com.seltafen.repository.model.explorehome.descLocalized
import com.seltafen.repository.model.explorehome.titleLocalized
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import com.squareup.moshi.Moshi

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

import retrofit2.Response

import timber.log.Timber

class ProgramScheduleDetailViewModel(
    val app: Application,
    val appPreference: AppPreference,
    val exploreRepository: HomeExploreRepository,
    val scheduleRepository: ScheduleRepository
) : BaseScopeViewModel(app) {
    /**
     * Posted true when a request starts and false once it resolves to success or failure, so
     * observers can show and hide a progress indicator.
     */
    val loader = MutableLiveData<Event<Boolean>>()
    var isReschedule = false
    /**
     * Set by setExploreCell; its exploreId is the default oid when scheduling the program.
     */
    var mExploreCell: ExploreItemCell? = null
    /**
     * Last fetched program, with thumbnails already updated. It is kept so the user observer can
     * rebuild the cells without another network call.
     */
    var mExploreSchedule: ExploreSchedule? = null
    private val _scheduleDetailResponse: MutableLiveData<Event<DataState<ExploreScheduleResponse>>>
            by lazy(ProgramScheduleDetailResponseLiveDataInitializer)
    /**
     * Exposes the same instance as the private holder, so posts from getScheduleDetails reach
     * whoever observes this property.
     */
    val mScheduleDetailResponseLive by lazy { _scheduleDetailResponse }

    private val _scheduleProgramResponse: MutableLiveData<Event<DataState<ExploreScheduleProgramResponse>>>
            by lazy(ProgramScheduleProgramResponseLiveDataInitializer)
    val mScheduleProgramResponseLive by lazy { _scheduleProgramResponse }

    private val _scheduleAutoTrialProgramResponse: MutableLiveData<Event<Boolean>>
            by lazy(ProgramScheduleAutoTrialResponseLiveDataInitializer)
    /**
     * Receives true after an auto-trial scheduling attempt, whether it succeeded or failed.
     */
    val mScheduleAutoTrialProgramResponse by lazy { _scheduleAutoTrialProgramResponse }

    /**
     * Rebuilt in place by createCells. Once it is non-empty, enqueueScheduleDetails re-posts it
     * instead of fetching again.
     */
    var mCellList = mutableListOf<Cell>()
    val mCellListLive = MutableLiveData<Event<List<Cell>>>()

    private val _userProfileLive: MediatorLiveData<Event<Boolean>>
            by lazy(ProgramScheduleUserProfileLiveDataInitializer)
    val mUserProfileLive: LiveData<Event<Boolean>> by lazy { _userProfileLive }

    val mDialogDatePickerLive = MutableLiveData<Event<Boolean>>()
    val mDialogWeekdayPickerLive = MutableLiveData<Event<Boolean>>()

    var mPickedDate: String = ""
    /**
     * mPickedWeek and mPickedDay are 1-based and are turned into the zero-based dayOffset sent by
     * scheduleProgram.
     */
    var mPickedWeek: Int = 1
    var mPickedDay: Int = 1

    init {
        getUserDetail()
    }

    private fun getUserDetail() {
        // Removing the source before adding it means a repeated call doesn't trip
        // MediatorLiveData's rejection of a source re-added with a different observer.
        _userProfileLive.removeSource(UserRepository.getCurrent())
        _userProfileLive.addSource(UserRepository.getCurrent()) {
            if (it != null && it.isSuccessful) {
                // Cells depend on the current user, for example the explore lock flag on each
                // workout cell, so they are rebuilt when the user changes. Before any schedule has
                // loaded this step is skipped and only the event is posted.
                mExploreSchedule?.let {
                    createCells(it)
                }

                _userProfileLive.postValue(Event(true))
            }
        }
    }

    fun setExploreCell(cell: ExploreItemCell) {
        mExploreCell = cell
        // Starts loading the detail for this cell's id. If cells were already built, it only
        // re-emits them.
        enqueueScheduleDetails(cell.exploreId)
    }

    private fun enqueueScheduleDetails(id: String) {
        if (mCellList.isEmpty()) {
            // getIdToken(false) reuses the cached Firebase token unless it has expired. With no
            // signed-in user, a failed token task or a null token, nothing is fetched and no
            // loader event is posted.
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                ?.addOnSuccessListener { result ->
                    result.token?.let { getScheduleDetails(id, it) }
                }
        } else {
            mCellListLive.postValue(Event(mCellList))
        }
    }

    private fun getScheduleDetails(id: String, token: String) {
        launch {
            loader.postValue(Event(true))

            // Users with no current record are treated as LEAD. Without explore queries, both
            // service parameters are sent as null.
            val userType = UserRepository.getCurrentUser()?.userType() ?: UserStateType.LEAD
            val (serviceType, serviceTypeId) = UserRepository.getCurrentUser()?.getExploreApiQueries()
                ?: Pair(null, null)

            val request = exploreRepository.getScheduleDetails(
                token, appPreference.getTrainerId(), id, userType.value, serviceType, serviceTypeId
            ).awaitResult()

            if (request is Result.Success) {
                loader.postValue(Event(false))
                // A successful response with a null body only lowers the loader; no detail event
                // is posted and the cells stay as they were.
                request.body?.let {
                    // Thumbnails of every main and other workout, across every week and day, are
                    // refreshed before the program is cached, so cells built now and later see the
                    // updated values.
                    it.program.data.forEach { week ->
                        week.value.forEach { map ->
                            map.value.main?.updateThumbnail()
                            map.value.other?.forEach {
                                it.updateThumbnail()
                            }
                        }
                    }

                    mExploreSchedule = it.program
                    createCells(it.program)

                    _scheduleDetailResponse.postValue(Event(DataState.Success(it)))
                }
            } else if (request is Result.Failure) {
                loader.postValue(Event(false))
                _scheduleDetailResponse.postValue(Event(request.toFailureDataState()))
            }
        }
    }

    // Awaits the call and maps the response, an error body or a thrown exception to a Result
    private suspend fun <T> Deferred<Response<T>>.awaitResult(): Result<T> {
        return try {
            val response = await()
            if (response.isSuccessful) {
                Result.Success(response.body(), response.code())
            } else {
                val errorString = response.errorBody()?.source()?.readUtf8()
                Timber.e(errorString)
                val moshi = Moshi.Builder().build()
                val message = try {
                    moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString)?.message
                } catch (e: Exception) {
                    null
                }
                val dynamicErrors = try {
                    moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)
                        ?.errors?.values?.flatten()?.joinToString(", ")
                } catch (e: Exception) {
                    null
                }
                val jsonApiError = try {
                    moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)
                } catch (e: Exception) {
                    null
                }
                val errorList = jsonApiError?.errorList
                if (errorList != null) {
                    Result.Failure(
                        RequestException(
                            response.code(),
                            errorList.associate { (it.source?.parameter ?: "") to it.detail.capitalize() }
                        )
                    )
                } else {
                    Result.Failure(
                        RequestException(
                            response.code(),
                            mapOf("" to (message ?: dynamicErrors ?: ""))
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Connectivity and timeout exceptions are not logged, but every caught exception still
            // becomes a Failure. The callers therefore always receive a Result and lower the
            // loader.
            if (e !is UnknownHostException && e !is SocketException && e !is SocketTimeoutException
                && e !is TimeoutException && e !is ConnectException
            ) {
                Timber.tag("Network Request").e(e)
            }
            Result.Failure(e)
        }
    }

    private fun createCells(data: ExploreSchedule) {
        // Clearing first keeps a rebuild triggered by the user observer from duplicating cells.
        // Cells are added in order: banner, title, duration, workouts per week, minutes per
        // workout, description, then the week sections.
        mCellList.clear()
        data.thumbnail?.let {
            mCellList.add(DetailImageBannerCell(it))
        }

        data.titleLocalized()?.let {
            mCellList.add(DetailTitleCell(it))
        }

        data.duration?.let {
            val durationString =
                SpannableString(getDurationString(it, data.durationType ?: ""))
            val typeface = ResourcesCompat.getFont(ExploreUtil.app, R.font.montserratsemibold)
            typeface?.let {
                // Bold the leading count
                val tsSpan =
                    CustomTypefaceSpan("", typeface)
                durationString.setSpan(
                    tsSpan,
                    0,
                    if (durationString.indexOf(" ") != -1) durationString.indexOf(" ") else 0,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            mCellList.add(
                DetailImageMetaCell(
                    R.drawable.ic_calendar_dark,
                    durationString,
                    ExploreEntryType.WORKOUTS.value
                )
            )
        }

        // Builds a "min-max workouts / week" label. A zero minimum is dropped, and equal bounds
        // show only once. For example, 2 and 4 give "2-4", 0 and 3 give "3", and 3 and 3 give "3".
        if (data.min_wo_week != null || data.max_wo_week != null) {
            var durationString: String = if (data.min_wo_week == 0) {
                ""
            } else "${data.min_wo_week ?: ""}"

            if (data.min_wo_week != data.max_wo_week) {
                durationString += if (durationString.isEmpty()) "" else "-"
                durationString += "${data.max_wo_week ?: ""}"
            }

            // The appended text always starts with a space, so the indexOf(" ") used for the span
            // below is never -1.
            durationString += " ${app.getString(R.string.workouts)} / ${app.getString(R.string.week)}"

            val durationSpan = SpannableString(durationString)
            val typeface = ResourcesCompat.getFont(ExploreUtil.app, R.font.montserratsemibold)
            typeface?.let {
                // Bold the leading count range
                val tsSpan =
                    CustomTypefaceSpan("", typeface)
                durationSpan.setSpan(
                    tsSpan,
                    0,
                    durationString.indexOf(" "),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            mCellList.add(
                DetailImageMetaCell(
                    R.drawable.ic_profile_trainer,
                    durationSpan,
                    ExploreEntryType.WORKOUTS.value
                )
            )
        }

        if (data.min_wo_duration != null || data.max_wo_duration != null) {
            // Trainer threshold used to decide whether the minimum workout duration is shown. A
            // null threshold is treated as 0 below.
            val excludeRestDuration =
                TrainerRepository.getTrainer()?.trainer?.explore_settings?.main_workout_duration

            // The minimum is shown, divided by 60, only when it is non-null, at least 60 and no
            // less than the threshold. For example, a min of 1800 and a max of 2700 with a
            // threshold of 1500 give "30-45". A min of 600 with a threshold of 900 is dropped and
            // gives just "45".
            var durationString: String =
                if (data.min_wo_duration == null || (data.min_wo_duration?.div(60) == 0)) {
                    ""
                } else (if ((data.min_wo_duration
                        ?: 0) >= (excludeRestDuration ?: 0)
                ) "${data.min_wo_duration?.div(60) ?: ""}" else "")

            if (data.min_wo_duration != data.max_wo_duration) {
                durationString += if (durationString.isEmpty()) "" else "-"
                durationString += "${data.max_wo_duration?.div(60) ?: ""}"
            }

            durationString += " ${app.getString(R.string.mins)} / ${app.getString(R.string.workout)}"

            val durationSpan =
                SpannableString(durationString)
            val typeface = ResourcesCompat.getFont(ExploreUtil.app, R.font.montserratsemibold)
            typeface?.let {
                // Bold the leading minutes range
                val tsSpan =
                    CustomTypefaceSpan("", typeface)
                durationSpan.setSpan(
                    tsSpan,
                    0,
                    durationString.indexOf(" "),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            mCellList.add(
                DetailImageMetaCell(
                    R.drawable.ic_timer_start,
                    durationSpan,
                    ExploreEntryType.WORKOUTS.value
                )
            )
        }

        data.descLocalized()?.let {
            mCellList.add(DetailDescriptionCell(it))
        }

        // Week keys such as "w1", "w2" and "w10" are compared as numbers, giving 1, 2, 10 rather
        // than string order. A key with no number becomes 0, and its lookup of "w0" below then
        // finds no days.
        val sortedWeekList = data.data.keys.map { it.replace("w", "").toIntOrNull() ?: 0 }.sorted()
        val targetSet = mutableSetOf<Int>()

        for (organisedIntWeek in sortedWeekList) {
            // Weeks already folded into an earlier combined header are skipped here. This keeps
            // one header for a run of identical weeks.
            if (targetSet.contains(organisedIntWeek)) continue

            // With week combining on, consecutive identical weeks share one header, such as "Week
            // 1 - 3". Only the first week's workouts are listed, since the lookup below uses
            // organisedIntWeek. mutableSetOf keeps insertion order, so firstOrNull and lastOrNull
            // are the run's start and end.
            if (TrainerRepository.getTrainer()?.isScheduleWeekCombineEnabled() == true) {
                val weekList = mutableSetOf<Int>()
                verifyNextWeek(data, organisedIntWeek, weekList)
                targetSet.addAll(weekList)

                if (weekList.size == 1) mCellList.add(ScheduleDetailHeaderCell(app.getString(R.string.weekTitle) + " " + organisedIntWeek))
                else mCellList.add(
                    ScheduleDetailHeaderCell(
                        app.getString(R.string.weekTitle) + " " + weekList.firstOrNull() + " - " + weekList.lastOrNull()
                    )
                )
            } else {
                mCellList.add(ScheduleDetailHeaderCell(app.getString(R.string.weekTitle) + " " + organisedIntWeek))
            }

            data.data["w$organisedIntWeek"]?.let {
                createWorkoutCell(it, organisedIntWeek)
            }
        }

        mCellListLive.postValue(Event(mCellList))
    }

    /**
     * Adds weekNumber to weekList, then recurses while the next week has the same sorted day keys
     * and each day compares equal. For example, if w1 and w2 match but w3 differs, the result is
     * {1, 2}. A missing next week ends the run.
     */
    private fun verifyNextWeek(
        program: ExploreSchedule,
        weekNumber: Int,
        weekList: MutableSet<Int>
    ): MutableSet<Int> {
        weekList.add(weekNumber)
        program.data["w${weekNumber + 1}"]?.let { nextWeek ->
            val currentWeek = program.data["w$weekNumber"]
            val organisedCurrentWeek = currentWeek?.keys?.sorted()
            val organisedNextWeek = nextWeek.keys?.sorted()

            if (organisedCurrentWeek == organisedNextWeek) {
                currentWeek?.keys?.sorted()?.forEach {
                    val currentWeekDay = currentWeek[it]
                    val nextWeekDay = nextWeek[it]

                    // Returning from verifyNextWeek here stops at the first differing day, so the
                    // next week is not added and recursion ends.
                    if (currentWeekDay != nextWeekDay) return@verifyNextWeek weekList
                }

                weekList.add(weekNumber + 1)
                verifyNextWeek(program, weekNumber + 1, weekList)
            }
        }
        return weekList
    }

    private fun createWorkoutCell(data: Map<String, ExploreScheduleWorkoutData>, weekNo: Int) {
        // The trainer flags decide whether each workout cell gets a day tag and whether days are
        // numbered per week or across the whole program.
        val isTagEnabled = TrainerRepository.getTrainer()?.isScheduleDayTagEnabled() == true
        val isTagEnabledContinuously = TrainerRepository.getTrainer()?.isScheduleDayTagContinuous() == true
        val excludeRestDuration =
            TrainerRepository.getTrainer()?.trainer?.explore_settings?.main_workout_duration

        // Day keys such as "d1" and "d7" are sorted numerically. A key with no number becomes 0
        // and is looked up as "d0".
        val sortedDayList =
            data.keys.map { it.replace("d", "").toIntOrNull() ?: 0 }.sorted()

        for (dayNo in sortedDayList) {
            var dayTitle = ""

            if (isTagEnabled) {
                dayTitle =
                    app.getString(R.string.dayTitle) + " " + if (isTagEnabledContinuously) (((weekNo - 1) * 7) + dayNo) else dayNo
            }

            val actualDayKey = "d${dayNo}"

            data[actualDayKey]?.let { dayData ->
                dayData.main?.let {
                    // Rest days produce no cell. Days with no main workout are skipped too, since
                    // the let never runs.
                    if (it.id == HomeDataUtils.WorkoutTypes.REST.value) {
                        return@let
                    }

                    val title = getDurationBaseTitle(
                        excludeRestDuration, it, data, actualDayKey
                    )

                    val scheduleWorkoutInfoCell = ScheduleWorkoutInfoCell(
                        dayTitle,
                        title,
                        ExploreUtil.getSubTitleTextWorkout(it),
                        it.thumbnail,
                        UserRepository.getCurrentUser()?.isExploreLocked() == true,
                        data[actualDayKey],
                        weekNo
                    )
                    mCellList.add(scheduleWorkoutInfoCell)
                }
            }
        }
    }

    /**
     * Picks the title shown for a day. With a threshold set and a main workout shorter than it,
     * the first other workout at or above the threshold supplies the title. For example, with
     * threshold 600, a main of 300 and others of 200 ("A") and 900 ("B"), the title is "B". If
     * none qualifies, or the found title is empty, it is the main title or "". Otherwise it is the
     * main title, which may be null.
     */
    private fun getDurationBaseTitle(
        excludeRestDuration: Int?,
        it: ExploreScheduleWorkout,
        data: Map<String, ExploreScheduleWorkoutData>,
        actualDayKey: String
    ): String? {
        var title: String? = null

        if (excludeRestDuration != null) {
            // Main workout is shorter than the threshold: take the title of the first other workout that meets it
            if ((it.duration ?: 0) < excludeRestDuration) {
                data[actualDayKey]?.other?.firstOrNull { otherWorkout ->
                    if ((otherWorkout.duration ?: 0) >= excludeRestDuration) {
                        title = otherWorkout.title
                        return@firstOrNull true
                    }
                    return@firstOrNull false
                }

                data[actualDayKey]?.other?.forEach { }

                if (title.isNullOrEmpty()) {
                    title = it.title ?: ""
                }
            } else {
                title = it.title
            }
        } else {
            title = it.title
        }
        return title
    }

    /**
     * Weeks and months are derived by integer division of the day count. For example, 21 days as
     * WEEK gives 3, 10 gives 1, and 45 as MONTH gives 1. The same quotient picks the plural form
     * and fills the placeholder. Unknown types show the raw count and type.
     */
    private fun getDurationString(durationCount: Int, type: String): String {
        return when (type) {
            DurationType.DAYS.value -> {
                app.resources.getQuantityString(
                    R.plurals.day_data_plurals,
                    durationCount,
                    durationCount.toString()
                )
            }
            DurationType.WEEK.value -> {
                app.resources.getQuantityString(
                    R.plurals.week_data_plurals,
                    durationCount / 7,
                    (durationCount / 7).toString()
                )
            }
            DurationType.MONTH.value -> {
                app.resources.getQuantityString(
                    R.plurals.month_data_plurals,
                    durationCount / 30,
                    (durationCount / 30).toString()
                )
            }
            else -> {
                "$durationCount $type"
            }
        }
    }

    /**
     * oid defaults to the current explore cell's id, or "" when no cell has been set. As in
     * loading, nothing is sent without a token.
     */
    fun enqueueScheduleProgram(
        oid: String = mExploreCell?.exploreId ?: "",
        startDate: String,
        isAutoTrialSchedule: Boolean = false
    ) {
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnSuccessListener { result ->
                result.token?.let {
                    scheduleProgram(it, oid, startDate, isAutoTrialSchedule)
                }
            }
    }

    private fun scheduleProgram(
        token: String, oid: String, startDate: String, isAutoTrialSchedule: Boolean = false
    ) {
        viewModelScope.launch {
            loader.postValue(Event(true))

            val request = scheduleRepository.scheduleProgram(
                token,
                ExploreScheduleProgramRequest(
                    trainerId = appPreference.getTrainerId(), oid = oid,
                    startDate = startDate, dayOfWeek = Calendar.getInstance(Locale.getDefault())
                        .get(
                            Calendar.DAY_OF_WEEK
                        ), isAutomatic = isAutoTrialSchedule, dayOffset = if (isAutoTrialSchedule) null
                    else ((mPickedWeek - 1) * 7) + (mPickedDay - 1)
                )
            ).awaitResult()

            if (request is Result.Success) {
                loader.postValue(Event(false))

                // A manual schedule whose success body is null posts no result; only the loader is
                // lowered.
                request.body?.let {
                    if (isAutoTrialSchedule) {
                        _scheduleAutoTrialProgramResponse.postValue(Event(true))
                    } else {
                        _scheduleProgramResponse.postValue(Event(DataState.Success(it)))
                    }
                }
            } else if (request is Result.Failure) {
                loader.postValue(Event(false))
                // Auto-trial attempts post true on failure as well, so observers of that stream
                // can't tell success from failure.
                if (isAutoTrialSchedule) {
                    _scheduleAutoTrialProgramResponse.postValue(Event(true))
                } else {
                    _scheduleProgramResponse.postValue(Event(request.toFailureDataState()))
                }
            }
        }
    }

    /**
     * Expands one day's data into workout cells, main workout first and then each other workout.
     * Alternates are unwrapped unless the trainer's explore settings turn this off; with no
     * settings they are unwrapped by default.
     */
    fun getWorkoutCells(data: ExploreScheduleWorkoutData): ArrayList<WorkoutCell> {
        val list = arrayListOf<WorkoutCell>()
        val showAltWorkouts =
            TrainerRepository.getTrainer()?.trainer?.explore_settings?.unwraps_alts ?: true
        val type = WoMainButtonType.from(
            TrainerRepository.getTrainer()?.trainer?.workoutConfig?.mainWoBtn
        )

        data.main?.let { main ->
            val isSectionHeader = !main.alternates.isNullOrEmpty() && showAltWorkouts && data.other.isNullOrEmpty()
            val transformedModel = main.toWorkoutModel()

            if (isSectionHeader) {
                list.add(
                    WorkoutCell(
                        transformedModel
                    )
                )

                main.alternates?.forEach { alternate ->
                    list.add(
                        WorkoutCell(
                            alternate.toWorkoutModel()
                        )
                    )
                }
            } else {
                // For tile buttons, the main model is put at the front of its options when it has
                // an alternate name, or when it has none but is a single video. Otherwise the
                // options hold only the alternates.
                val options = main.alternates?.map { it.toWorkoutModel() }?.toMutableList()

                // For tile buttons the main workout leads its alternates; without an alt name only a single video does
                if (!options.isNullOrEmpty() && type == WoMainButtonType.TILE) {
                    if (transformedModel.workout?.altNameLocalized.isNullOrEmpty()) {
                        if (transformedModel.workout?.isSingleVideo == true) {
                            options.add(0, transformedModel)
                        }
                    } else {
                        options.add(0, transformedModel)
                    }
                }

                // Without a trainer workout config, the cell uses the no-view-all type.
                val viewMoreType = TrainerRepository.getTrainer()?.trainer
                    ?.workoutConfig?.viewMoreType
                    ?: HomeCardViewType.NO_VIEW_ALL.v

                list.add(
                    WorkoutCell(
                        transformedModel,
                        options,
                        viewMoreType,
                        woMainButtonType = type
                    )
                )
            }
        }

        // Other workouts follow the same option rules as a non-header main workout, each as its
        // own cell after the main ones.
        data.other?.forEach {
            val transformedModel = it.toWorkoutModel()
            val options = it.alternates?.map { it.toWorkoutModel() }?.toMutableList()

            if (!options.isNullOrEmpty() && type == WoMainButtonType.TILE) {
                if (transformedModel.workout?.altNameLocalized.isNullOrEmpty()) {
                    if (transformedModel.workout?.isSingleVideo == true) {
                        options.add(0, transformedModel)
                    }
                } else {
                    options.add(0, transformedModel)
                }
            }

            val viewMoreType = TrainerRepository.getTrainer()?.trainer
                ?.workoutConfig?.viewMoreType
                ?: HomeCardViewType.NO_VIEW_ALL.v

            list.add(
                WorkoutCell(
                    transformedModel,
                    options,
                    viewMoreType,
                    woMainButtonType = type
                )
            )
        }
        return list
    }

    fun openDatePicker() {
        // These one-shot events ask the observing screen to show the date picker or the weekday
        // picker.
        mDialogDatePickerLive.postValue(Event(true))
    }

    fun openWeekdayDatePicker() {
        mDialogWeekdayPickerLive.postValue(Event(true))
    }
}
