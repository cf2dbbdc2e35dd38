// Backend stand-in written for this project: the endpoints of the app's VideoCallApi
// (com.seltafen.repository.api.VideoCallApi): the trainer's bookable call slots, booking, cancelling and
// rescheduling them, and the room token for joining a booked call.
// Bookings are the documents the app's BookingRepository reads: companies/{cid}/bookings with uid (the part
// of the client's user_profiles id after ":", else the whole id), time, duration, status ("booked" /
// "cancelled"), isTrainerBooking, clientTs, trainerTs.
// What it reads: companies/{cid}.feature_video_calls.enabled (must be true), .video_scheduling_conf
// (book_by, cancel_by minutes), .profile.time_zone; the client's user_profiles vid_call (includes_calls,
// duration, num_sessions, frequency week/month/plan), current_plan_status and aplan (plans/{aplan}.startDate);
// config/appConfig.video (join_threshold, end_buffer minutes).
package backend

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date

/**
 * The trainer's weekly call hours by company id: weekday to "HH:mm-HH:mm" windows in the trainer's time
 * zone. A company not listed here takes weekdays 09:00-17:00.
 */
val videoCallHours = HashMap<String, Map<DayOfWeek, List<String>>>()
private val defaultCallHours = DayOfWeek.values().filter { it <= DayOfWeek.FRIDAY }.associateWith { listOf("09:00-17:00") }

private const val FEATURE_UNAVAILABLE = 3001
private const val QUOTA_EXHAUSTED = 3002
private const val SLOT_INVALIDATED = 3003

/** The signed-in client of cid: their profile and the uid their bookings carry. */
private class Client(val profile: DocumentSnapshot, val bookingUid: String) {
    val vidCall get() = profile.get("vid_call") as? Map<*, *>
    val duration get() = (vidCall?.get("duration") as? Number)?.toInt()?.takeIf { it > 0 } ?: 30
}

internal fun Backend.videoCallApi() {
    // {cid, start_date, end_date, book_id?} (ISO instants): every slot of the trainer's hours in that range,
    // "available" or "not_bookable" (past, inside the book_by lead time, or taken; book_id's own booking
    // does not count as taken, so a reschedule can keep or move next to its time).
    route("POST", "/rpc/videoCallAvailability") { c ->
        val cid = c.need("cid")
        val client = client(cid, c)
        val from = instant(c.need("start_date"), "start_date")
        val to = instant(c.need("end_date"), "end_date")
        val open = openSlots(cid, client.duration, from, to, c.str("book_id"))
        val data = slots(cid, client.duration, from, to).map { start ->
            mapOf("time" to iso(start), "end_time" to iso(start.plusSeconds(client.duration * 60L)),
                "slot_duration" to client.duration, "status" to if (start in open) "available" else "not_bookable")
        }
        mapOf("success" to true, "data" to data)
    }

    // {cid, time}: books the slot at time for the caller; a refusal is answered as success false with
    // status_code 3001 (no live sessions for this client), 3002 (the period's sessions are used up) or 3003
    // (the slot is not open any more).
    route("POST", "/rpc/bookVideoCall") { c ->
        val cid = c.need("cid")
        val client = client(cid, c)
        val time = instant(c.need("time"), "time")
        refusal(cid, client, time, null)?.let { (code, message) ->
            return@route mapOf("success" to false, "status_code" to code, "message" to message)
        }
        store.collection("companies/$cid/bookings").add(hashMapOf("uid" to client.bookingUid, "time" to Timestamp(Date.from(time)),
            "duration" to client.duration.toLong(), "status" to "booked", "isTrainerBooking" to false, "created" to Timestamp.now()))
        mapOf("success" to true, "status_code" to 200, "message" to "Your session is booked")
    }

    // {cid, book_id, time}: cancels the caller's booking while the trainer's cancel_by cutoff has not passed.
    route("POST", "/rpc/cancelVideoCall") { c ->
        val cid = c.need("cid")
        val booking = ownBooking(cid, client(cid, c), c.need("book_id"))
        if (pastCancelCutoff(cid, booking)) return@route mapOf("success" to false, "message" to "This session can no longer be cancelled")
        booking.reference.update("status", "cancelled")
        mapOf("success" to true, "message" to "Your session has been cancelled")
    }

    // {cid, book_id, oldSlot, newSlot}: moves the caller's booking to newSlot, under the same cutoff and the
    // same slot and quota rules as a new booking.
    route("POST", "/rpc/rescheduleVideoCall") { c ->
        val cid = c.need("cid")
        val client = client(cid, c)
        val booking = ownBooking(cid, client, c.need("book_id"))
        if (pastCancelCutoff(cid, booking)) return@route mapOf("success" to false, "message" to "This session can no longer be rescheduled")
        val time = instant(c.need("newSlot"), "newSlot")
        refusal(cid, client, time, booking.id)?.let { return@route mapOf("success" to false, "message" to it.second) }
        booking.reference.update("time", Timestamp(Date.from(time)), "duration", client.duration.toLong())
        mapOf("success" to true, "message" to "Your session has been rescheduled")
    }

    // {cid, book_id}: a room token for the caller's booked session, from join_threshold minutes before its
    // start until its duration plus end_buffer after; the client's join time is kept as clientTs.
    route("POST", "/rpc/videoCallRoomToken") { c ->
        val cid = c.need("cid")
        val caller = c.signedIn()
        val booking = ownBooking(cid, client(cid, c), c.need("book_id"))
        val video = store.document("config/appConfig").get().result.get("video") as? Map<*, *>
        val start = (booking.get("time") as Timestamp).toDate().toInstant()
        val duration = (booking.get("duration") as? Number)?.toLong() ?: 0
        val now = Instant.now()
        if (now.isBefore(start.minusSeconds(minutes(video?.get("join_threshold"), 5) * 60L)) ||
            now.isAfter(start.plusSeconds((duration + minutes(video?.get("end_buffer"), 10)) * 60L))
        ) return@route mapOf("success" to false, "message" to "This session is not open to join now")
        if (booking.get("clientTs") == null) booking.reference.update("clientTs", Timestamp.now())
        val room = "$cid-${booking.id}"
        mapOf("success" to true, "data" to mapOf("room_name" to room,
            "token" to token(mapOf("iss" to "video-stand-in", "sub" to caller.uid, "room" to room, "exp" to start.epochSecond + (duration + 60) * 60))))
    }
}

