/*
 * Bundles the checks and actions that deep-link handling relies on behind one object. Booking,
 * check-in, plan purchase and fitness-tracker questions are passed straight through to the
 * repositories and utilities that answer them, so callers need only this one entry point.
 */
package com.seltafen.fitness.utils.deeplink

import android.app.Activity
import android.content.Context
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.utils.startPlanPurchaseActivity
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.core.BookingRepository
import com.seltafen.repository.fitbit.FitBitApiManager

object DeepLinkInterActor {
    fun canJoinLiveSession(sessionId: String): Boolean {
        return BookingRepository.canDirectlyJoinSession(sessionId)
    }

    fun getUpComingLiveSessionById(sessionId: String): BookingWrap? {
        return BookingRepository.getUpComingSessionById(sessionId)
    }

    fun getLatestUpComingLiveSession(): BookingWrap? {
        return BookingRepository.getLatestUpcomingBooking()
    }

    /**
     * Opens the purchase page of the plan when it can be bought ([isAvailable]), else says that no
     * plan is available.
     */
    fun purchaseProgram(activity: Activity, planId: String, isAvailable: Boolean) {
        if (isAvailable) {
            activity.startPlanPurchaseActivity(planId)
        } else {
            activity.showLongToast(activity.getString(R.string.planNotAvailableTitle))
        }
    }

    fun isCheckInEditAllowed(): Boolean {
        return CheckInUtils.isCheckInEditAllowed()
    }

    /**
     * A tracker counts only if its flag is set and its own check passes. Because ||
     * short-circuits, Fitbit authorization is never queried when Google Fit is enabled and
     * connected. With both flags false the result is false without any check.
     */
    fun isUserActivityTrackerEnabled(context: Context, isGoogleFitEnabled: Boolean, isFitbitEnabled: Boolean): Boolean {
        return (if (!isGoogleFitEnabled) false else GoogleFitApi.checkGoogleFitStatus(context))
                || (if (!isFitbitEnabled) false else FitBitApiManager.isAuthorized())
    }
}
