/*
 * Sends Firebase Analytics events, either merged with a set of default tags or with caller
 * parameters only. The default tags come from the active plan, the current user and the stored
 * trainer id, and are read again on every call. planName and currentWeek are lazy instead, so each
 * is computed on first access and then kept for the life of the process. Koin must be started
 * before tags are built, and any exception while logging is caught and printed rather than thrown.
 */
package com.seltafen.repository.util

import android.os.Bundle

import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.Plan
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import org.koin.core.KoinComponent
import org.koin.core.inject

object AnalyticsUtils : KoinComponent {

    /**
     * Read on each access; empty string when no plan is active.
     */
    private val planId: String
        get() = PlanRepository.getActivePlan()?.id ?: ""

    private val userId: String
        get() = UserRepository.getCurrentUser()?.id ?: ""

    private val userEmail: String
        get() = UserRepository.getCurrentUser()?.user?.profile?.email ?: ""

    /**
     * Fixed at first access, so a later change of active plan does not show here.
     */
    val planName: String by lazy { PlanRepository.getActivePlan()?.plan?.name ?: "" }

    /**
     * Whole weeks since the plan start, counted from 1: a 10-day difference gives 10 / 7 = 1 by
     * integer division, so "Week 2".
     */
    val currentWeek: String by lazy {
        AnalyticsUtils.getWeek(
            DateHelper.getCurrentDate("yyyyMMdd"),
            getPlanDetails()?.startDate ?: ""
        )
    }

    private val planState: String
        get() = PlanRepository.getActivePlan()?.plan?.planState ?: ""

    /**
     * Read through the injected preference on each access, so Koin must be started before any tag
     * is built.
     */
    private val companyID: String
        get() = preference.getTrainerId()

    internal val preference: AppPreference by inject()

    /**
     * Null tag values are passed to putString as they are.
     */
    fun logEvent(eventName: String, tagsMap: Map<String, String?> = HashMap()) {
        try {
            val bundle = Bundle()
            // Default tags are put first, so a caller tag with the same key replaces the default
            // value.
            defaultTags.forEach { (key, value) ->
                bundle.putString(key, value)
            }

            tagsMap.forEach { (key, value) ->
                bundle.putString(key, value)
            }
            Firebase.analytics.logEvent(eventName, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null paramsMap still logs the event, with an empty bundle.
     */
    fun logEventWithoutDefaultTags(eventName: String, paramsMap: HashMap<String, String>?) {
        try {
            val bundle = Bundle()

            paramsMap?.forEach { (key, value) ->
                bundle.putString(key, value)
            }

            Firebase.analytics.logEvent(eventName, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun getPlanDetails(): Plan? = PlanRepository.getActivePlan()?.plan

    internal fun getWeek(targetDate: String, planStartDate: String): String {
        // If getDaysDifference throws, the result is an empty string instead of a week label.
        return try {
            "Week " + (1 + (DateHelper.getDaysDifference(
                targetDate, planStartDate, "yyyyMMdd"
            ) / 7))
        } catch (e: Exception) {
            ""
        }
    }

    val defaultTags: Map<String, String>
        get() {
            // Read fresh on each call, like the tags beside it.
            val planStartDate = getPlanDetails()?.startDate ?: ""
            return mapOf(
                "user_email" to userEmail,
                "user_id" to userId,
                "plan_state" to planState,
                "plan_id" to planId,
                "plan_start_date" to planStartDate,
                "company_id" to companyID
            )
        }

    /**
     * Returns -1 when the plan has no start date or a blank one, otherwise the days from the start
     * date to today.
     */
    fun getPlanDayDiff(): Int {
        val planStartDate = getPlanDetails()?.startDate
        val todayDate = DateHelper.getCurrentDate("yyyyMMdd")
        return if (planStartDate.isNullOrBlank()) {
            -1
        } else {
            DateHelper.getDaysDifference(todayDate, planStartDate, "yyyyMMdd")
        }
    }

    /**
     * Empty when there is no local day-wise copy or it has no workout id.
     */
    fun getWorkoutId(): String =
        WorkoutDayWiseRepository.localCopy?.dayWise?.workoutId.orEmpty()
}