private fun Backend.client(cid: String, c: Call): Client {
    val caller = c.signedIn()
    if (accountOf(caller.uid)?.isMemberOf(cid) != true && !caller.isMemberOf(cid)) fail(403, "You are not a client of this coach")
    val profile = profileOf(cid, caller.uid) ?: fail(404, "No client profile with this coach")
    return Client(profile, profile.id.split(":").getOrNull(1) ?: profile.id)
}

private fun Backend.ownBooking(cid: String, client: Client, bookId: String): DocumentSnapshot {
    val booking = store.document("companies/$cid/bookings/$bookId").get().result
    if (!booking.exists() || booking.get("uid") != client.bookingUid) fail(404, "This booking could not be found")
    if (booking.get("status") != "booked") fail(400, "This session is not booked any more")
    return booking
}

private fun Backend.company(cid: String) = store.document("companies/$cid").get().result

private fun Backend.pastCancelCutoff(cid: String, booking: DocumentSnapshot): Boolean {
    val cancelBy = minutes((company(cid).get("video_scheduling_conf") as? Map<*, *>)?.get("cancel_by"), 15)
    return Instant.now().isAfter((booking.get("time") as Timestamp).toDate().toInstant().minusSeconds(cancelBy * 60L))
}

/** Why time can't be booked by client (the code and message), or null; except is a booking moving to time. */
private fun Backend.refusal(cid: String, client: Client, time: Instant, except: String?): Pair<Int, String>? {
    val company = company(cid)
    val vidCall = client.vidCall
    if ((company.get("feature_video_calls") as? Map<*, *>)?.get("enabled") != true || vidCall?.get("includes_calls") != true ||
        client.profile.get("current_plan_status") != "activated"
    ) return FEATURE_UNAVAILABLE to "Live sessions are not part of your current plan"
    val limit = (vidCall?.get("num_sessions") as? Number)?.toInt()
    if (limit != null) {
        val (from, to) = quotaPeriod(cid, client, time, vidCall?.get("frequency") as? String)
        val used = bookings(cid).count { b ->
            b.id != except && b.get("uid") == client.bookingUid && b.get("status") == "booked" && b.get("isTrainerBooking") != true &&
                (b.get("time") as Timestamp).toDate().toInstant().let { !it.isBefore(from) && it.isBefore(to) }
        }
        if (used >= limit) return QUOTA_EXHAUSTED to "You have used all your sessions for this ${vidCall?.get("frequency") ?: "plan"}"
    }
    if (time !in openSlots(cid, client.duration, time, time.plusSeconds(1), except))
        return SLOT_INVALIDATED to "This slot is no longer available. Please pick another one."
    return null
}

