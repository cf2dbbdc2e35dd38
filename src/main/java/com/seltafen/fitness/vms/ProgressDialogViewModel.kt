/*
 * Builds LiveData for a progress dialog from repository singletons: a check-in by id, whether a
 * pack can be bought, whether the check-in header card is clickable, and the next booking that has
 * not yet ended. Each method maps a repository stream with Transformations.map, so results follow
 * every emission while observed.
 */
package com.seltafen.fitness.vms

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.components.CheckInWrap
import com.seltafen.repository.core.BookingRepository
import com.seltafen.repository.core.CheckInRepository
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.PackRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.BookingStatus
import com.seltafen.repository.data.CheckIn
import java.util.Calendar

class ProgressDialogViewModel(val app: Application) : BaseScopeViewModel(app) {

    fun getCheckInWrapById(checkInDocId: String): LiveData<Resource<CheckInWrap>> {
        return CheckInRepository.getCheckInWrapLiveData(checkInDocId)
    }

    /**
     * Null when the repository gives no pack LiveData. Otherwise true only for a successful
     * resource whose pack is active or hidden and has at least one active price option.
     */
    fun getActivePackWrap(path: String): LiveData<Boolean>? {
        return PackRepository.getPackLive(path)
            ?.let { packLive ->
                Transformations.map(packLive) { resource ->
                    resource.isSuccessful()
                            && (resource.data()?.let { wrap ->
                        (wrap.pack.active == true || wrap.pack.hidden == true)
                                && !wrap.pack.price_opts.isNullOrEmpty()
                                && (wrap.pack.price_opts?.any { it.active == true } == true)
                    } ?: false)
                }
            }
    }

    fun isCheckInHeaderCardClickable(): LiveData<Boolean> {
        return Transformations.map(CheckInRepository.listLimitCheckin()) { res ->
            return@map if (res.isSuccessful()) {
                // Picks the check-in with the largest date parsed as Int. Null or unparseable
                // dates sort first, so they never win over a numeric one, and an empty list gives
                // null.
                val checkIns = mutableListOf<CheckIn>()
                res.data()?.forEach { checkIns.add(it.checkIn) }
                val checkIn =
                    checkIns.sortedBy { it.date?.toIntOrNull() }.lastOrNull()
                val isCheckInAllowed = CheckInUtils.isCheckInAllowed()
                val cardModel = CheckInUtils.getCheckInCard(
                    app,
                    if (isCheckInAllowed) {
                        PlanRepository.getActivePlan()?.plan
                    } else null,
                    checkIn,
                    checkInConfig = TrainerRepository.getTrainer()?.trainer?.checkInConfig
                )
                // A missing card model, like a failed resource, yields false.
                cardModel?.clickable ?: false
            } else false
        }
    }

    fun getLatestUpcomingBooking(): LiveData<BookingWrap?>? {
        return BookingRepository.getCurrentUserBookings()?.let { bookings ->
            Transformations.map(bookings) {
                val list = if (it.isSuccessful()) it.data() else null
                // First booked session, by time, that has not yet ended (duration plus end buffer)
                list?.sortedBy { wrap -> wrap.booking.time }?.forEach { item ->
                    val now = Calendar.getInstance()
                    CalendarExtension.addField(
                        now,
                        Calendar.MINUTE,
                        -((item.booking.duration ?: 0) + (ConfigRepository.getAppConfig()
                            ?.getVideoInfo()?.end_buffer ?: 10))
                    )
                    if (item.booking.status == BookingStatus.BOOKED.value
                        && item.booking.time?.toDate()?.after(now.time) == true
                    ) {
                        // The earliest BOOKED booking starting after the cutoff wins; a booking
                        // with no time is skipped.
                        return@map item
                    }
                }
                // Null when the resource failed, the list is empty, or no booking qualifies.
                return@map null
            }
        }
    }
}
