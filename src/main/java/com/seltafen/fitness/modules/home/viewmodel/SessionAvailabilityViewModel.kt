/*
 * Fetches a trainer's availability for a date range and publishes the outcome through LiveData.
 * getWeekAvailability turns the yyyyMMdd inputs into start and end calendars, moves the start to
 * the current time when the range covers it, shows the loader and then awaits the repository call
 * in a coroutine. A failed response is read in up to three error formats and reduced to a
 * RequestException. Both outcomes hide the loader first and then post a one-shot Event to
 * mCheckAvailabilityResponse.
 */
package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.repository.VideoCallRepository
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.model.videocall.CheckAvailabilityRequest
import com.seltafen.repository.model.videocall.CheckAvailabilityResponse
import com.seltafen.repository.prefs.AppPreference
import com.squareup.moshi.Moshi
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.launch
import timber.log.Timber

class SessionAvailabilityViewModel(
    val app: Application,
    val appPreference: AppPreference,
    private val videoCallRepository: VideoCallRepository
) : BaseScopeViewModel(app) {

    /**
     * The first flag shows or hides the loader, and the second is the isFullScreen value from
     * toggleLoading; getWeekAvailability always posts false for the second.
     */
    val loader = MutableLiveData<Event<Pair<Boolean, Boolean>>>()

    private val _checkAvailabilityResponse by lazy {
        MutableLiveData<Event<DataState<CheckAvailabilityResponse>>>()
    }
    /**
     * Observers get the same object as the private MutableLiveData, typed as read-only LiveData.
     */
    val mCheckAvailabilityResponse: LiveData<Event<DataState<CheckAvailabilityResponse>>> by lazy { _checkAvailabilityResponse }

    /**
     * When weekEnd is null the range is seven days from weekStart. The id of cancellationBooking,
     * if one is given, is sent with the request.
     */
    fun getWeekAvailability(token: String, weekStart: String, weekEnd: String?, cancellationBooking: BookingWrap?) {
        var startCalendar = Calendar.getInstance()
        val startCal = DateHelper.getDate(weekStart, "yyyyMMdd")
        // Only the day, month and year are taken from the parsed weekStart. The time of day is set
        // later, either by markDayStart or by the current-time branch.
        startCalendar.time = CalendarExtension.copyFields(startCalendar, Calendar.getInstance().apply { time = startCal }, Calendar.DATE, Calendar.MONTH, Calendar.YEAR).time

        // Example: with no weekEnd, a start on the 3rd gives an end on the 10th before markDayEnd
        // runs.
        val endCalender = if (weekEnd == null)
            CalendarExtension.addField(Calendar.getInstance().also { cal ->
                cal.time = CalendarExtension.copyFields(cal, startCalendar, Calendar.DATE, Calendar.MONTH, Calendar.YEAR).time
            }, Calendar.DATE, 7)
        else {
            val endCal = DateHelper.getDate(weekEnd, "yyyyMMdd")
            Calendar.getInstance().also { cal ->
                cal.time = CalendarExtension.copyFields(cal, Calendar.getInstance().apply { time = endCal }, Calendar.DATE, Calendar.MONTH, Calendar.YEAR).time
            }
        }

        // If the range starts today or includes the present moment, the start moves to now plus
        // the trainer's book_by minutes, or plus 0 when there is no config. At 14:00 with book_by
        // 60, slots are requested from 15:00.
        if (DateHelper.isToday(startCalendar.timeInMillis) || (startCalendar.before(Calendar.getInstance()) && endCalender.after(Calendar.getInstance()))) {
            startCalendar = Calendar.getInstance()
            CalendarExtension.addField(startCalendar, Calendar.MINUTE, TrainerRepository.getTrainer()?.trainer?.videoSchedulingConf?.book_by
                    ?: 0)
        } else CalendarExtension.markDayStart(startCalendar)
        // The end is moved to the end of its day in both branches.
        CalendarExtension.markDayEnd(endCalender)

        loader.postValue(Event(Pair(true, false)))

        launch {
            val availabilityDeferred = videoCallRepository.getAvailabilityForDatesAsync(
                    token,
                    CheckAvailabilityRequest(appPreference.getTrainerId(), CalendarExtension.toISODateString(startCalendar), CalendarExtension.toISODateString(endCalender), cancellationBooking?.id))
            // Exceptions thrown while awaiting become Result.Failure, so the when block below
            // always runs and the loader is always hidden.
            val result: Result<CheckAvailabilityResponse?> = try {
                val response = availabilityDeferred.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    val errorJson = response.errorBody()?.source()?.readUtf8()
                    Timber.e(errorJson)
                    // The error body may come in any of the known error formats, so each one is tried
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        // This joins every message of every field with ", ". The !! throws on a
                        // null parse, and the catch then gives null.
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorJson)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiError = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)
                    } catch (e: Exception) {
                        null
                    }
                    val errorList = jsonApiError?.errorList
                    // JSON:API errors take precedence and map each parameter to its capitalized
                    // detail. A missing parameter uses the "" key, and for repeated keys the last
                    // entry wins. Otherwise a single "" key holds the default message, then the
                    // dynamic message, then an empty string.
                    if (errorList != null) {
                        Result.Failure(RequestException(response.code(), errorList.associate {
                            (it.source?.parameter ?: "") to it.detail.capitalize()
                        }))
                    } else {
                        Result.Failure(RequestException(response.code(), mapOf("" to (defaultMessage ?: dynamicMessage ?: ""))))
                    }
                }
            } catch (e: Exception) {
                // Connectivity failures are expected offline, so only other exceptions are logged.
                if (e !is UnknownHostException && e !is SocketException && e !is SocketTimeoutException
                        && e !is TimeoutException && e !is ConnectException) {
                    Timber.tag("Network Request").e(e)
                }
                Result.Failure(e)
            }

            when (result) {
                is Result.Success -> {
                    loader.postValue(Event(Pair(false, false)))
                    // A successful response with no body posts null instead of an Event.
                    _checkAvailabilityResponse.postValue(result.body?.let { Event(DataState.Success(it)) })
                }
                is Result.Failure -> {
                    loader.postValue(Event(Pair(false, false )))
                    _checkAvailabilityResponse.postValue(Event(result.toFailureDataState()))
                }
            }
        }
    }

    /**
     * This lets the UI drive the same loader stream directly, including the full-screen flag.
     */
    fun toggleLoading(shouldShow: Boolean, isFullScreen: Boolean) {
        loader.postValue(Event(Pair(shouldShow, isFullScreen)))
    }
}
