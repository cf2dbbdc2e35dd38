/*
 * Wraps Google Fit access in one singleton, where every data call first checks that the
 * permissions in fitnessOptions are granted for the account from
 * GoogleSignIn.getAccountForExtension, and otherwise returns quietly with nothing or null.
 * initializedGoogleFit starts the consent flow on a BaseActivity, and the result comes back later
 * through that activity with the given request code. The recording methods subscribe and
 * unsubscribe calories and heart rate. The read methods build aggregated history requests with
 * one-day buckets, and they either pass the response to callbacks or hand the Task to the caller.
 * Small helpers convert meters and format integers.
 */
package com.seltafen.fitness.ui.googlefit

import android.content.Context
import com.seltafen.fitness.ui.core.BaseActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

object GoogleFitApi {
    /**
     * Passed to requestPermissions unless a caller supplies another code, so the activity's result
     * handling sees this value when the consent flow ends.
     */
    const val GOOGLE_FIT_SETUP_REQUEST_CODE = 12434

    // Read access to the Google Fit data types used by the app
    var fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_MOVE_MINUTES, FitnessOptions.ACCESS_READ)
        .build()


    /**
     * Check Google Fit connection status
     */
    fun checkGoogleFitStatus(context: Context): Boolean {
        // Permissions are checked against the same fitnessOptions used to build requests, so
        // adding a data type above makes this false until the user grants access again.
        val account =
            GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        return GoogleSignIn.hasPermissions(account, fitnessOptions)
    }

    /**
     * Returns true only when access already exists; otherwise it launches the consent flow and
     * returns false at once, with the outcome arriving later as an activity result. The cast
     * throws ClassCastException if context is not a BaseActivity.
     */
    fun initializedGoogleFit(context: Context, requestCode: Int = GOOGLE_FIT_SETUP_REQUEST_CODE): Boolean {
        val account =
            GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                (context as BaseActivity<*>),
                requestCode,
                account,
                fitnessOptions
            )
            return false
        }
        return true
    }

    /**
     * Start recoding workout calories and heart rate on Google Fit
     */
    fun startWorkoutRecording(context: Context) {
        if (!checkGoogleFitStatus(context)) return
        // The two subscriptions are separate Tasks whose results are not observed, so a failure of
        // one does not stop the other and is never reported.
        Fitness.getRecordingClient(
            context,
            GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        ).subscribe(DataType.TYPE_CALORIES_EXPENDED)
        Fitness.getRecordingClient(
            context,
            GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        ).subscribe(DataType.TYPE_HEART_RATE_BPM)
    }

    /**
     * Stop recoding workout calories and heart rate on Google Fit
     */
    fun stopWorkoutRecording(context: Context) {
        if (!checkGoogleFitStatus(context)) return
        Fitness.getRecordingClient(
            context,
            GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        ).unsubscribe(DataType.TYPE_CALORIES_EXPENDED)
        Fitness.getRecordingClient(
            context,
            GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        ).unsubscribe(DataType.TYPE_HEART_RATE_BPM)
    }

    /**
     * Disconnect google fit connection
     */
    fun disconnectGoogleFit(context: Context): Task<Void> {
        // Revoking access removes the granted Fit permissions, after which checkGoogleFitStatus is
        // false and every read or recording method here returns early until initializedGoogleFit
        // is run again.
        return GoogleSignIn.getClient(
            context,
            GoogleSignInOptions.Builder()
                .addExtension(fitnessOptions)
                .build()
        ).revokeAccess()
    }

    fun getDailyDataType(
        startDate: Calendar, context: Context,
        callback: ((DataReadResponse) -> Unit),
        callbackException: ((Exception) -> Unit),
        what: DataType
    ) {
        // Without permission neither callback is invoked, so a caller waiting on them gets no
        // signal.
        if (!checkGoogleFitStatus(context)) return

        // Mutates the caller's Calendar, and seconds and milliseconds are kept: a startDate at
        // 14:32:17 becomes 00:00:17 of the same day.
        startDate.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
        }

        // The end is always today at 23:59 with the current seconds, whatever day startDate names,
        // so the range runs from startDate's day through the end of today.
        val endDate = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
        }

        // Buckets are 24-hour spans counted from the start, so a start three days ago at 00:00 up
        // to today 23:59 yields four buckets.
        val readRequest = DataReadRequest.Builder()
            .aggregate(what)
            .setTimeRange(startDate.timeInMillis, endDate.timeInMillis, TimeUnit.MILLISECONDS)
            .bucketByTime(1, TimeUnit.DAYS)
            .build()

        Fitness.getHistoryClient(
            context,
            GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        )
            .readData(readRequest)
            .addOnSuccessListener {
                callback(it)
            }
            .addOnFailureListener { callbackException(it) }
    }

    fun getHomeData(
        startDate: Calendar, endDate: Calendar, context: Context
    ): Task<DataReadResponse>? {

        // Null rather than a failed Task signals missing permission, so callers must check for
        // null before adding listeners.
        if (!checkGoogleFitStatus(context)) return null

        val account = GoogleSignIn.getAccountForExtension(context, fitnessOptions)

        // An end date in the future is clamped to the current time of day
        val current = Calendar.getInstance()
        // Only the time of day is copied and the date fields stay, so an endDate later today
        // becomes now, while an endDate on a later day keeps that day with the current clock time.
        // Milliseconds are not copied, and the caller's Calendar is changed in place.
        if (endDate.after(current)) {
            endDate[Calendar.HOUR_OF_DAY] = current[Calendar.HOUR_OF_DAY]
            endDate[Calendar.MINUTE] = current[Calendar.MINUTE]
            endDate[Calendar.SECOND] = current[Calendar.SECOND]
        }

        // Both the raw and AGGREGATE forms of each type are requested, nine in all, and each daily
        // bucket carries one aggregated dataset per request.
        val readRequest = DataReadRequest.Builder()
            .aggregate(DataType.TYPE_DISTANCE_DELTA)
            .aggregate(DataType.AGGREGATE_DISTANCE_DELTA)
            .aggregate(DataType.TYPE_HEART_RATE_BPM)
            .aggregate(DataType.TYPE_STEP_COUNT_DELTA)
            .aggregate(DataType.AGGREGATE_STEP_COUNT_DELTA)
            .aggregate(DataType.TYPE_CALORIES_EXPENDED)
            .aggregate(DataType.AGGREGATE_CALORIES_EXPENDED)
            .aggregate(DataType.TYPE_MOVE_MINUTES)
            .aggregate(DataType.AGGREGATE_MOVE_MINUTES)
            .setTimeRange(startDate.timeInMillis, endDate.timeInMillis, TimeUnit.MILLISECONDS)
            .bucketByTime(1, TimeUnit.DAYS)
            .build()

        return Fitness.getHistoryClient(context, account).readData(readRequest)
    }


    fun syncCaloriesHeartRate(
        startDate: Calendar, endDate: Calendar, context: Context
    ): Task<DataReadResponse>? {
        if (!checkGoogleFitStatus(context)) return null

        // Unlike getHomeData, the end date is used as given with no clamping to the current time.
        val account = GoogleSignIn.getAccountForExtension(context, fitnessOptions)
        val readRequest = DataReadRequest.Builder()
            .aggregate(DataType.TYPE_HEART_RATE_BPM)
            .aggregate(DataType.TYPE_CALORIES_EXPENDED)
            .aggregate(DataType.AGGREGATE_CALORIES_EXPENDED)
            .setTimeRange(startDate.timeInMillis, endDate.timeInMillis, TimeUnit.MILLISECONDS)
            .bucketByTime(1, TimeUnit.DAYS)
            .build()

        return Fitness.getHistoryClient(context, account)
            .readData(readRequest)
    }


    /**
     * Format a timestamp in milliseconds as a date string
     */
    private fun timestampToDate(timestamp: Long): String {
        // Uses the device's default locale and time zone, so 0L prints as "Thu, 1 Jan 1970
        // 00:00:00" only where the zone is UTC and day names are English.
        val timeFormat = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss")
        val cal: Calendar = Calendar.getInstance()
        cal.timeInMillis = timestamp
        return timeFormat.format(cal.time)
    }

    /**
     * Get date time in milliseconds
     */
    private fun dateToTimestamp(date: String): Long {
        // Empty or unparseable input yields -1. XXX accepts offsets written as "Z" or "+02:00",
        // and the pattern requires the three millisecond digits.
        if (date.isEmpty()) return -1
        var time: Long = -1
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        try {
            val parsedDate = simpleDateFormat.parse(date)
            time = parsedDate.time
        } catch (e: ParseException) {

        }
        return time
    }

    fun getMeterToMiles(value: Double?): Double? {
        var miles: Double? = null
        try {
            // A null input gives null; 1609.344 meters times this factor gives about 1.0 mile.
            miles = value?.times(0.000621371192)
        } catch (e: Exception) {
        }
        return miles
    }

    fun getMeterToKiloMeter(value: Double?): Double? {
        var km: Double? = null
        try {
            // A null input gives null; 2500.0 meters gives 2.5 kilometers.
            km = value?.div(1000)
        } catch (e: Exception) {
        }
        return km
    }

    fun getFormattedNumberValue(value: Int?): String {
        // The grouping separator follows the default locale, so 1234567 becomes "1,234,567" in
        // English locales, and null becomes "0".
        return if (value != null) String.format(
            "%,d",
            value
        ) else "0"
    }
}
