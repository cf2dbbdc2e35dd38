/*
 * Collects the string literals used as JSON field names and form parameters, so request builders
 * and response parsers share one spelling. The snake-case entries follow OAuth 2.0 and PKCE
 * parameter names. The camel-case ones are matched against activity and heart-rate payloads, so
 * each must equal the remote field exactly, including case.
 */
package com.seltafen.repository.util

object JsonKeyUtils {

    const val KEY_CODE_VERIFIER = "code_verifier"

    const val KEY_CODE_CHALLENGE = "code_challenge"

    const val KEY_CODE_CHALLENGE_METHOD = "code_challenge_method"

    const val KEY_RESPONSE_TYPE = "response_type"

    const val KEY_CODE = "code"

    const val KEY_REFRESH_TOKEN = "refresh_token"

    const val KEY_ACCESS_TOKEN = "access_token"

    const val KEY_EXPIRES_IN = "expires_in"

    const val KEY_TOKEN_TYPE = "token_type"

    const val KEY_USER_ID = "user_id"

    const val KEY_FITBIT_INFO = "fitbit_info"

    const val KEY_FITBIT = "fitbit"

    const val KEY_SCOPE = "scope"

    const val KEY_DATE_TIME = "dateTime"

    /**
     * The hyphen keeps this from being a Kotlin identifier, so lookups of this field have to pass
     * the string rather than rely on a property name.
     */
    const val KEY_ACTIVITIES_HEART = "activities-heart"

    const val KEY_MIN = "min"

    const val KEY_MAX = "max"

    const val KEY_VALUE = "value"

    const val KEY_CLIENT_ID = "client_id"

    const val KEY_GRANT_TYPE = "grant_type"

    /**
     * Unlike its neighbours, this is a value sent under KEY_GRANT_TYPE, not a key.
     */
    const val KEY_AUTHORIZATION_CODE = "authorization_code"

    const val KEY_REDIRECT_URI = "redirect_uri"

    const val KEY_START_TIME = "startTime"

    const val KEY_ACTIVITY = "activity"

    const val KEY_ACTIVITIES = "activities"

    const val KEY_ACTIVITY_CALORIES = "activityCalories"

    const val KEY_CALORIES_BMR = "caloriesBMR"

    const val KEY_DURATION = "duration"

    const val KEY_HEART_AVG = "averageHeartRate"

    const val KEY_HEART_RATE_ZONES = "heartRateZones"

    const val KEY_ACTIVITY_ID = "activityId"

    const val KEY_CALORIES = "calories"

    const val KEY_NAME = "name"

    const val KEY_STEPS = "steps"

    const val KEY_DISTANCE = "distance"

    const val KEY_FLOORS = "floors"

    const val KEY_FAIRLY_ACTIVE_MINUTES = "fairlyActiveMinutes"

    const val KEY_VERY_ACTIVE_MINUTES = "veryActiveMinutes"

    const val KEY_LIGHTLY_ACTIVE_MINUTES = "lightlyActiveMinutes"

    const val KEY_SUMMARY = "summary"

    const val KEY_DISTANCES = "distances"

    const val KEY_CALORIES_OUT = "caloriesOut"

    const val KEY_MINUTES = "minutes"

}
