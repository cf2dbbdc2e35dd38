/*
 * Drives a screen for booking, rescheduling and cancelling video-call sessions with a trainer, and
 * builds the list of bookable weeks shown on it. Week cells come from the plan start date in
 * mStartDate, the preferred plan duration and the trainer's published_till window. The list is
 * then trimmed so the first cell is the current week, and getWeekTitleString applies the same
 * offset so its index lines up with that list. The three request methods share one shape: post a
 * busy state on loader, run the repository call in the view model's coroutine scope, turn the HTTP
 * response or exception into a Result, then post loader off and an Event on the matching LiveData.
 * Every LiveData here is written with postValue, so updates may come from background threads.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.modules.home.cell.BookSessionTimeCell
import com.seltafen.fitness.modules.home.cell.BookSessionWeekCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.extension.CalendarExtension.addField
import com.seltafen.fitness.support.extension.CalendarExtension.toISODateString
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.repository.VideoCallRepository
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.model.videocall.BookVideoCallRequest
import com.seltafen.repository.model.videocall.BookVideoCallResponse
import com.seltafen.repository.model.videocall.CancelVideoCallRequest
import com.seltafen.repository.model.videocall.CancelVideoCallResponse
import com.seltafen.repository.model.videocall.RescheduleVideoCallRequest
import com.seltafen.repository.model.videocall.RescheduleVideoCallResponse
import com.seltafen.repository.prefs.AppPreference
import com.squareup.moshi.Moshi

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Holds the application, the preferences that supply the trainer id for every request, and the
 * repository that performs the video-call network calls.
 */
