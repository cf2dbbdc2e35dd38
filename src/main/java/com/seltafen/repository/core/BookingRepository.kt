/*
 * Keeps a live Firestore-backed list of the current user's bookings from the trainer's booking
 * subcollection and answers date-based questions about it. getCurrentUserBookings subscribes once
 * through list, and onCollectionSnapshot maps each query snapshot into BookingWrap items published
 * on the inherited collectionLiveData. The query helpers read that LiveData's current value, so
 * they yield null, zero or false until a snapshot has been published. A booking counts as upcoming
 * while its status is BOOKED and its start lies after now minus its duration plus the configured
 * end buffer. removeAllObservers clears the subscription flag so the next call subscribes again.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.CalendarExtension.addField
import com.seltafen.fitness.support.extension.CalendarExtension.setField
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.components.DEFAULT_BUFFER
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.data.Booking
import com.seltafen.repository.data.BookingStatus
import com.google.firebase.Timestamp
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Query
import java.util.Calendar
import java.util.Date

object BookingRepository : BaseFireStoreRepository<BookingWrap>() {

    /**
     * Set once a listener is attached and reset by removeAllObservers; it guards against attaching
     * a second snapshot listener.
     */
    var isBookingInit = false

    /**
     * Only the first call with a trainer available attaches a listener; later calls reuse the
     * existing LiveData. Returns null while no trainer is available, leaving the flag unset.
     */
    fun getCurrentUserBookings() =
        if (!isBookingInit) {
            TrainerRepository.getTrainer()?.subCollection(TrainerWrap.SubCollections.BOOKING)
                ?.let {
                    isBookingInit = true
                    list(it)
                }
        } else
            collectionLiveData

    override fun list(remotePath: String): LiveData<Resource<List<BookingWrap>>> {

        // A user id containing a colon is reduced to its second segment, so "a:b" matches bookings
        // with uid "b"; an id without a colon is used whole, and a missing id falls back to an
        // empty string.
        val uid = preference.getUserId()?.split(":")?.getOrNull(1) ?: preference.getUserId() ?: ""
        val startDate = PlanRepository.getActivePlan()?.plan?.startDate
        var query: Query =
            fireStore.collection(remotePath)
                .whereEqualTo("uid", uid)

        //Fetch bookings after start date of the plan
        if (startDate != null) {
            val startDateCal = Calendar.getInstance().apply {
                // The plan start date is stored as a yyyyMMdd string; hours, minutes and seconds
                // are then zeroed so bookings made earlier on the start day still match.
                time = DateHelper.getDate(startDate, "yyyyMMdd")
            }.setField(Calendar.HOUR_OF_DAY, 0)
                .setField(Calendar.MINUTE, 0)
                .setField(Calendar.SECOND, 0)
            query = query.whereGreaterThanOrEqualTo("time", startDateCal.time)
        }

        // The registration is kept so removing observers can detach this listener.
        collectionObserver = query
                .addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<BookingWrap>>>
    ) {
        val bookings = ArrayList<BookingWrap>()

        if (snapshot?.isEmpty!!) {
            ld.value = Resource(bookings)
        } else {
            // Each document becomes a BookingWrap holding its id, its full path and the mapped
            // Booking tagged with the same id.
            for (doc in snapshot.documents) {
                bookings.add(
                    BookingWrap(
                        doc.id,
                        doc.reference.path,
                        doc.toObject(Booking::class.java)?.withId(doc.id) as Booking
                    )
                )
            }
        }
        ld.value = Resource(bookings)
    }

    fun hasUpcomingBooking(booking: List<BookingWrap>): Boolean {
        booking.forEach {
            // The cutoff moves back by the booking's duration plus the end buffer; with 30 minutes
            // and a buffer of 10, a 10:00 booking stays upcoming until 10:40.
            val nowDate = Calendar.getInstance().apply {
                addField(
                    Calendar.MINUTE,
                    -((it.booking.duration ?: 0) + (ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer
                        ?: DEFAULT_BUFFER))
                )
            }.time
            val date = it.booking.time?.toDate()
            if (it.booking.status == BookingStatus.BOOKED.value && date != null && date.after(
                    nowDate
                ) == true
            ) {
                // Stops at the first qualifying booking instead of scanning the rest.
                return true
            }
        }

        return false
    }

    fun getUpcomingBookingCount(booking: List<BookingWrap>): Int {
        return booking.count {
            val nowDate = Calendar.getInstance().apply {
                addField(
                    Calendar.MINUTE,
                    -((it.booking.duration ?: 0) + (ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer
                        ?: DEFAULT_BUFFER))
                )
            }.time
            val date = it.booking.time?.toDate()
            it.booking.status == BookingStatus.BOOKED.value && date != null && date.after(
                nowDate
            ) == true
        }
    }

    /**
     * Keeps bookings on the same calendar date as selectedDate, orders them by start time, then
     * drops those that are not BOOKED or whose upcoming window has passed.
     */
    fun getBookingForDay(selectedDate: Date): List<BookingWrap>? {
        val dateCal = Calendar.getInstance().apply { time = selectedDate }

        return collectionLiveData.value?.data()?.filter {
            DateHelper.isDateSame(dateCal.time, it.booking.time?.toDate())
        }
            ?.sortedBy { it.booking.time }
            ?.filter {
                val nowDate = Calendar.getInstance().apply {
                    addField(
                        Calendar.MINUTE,
                        -((it.booking.duration ?: 0) + (ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer
                            ?: DEFAULT_BUFFER))
                    )
                }.time
                val date = it.booking.time?.toDate()
                it.booking.status == BookingStatus.BOOKED.value && date != null && date.after(
                    nowDate
                )
            }
    }

    fun getLatestUpcomingBooking(): BookingWrap? {
        // Sorting first makes firstOrNull return the soonest booking that is still upcoming.
        return collectionLiveData.value?.data()?.sortedBy {
            it.booking.time
        }
            ?.firstOrNull {
                val nowDate = Calendar.getInstance().apply {
                    addField(
                        Calendar.MINUTE,
                        -((it.booking.duration ?: 0) + (ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer
                            ?: DEFAULT_BUFFER))
                    )
                }.time
                it.booking.status == BookingStatus.BOOKED.value && it.booking.time?.toDate()?.after(
                    nowDate
                ) == true
            }
    }

    fun getUpComingSessionById(bookingId: String): BookingWrap? {
        return collectionLiveData.value?.data()?.sortedBy {
            it.booking.time
        }
            ?.firstOrNull {
                val nowDate = Calendar.getInstance().apply {
                    addField(
                        Calendar.MINUTE,
                        -((it.booking.duration ?: 0) + (ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer
                            ?: DEFAULT_BUFFER))
                    )
                }.time
                // Matches only when the id is found and that booking is still upcoming, so a
                // cancelled or finished booking yields null.
                it.id == bookingId &&
                        it.booking.status == BookingStatus.BOOKED.value &&
                        it.booking.time?.toDate()?.after(
                            nowDate
                        ) == true
            }

    }

    /**
     * True only while the clock lies between the booking's start and start plus duration; the end
     * buffer used elsewhere is not added here.
     */
    fun canDirectlyJoinSession(bookingId: String): Boolean {
        val booking = getUpComingSessionById(bookingId) ?: return false
        val bookingStart = booking.booking.time?.toDate() ?: return false
        val bookingStartEnd = Calendar.getInstance().apply {
            time = bookingStart
            addField(Calendar.MINUTE, booking.booking.duration ?: 0)
        }.time
        return DateHelper.isDateTimeInBetween(
            Calendar.getInstance().time,
            bookingStart,
            bookingStartEnd,
            true
        )
    }

    fun getRemainingBookingFor(start: Calendar, duration: Int): Int {
        val startBooking = Calendar.getInstance().also { it.time = start.time }
        // also returns the same Calendar, so endBooking is the copied start advanced by duration
        // days.
        val endBooking = startBooking.also { it.add(Calendar.DATE, duration) }
        return collectionLiveData.value?.data()?.sortedBy {
            it.booking.time
        }?.count {
            // Counts non-trainer bookings with status BOOKED in any letter case whose start falls
            // strictly between start and start plus duration days; yields 0 when no data is
            // loaded.
            it.booking.status.equals(BookingStatus.BOOKED.value, true) &&
                    (it.booking.time?.toDate()?.after(start.time) ?: false) &&
                    (it.booking.time?.toDate()?.before(endBooking.time) ?: false)
                    && it.booking.isTrainerBooking != true
        } ?: 0
    }

    fun getBookingById(bookingId: String): BookingWrap? {
        return collectionLiveData.value?.data()?.firstOrNull { it.id == bookingId }
    }

    /**
     * Builds the path "<booking subcollection>/<bookingId>" and stamps clientCallEndTs with the
     * current server-side Timestamp; does nothing while no trainer is available.
     */
    fun addSessionEndTimestamp(bookingId: String) {
        TrainerRepository.getTrainer()?.subCollection(TrainerWrap.SubCollections.BOOKING)
            ?.plus("/")
            ?.plus(bookingId)
            ?.apply {
                fireStore.document(this)
                    .update("clientCallEndTs", Timestamp.now())
            }
    }

    override fun removeAllObservers() {
        super.removeAllObservers()
        super.removeListObserver()
        // Clearing the flag lets getCurrentUserBookings attach a fresh listener on its next call.
        isBookingInit = false
    }
}