/** The week, month or plan (counted from the plan's start) that time falls in. */
private fun Backend.quotaPeriod(cid: String, client: Client, time: Instant, frequency: String?): Pair<Instant, Instant> {
    val zone = zone(cid)
    val plan = (client.profile.get("aplan") as? String)?.let { store.document("plans/$it").get().result }
    val start = (plan?.get("startDate") as? String)?.let { LocalDate.parse(it, DateTimeFormatter.BASIC_ISO_DATE) }
        ?: return Instant.EPOCH to Instant.MAX.minusSeconds(1)
    val day = time.atZone(zone).toLocalDate()
    val (from, to) = when (frequency) {
        "week" -> start.plusWeeks(ChronoUnit.WEEKS.between(start, day)).let { it to it.plusWeeks(1) }
        "month" -> start.plusMonths(ChronoUnit.MONTHS.between(start, day)).let { it to it.plusMonths(1) }
        else -> start to LocalDate.of(9999, 1, 1)
    }
    return from.atStartOfDay(zone).toInstant() to to.atStartOfDay(zone).toInstant()
}

/** Start times of the trainer's slots of duration minutes that begin in [from, to). */
private fun Backend.slots(cid: String, duration: Int, from: Instant, to: Instant): List<Instant> {
    val zone = zone(cid)
    val hours = videoCallHours[cid] ?: defaultCallHours
    val result = ArrayList<Instant>()
    var day = from.atZone(zone).toLocalDate()
    while (!day.atStartOfDay(zone).toInstant().isAfter(to)) {
        hours[day.dayOfWeek].orEmpty().forEach { window ->
            val end = day.atTime(LocalTime.parse(window.substringAfter("-"))).atZone(zone)
            var slot = day.atTime(LocalTime.parse(window.substringBefore("-"))).atZone(zone)
            while (!slot.plusMinutes(duration.toLong()).isAfter(end)) {
                slot.toInstant().takeIf { !it.isBefore(from) && it.isBefore(to) }?.let { result += it }
                slot = slot.plusMinutes(duration.toLong())
            }
        }
        day = day.plusDays(1)
    }
    return result
}

/** The slots in [from, to) that can still be booked: past the book_by lead time and overlapping no booking but except. */
private fun Backend.openSlots(cid: String, duration: Int, from: Instant, to: Instant, except: String?): Set<Instant> {
    val bookBy = minutes((company(cid).get("video_scheduling_conf") as? Map<*, *>)?.get("book_by"), 0)
    val earliest = Instant.now().plusSeconds(bookBy * 60L)
    val taken = bookings(cid).filter { it.id != except && it.get("status") == "booked" }.map { b ->
        (b.get("time") as Timestamp).toDate().toInstant().let { it to it.plusSeconds(((b.get("duration") as? Number)?.toLong() ?: 0) * 60) }
    }
    return slots(cid, duration, from, to).filter { start ->
        val end = start.plusSeconds(duration * 60L)
        !start.isBefore(earliest) && taken.none { (s, e) -> start.isBefore(e) && s.isBefore(end) }
    }.toSet()
}

private fun Backend.bookings(cid: String) = store.collection("companies/$cid/bookings").get().result.documents
    .filter { it.get("time") is Timestamp }

private fun Backend.zone(cid: String): ZoneId =
    ((company(cid).get("profile") as? Map<*, *>)?.get("time_zone") as? String)?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneId.of("UTC")

private fun minutes(value: Any?, default: Int) = (value as? Number)?.toInt() ?: default

private fun instant(value: String, name: String): Instant =
    runCatching { Instant.parse(value) }.getOrNull() ?: fail(400, "$name must be an ISO date and time")

private fun iso(instant: Instant) = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("UTC")).format(instant)
