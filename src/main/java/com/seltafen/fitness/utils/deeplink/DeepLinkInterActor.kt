package com.seltafen.fitness.utils.deeplink

import android.content.Context
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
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

    fun isCheckInEditAllowed(): Boolean {
        return CheckInUtils.isCheckInEditAllowed()
    }

    /**
     * Each tracker is queried only when its flag is on, and the Fitbit check is skipped if Google
     * Fit already reports true. Both flags off gives false without any call.
     */
    fun isUserActivityTrackerEnabled(context: Context, isGoogleFitEnabled: Boolean, isFitbitEnabled: Boolean): Boolean {
        return (if (!isGoogleFitEnabled) false else GoogleFitApi.checkGoogleFitStatus(context))
                || (if (!isFitbitEnabled) false else FitBitApiManager.isAuthorized())
    }
}