class BookSessionViewModel(
    val app: Application,
    val appPreference: AppPreference,
    private val videoCallRepository: VideoCallRepository
) :
    BaseScopeViewModel(app) {
    /**
     * Plan start as a yyyyMMdd string, or today's date when no plan is active. It is read once at
     * construction, so every week calculation in this instance counts from that value even if the
     * active plan changes later.
     */
    val mStartDate = PlanRepository.getActivePlan()?.plan?.startDate
        ?: DateHelper.parseDate(Date(), "yyyyMMdd")

    /**
     * Posted with (true, true) when a request starts and with (false, false) when it ends, in both
     * the success and the failure branch.
     */
    val loader = MutableLiveData<Event<Pair<Boolean, Boolean>>>()
    var mCancellationBooking: BookingWrap? = null

    /**
     * Backing store for mWeekDataList; only getWeeklySessionData writes to it.
     */
    private val _mWeekDataList = MutableLiveData<Event<List<BookSessionWeekCell>>>()
    val mWeekDataList: LiveData<Event<List<BookSessionWeekCell>>>
        get() = _mWeekDataList


    /**
     * Computes the week list synchronously on the caller's thread and posts it. The result
     * reflects the current date and the repository state at the moment of the call.
     */
    fun getWeeklySessionData() {
        _mWeekDataList.postValue(Event(getWeekData()))
    }

    private fun getWeekData(): List<BookSessionWeekCell> {
        val weekList = ArrayList<BookSessionWeekCell>()
        mStartDate?.let {
            val startDate = DateHelper.getDate(it, "yyyyMMdd")

            val startCalendar = Calendar.getInstance()
            startCalendar.time = startDate
            // Plan length in whole weeks, rounded up: a duration of 30 gives ceil(30 / 7.0) = 5.
            // With no preferred duration, one week is used.
            val planDuration =
                PlanRepository.getPreferredPlanDuration()?.let {
                    Math.ceil(it / 7.0).toInt()
                } ?: 1

            val currentDate = DateHelper.parseDate(Date(), "yyyyMMdd")
            val startPlanDate = DateHelper.parseDate(
                startCalendar.time,
                "yyyyMMdd"
            )
            // Day offset between today and the plan start. getCurrentWeekIndex derives the first
            // shown week from the same difference, which keeps the trimming in step with this
            // count.
            val diff = DateHelper.getDaysDifference(
                currentDate,
                startPlanDate,
                "yyyyMMdd"
            )
            val videoConf = TrainerRepository.getTrainer()?.trainer?.videoSchedulingConf
            // Despite its name, this is a number of days (default 14), added to diff before
            // dividing by 7.
            val maxAllowedWeeks = videoConf?.published_till ?: 2 * 7
            // Weeks from plan start to the end of the published window, rounded up. For example,
            // diff 10 and published_till 14 give ceil(24 / 7.0) = 4, which is then capped at the
            // plan length.
            var weekCount = Math.ceil((diff + maxAllowedWeeks) / 7.0).toInt()

            //Limit data by published till week span
            if (planDuration < weekCount) weekCount = planDuration

            // Latest bookable day: now plus published_till days (default 14). Any week whose end
            // falls after it carries this date as its third cell value.
            val maxCalendar = Calendar.getInstance()
            maxCalendar.addField(Calendar.DATE, videoConf?.published_till ?: 2 * 7)
            for (i in 0 until weekCount) {
                val weekStartCal = Calendar.getInstance()
                weekStartCal.time = startCalendar.time
                // Week i starts 7*i days after the plan start and ends 7*(i+1) days after it.
                // Fresh Calendar instances keep startCalendar itself unchanged across iterations.
                weekStartCal.addField(Calendar.DATE, i * 7)

                val weekEndCal = Calendar.getInstance()
                weekEndCal.time = startCalendar.time
                weekEndCal.addField(Calendar.DATE, (i + 1) * 7)
                // Each cell carries the week index as text and the start date, or an empty string
                // if formatting yields null. It carries the cap date only when the week runs past
                // maxCalendar; otherwise that value is null.
                val weekData = BookSessionWeekCell(
                    "$i",
                    DateHelper.parseDate(
                        weekStartCal.time,
                        "yyyyMMdd"
                    ) ?: "",
                    if (weekEndCal.after(maxCalendar))
                        DateHelper.parseDate(maxCalendar.time, "yyyyMMdd")
                    else null
                )

                weekList.add(weekData)
            }
        }

        // Drops weeks that are already over. With four weeks built and a current week index of 1,
        // weeks 1 to 3 remain. Clamping to size returns an empty list instead of throwing once the
        // plan has ended.
        return weekList.subList(getCurrentWeekIndex().coerceAtMost(weekList.size), weekList.size)
    }


    /**
     * Formats a span of duration days that begins at date (yyyyMMdd). The start is written as dd
     * MMM and the end as dd MMM yyyy. The end is date + duration - 1, so a 7-day range runs from
     * day D to day D+6.
     */
    private fun getDateRange(date: String, duration: Int): String {
        val calendarStart = Calendar.getInstance()
        calendarStart.time = DateHelper.getDate(date, "yyyyMMdd")

        val startText =
            DateHelper.parseDate(calendarStart.time, "dd MMM")

        calendarStart.add(Calendar.DATE, duration - 1)
        val endText = DateHelper.parseDate(calendarStart.time, "dd MMM yyyy")
        return "$startText - $endText"
    }

    /**
     * Title for the week at index in the trimmed list from getWeekData: plan start, plus the
     * current week offset, plus index weeks. For example, current week 1 and index 2 give plan
     * start + 21 days. With no start date, the range begins today.
     */
    fun getWeekTitleString(index: Int): String {
        val calendar = Calendar.getInstance()
        val weekData = Calendar.getInstance()
        mStartDate?.let {
            calendar.time = DateHelper.getDate(it, "yyyyMMdd")
            weekData.time = calendar.time
            weekData.addField(Calendar.DATE, getCurrentWeekIndex() * 7)
            weekData.addField(Calendar.DATE, index * 7)
        }
        return getDateRange(DateHelper.format("yyyyMMdd", weekData.time), 7)
    }

    /**
     * Counts whole weeks between today and the plan start using integer division, so 13 days gives
     * 1. Negative results are clamped to 0. When mStartDate is null, both calendars hold today and
     * the result is 0.
     */
    private fun getCurrentWeekIndex(): Int {
        val calendar = Calendar.getInstance()
        val weekData = Calendar.getInstance()
        mStartDate?.let {
            calendar.time = DateHelper.getDate(it, "yyyyMMdd")
        }
        val current = DateHelper.parseDate(weekData.time, "yyyyMMdd")
        val week =
            DateHelper.getDaysDifference(
                current,
                DateHelper.parseDate(calendar.time, "yyyyMMdd"),
                "yyyyMMdd"
            ) / 7

        return if (week < 0) 0 else week
    }

    /**
     * Created lazily. mBookCallResponse exposes this same instance read-only, so observers see
     * exactly what bookSession posts here.
     */
    private val _bookCallResponse: MutableLiveData<Event<DataState<BookVideoCallResponse>>> by lazy {
        MutableLiveData<Event<DataState<BookVideoCallResponse>>>()
    }

    val mBookCallResponse: LiveData<Event<DataState<BookVideoCallResponse>>> by lazy {
        _bookCallResponse
    }
    var mSelectedSession: BookSessionTimeCell? = null
    /**
     * Books the slot in cell for the trainer id stored in preferences. The loader is posted before
     * the coroutine starts, so the busy state is raised straight away.
     */
    fun bookSession(token: String, cell: BookSessionTimeCell) {
        loader.postValue(Event(Pair(true, true)))
        launch {
            // The repository returns a Deferred, which is awaited inside the try below so that
            // network exceptions reach its catch.
            val deferred = videoCallRepository.bookVideoCallSessionAsync(
                token,
                BookVideoCallRequest(
                    appPreference.getTrainerId(),
                    cell.date.toISODateString()
                )
            )
            val result: Result<BookVideoCallResponse?> = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    // OkHttp lets an error body be read only once. It is therefore captured as a
                    // string and reused by all three parsers.
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    Timber.e(errorString)
                    // The error body may come in any of the known error formats
                    val moshi = Moshi.Builder().build()
                    // Each known error format is parsed in its own try, so a body that doesn't
                    // match one format yields null without stopping the other attempts.
                    var message = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        // The !! turns a null parse into an exception that the catch maps to null.
                        // Otherwise every message list is flattened and joined, so two fields with
                        // one message each give "a, b".
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiError = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)
                    } catch (e: Exception) {
                        null
                    }
                    val errorList = jsonApiError?.errorList
                    // JSON:API errors take priority. Each one maps its source parameter, or an
                    // empty key when it has none, to its capitalized detail; when keys repeat,
                    // associate keeps the last detail.
                    if (errorList != null) {
                        Result.Failure(
                            RequestException(
                                response.code(),
                                errorList.associate {
                                    (it.source?.parameter ?: "") to it.detail.capitalize()
                                }
                            )
                        )
                    } else {
                        // Without a JSON:API list, the default message is used first, then the
                        // joined dynamic messages, then an empty string, always under the empty
                        // key.
                        if (message == null) message = dynamicMessage
                        Result.Failure(
                            RequestException(response.code(), mapOf("" to (message ?: "")))
                        )
                    }
                }
            } catch (e: Exception) {
                // Connectivity exceptions such as timeouts or an unknown host are not logged,
                // while any other exception is logged under the Network Request tag. Both kinds
                // become a Failure.
                if (e !is UnknownHostException && e !is SocketException
                    && e !is SocketTimeoutException && e !is TimeoutException
                    && e !is ConnectException
                ) {
                    Timber.tag("Network Request").e(e)
                }
                Result.Failure(e)
            }

            // Both branches turn the loader off before posting the outcome on the response
            // LiveData.
            if (result is Result.Success) {
                loader.postValue(Event(Pair(false, false)))
                _bookCallResponse.postValue(result.body?.let { Event(DataState.Success(it)) })
            } else if (result is Result.Failure) {
                loader.postValue(Event(Pair(false, false)))
                _bookCallResponse.postValue(
                    Event(
                        toFailureDataState(result)
                    )
                )
            }
        }
    }



    /**
     * Lazily created backing store, exposed read-only through mRescheduleCallResponse.
     */
    private val _rescheduleCallResponse: MutableLiveData<Event<DataState<RescheduleVideoCallResponse>>> by lazy {
        MutableLiveData<Event<DataState<RescheduleVideoCallResponse>>>()
    }

    val mRescheduleCallResponse: LiveData<Event<DataState<RescheduleVideoCallResponse>>> by lazy {
        _rescheduleCallResponse
    }

    /**
     * Moves an existing booking to the slot in cell. The request sends the trainer id, the booking
     * id, the old booking time and the new slot time, and its error handling and posting match
     * bookSession.
     */
    fun rescheduleSession(
        token: String,
        cell: BookSessionTimeCell,
        cancellationBooking: BookingWrap
    ) {

        loader.postValue(Event(Pair(true, true)))
        // The old booking time is converted to a Calendar on the caller's thread, before the
        // coroutine starts.
        val bookingDate = Calendar.getInstance()
        bookingDate.time = cancellationBooking.booking.time?.toDate()
        launch {
            val deferred = videoCallRepository.rescheduleBookingAsync(
                token,
                RescheduleVideoCallRequest(
                    appPreference.getTrainerId(),
                    cancellationBooking.id,
                    bookingDate.toISODateString(),
                    cell.date.toISODateString()
                )
            )
            // Same mapping as in bookSession: a successful response becomes Success with its body
            // and code, error bodies go through the three parsers, and exceptions become Failure.
            val result: Result<RescheduleVideoCallResponse?> = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    Timber.e(errorString)
                    // The error body may come in any of the known error formats
                    val moshi = Moshi.Builder().build()
                    var message = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!
                            .errors.values.flatten().joinToString(", ")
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
                                errorList.associate {
                                    (it.source?.parameter ?: "") to it.detail.capitalize()
                                }
                            )
                        )
                    } else {
                        if (message == null) message = dynamicMessage
                        Result.Failure(
                            RequestException(response.code(), mapOf("" to (message ?: "")))
                        )
                    }
                }
            } catch (e: Exception) {
                if (e !is UnknownHostException && e !is SocketException
                    && e !is SocketTimeoutException && e !is TimeoutException
                    && e !is ConnectException
                ) {
                    Timber.tag("Network Request").e(e)
                }
                Result.Failure(e)
            }
            // The loader is cleared before the reschedule outcome is posted, just as in
            // bookSession.
            if (result is Result.Success) {
                loader.postValue(Event(Pair(false, false)))
                _rescheduleCallResponse.postValue(result.body?.let { Event(DataState.Success(it)) })
            } else if (result is Result.Failure) {
                loader.postValue(Event(Pair(false, false)))
                _rescheduleCallResponse.postValue(
                    Event(
                        toFailureDataState(result)
                    )
                )
            }
        }
    }


    /**
     * Lazily created backing store, exposed read-only through mCancelCallResponse.
     */
    private val _cancelCallResponse: MutableLiveData<Event<DataState<CancelVideoCallResponse>>> by lazy {
        MutableLiveData<Event<DataState<CancelVideoCallResponse>>>()
    }

    val mCancelCallResponse: LiveData<Event<DataState<CancelVideoCallResponse>>> by lazy {
        _cancelCallResponse
    }

    /**
     * Cancels a booking by its id and original time for the stored trainer. It shows the same
     * loader and posts an Event on mCancelCallResponse when done.
     */
    fun cancelSession(token: String, booking: BookingWrap) {

        loader.postValue(Event(Pair(true, true)))
        val bookingDate = Calendar.getInstance()
        // The booking time is read on the caller's thread, so the request is built from the
        // booking as it was when cancelSession was called.
        bookingDate.time = booking.booking.time?.toDate()
        launch {
            val deferred = videoCallRepository.cancelBookingAsync(
                token,
                CancelVideoCallRequest(
                    appPreference.getTrainerId(),
                    booking.id,
                    bookingDate.toISODateString()
                )
            )
            // The cancel response or exception is turned into a Result in the same way as in
            // bookSession, with JSON:API errors keyed by parameter taking priority over single
            // messages.
            val result: Result<CancelVideoCallResponse?> = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    Timber.e(errorString)
                    // The error body may come in any of the known error formats
                    val moshi = Moshi.Builder().build()
                    var message = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!
                            .errors.values.flatten().joinToString(", ")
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
                                errorList.associate {
                                    (it.source?.parameter ?: "") to it.detail.capitalize()
                                }
                            )
                        )
                    } else {
                        if (message == null) message = dynamicMessage
                        Result.Failure(
                            RequestException(response.code(), mapOf("" to (message ?: "")))
                        )
                    }
                }
            } catch (e: Exception) {
                if (e !is UnknownHostException && e !is SocketException
                    && e !is SocketTimeoutException && e !is TimeoutException
                    && e !is ConnectException
                ) {
                    Timber.tag("Network Request").e(e)
                }
                Result.Failure(e)
            }
            // Whether the call succeeded or failed, the loader is turned off first and then the
            // Event is posted on _cancelCallResponse.
            if (result is Result.Success) {
                loader.postValue(Event(Pair(false, false)))
                _cancelCallResponse.postValue(result.body?.let { Event(DataState.Success(it)) })
            } else if (result is Result.Failure) {
                loader.postValue(Event(Pair(false, false)))
                _cancelCallResponse.postValue(
                    Event(
                        toFailureDataState(result)
                    )
                )
            }
        }
    }
}
