// Backend stand-in written for this project: the endpoints of the app's ScheduleApi
// (com.seltafen.repository.api.ScheduleApi). Catalog look-ups read the company's catalog documents
// (see HomeExploreApi.kt); scheduling writes the client's active plan in the Firestore stand-in:
// plans/{aplan}.wom (workout programs) or .mlm (meal programs and meal plans) map a program id to its
// day ranges {"s": first day index from the plan start, "d": days, "o": day offset into the program},
// which the app reads as its schedule masters, and user_profiles.assigned_till follows the last
// scheduled day.
package backend

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

private val yyyyMMdd: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

private fun day(value: Any?, name: String): LocalDate = try {
    LocalDate.parse(value as String, yyyyMMdd)
} catch (e: Exception) {
    fail(400, "$name must be a date like 20240131")
}

/**
 * Puts id's range at day s on the plan's master map: earlier ranges that reach day s end the day
 * before it and later ones are dropped, so the new program replaces what was scheduled from then on.
 */
private fun reschedule(masters: Any?, id: String, s: Int, d: Int?, o: Int): Map<String, Any?> {
    val result = LinkedHashMap<String, Any?>()
    (masters as? Map<*, *>).orEmpty().forEach { (key, ranges) ->
        val kept = (ranges as? List<*>).orEmpty().mapNotNull { r ->
            val range = plainCopy(r).asStoreMap() ?: return@mapNotNull null
            val start = (range["s"] as? Number)?.toInt() ?: 0
            val length = (range["d"] as? Number)?.toInt()
            when {
                start >= s -> null
                length == null || start + length > s -> range.also { it["d"] = (s - start).toLong() }
                else -> range
            }
        }
        if (kept.isNotEmpty()) result[key.toString()] = kept
    }
    val added = linkedMapOf<String, Any?>("s" to s.toLong(), "o" to o.toLong())
    if (d != null) added["d"] = d.toLong()
    result[id] = (result[id] as? List<*>).orEmpty() + added
    return result
}

internal fun Backend.scheduleApi() {
    // Catalog entries by id, in the order asked, in the shapes of ExploreWorkout, ExploreRecipe and
    // ExploreSchedule; ids no longer in the catalog are left out.
    route("POST", "/rpc/fetchCatalogByIds") { c ->
        val cid = c.need("cid")
        exploreClient(c, cid)
        fun ids(key: String) = c.body.getAsJsonArray(key)?.map { it.asString }.orEmpty()
        fun entries(key: String, type: String) = ids(key).mapNotNull { id -> catalogDoc(cid, type, id)?.also { it["_id"] = id } }
        mapOf(
            "success" to true,
            "workouts" to entries("workouts", "workouts"),
            "foodrecipes" to entries("foodrecipes", "foodrecipes"),
            "schedules" to entries("schedules", "schedules").onEach { it["data"] = it["data"] ?: emptyMap<String, Any>() }
        )
    }

    // Puts a workout program (or, with type "mlSchedules", a meal program) on the client's plan from
    // startDate, starting the program at day dayOffset. Only clients whose plan is active may schedule
    // (everyone else has explore locked). The answer names the program's trial add-on, if any.
    route("POST", "/rpc/scheduleProgram") { c ->
        val cid = c.need("trainerId")
        val caller = exploreClient(c, cid)
        val meal = c.str("type") == "mlSchedules"
        val oid = c.need("oid")
        val program = catalogDoc(cid, "schedules", oid)?.takeIf { (it["dtype"] == "mlSchedules") == meal }
            ?: fail(404, "This program is no longer available")
        val automatic = c.body.get("isAutomatic")?.takeUnless { it.isJsonNull }?.asBoolean == true
        val offset = c.body.get("dayOffset")?.takeUnless { it.isJsonNull }?.asInt ?: 0
        val days = (program["duration"] as? Number)?.toInt()
        schedule(cid, caller, oid, day(c.need("startDate"), "startDate"), days?.let { maxOf(it - offset, 1) }, offset, if (meal) "mlm" else "wom")
        val trial = (program["autotrial"] as? String)?.takeIf { !automatic && it.isNotEmpty() && catalogDoc(cid, "schedules", it) != null }
        mapOf("success" to true, "autotrial" to trial)
    }

    // Puts a meal plan on the client's plan from startDate until something else is scheduled.
    route("POST", "/rpc/scheduleMealPlan") { c ->
        val cid = c.need("organization")
        val caller = exploreClient(c, cid)
        val oid = c.need("oid")
        catalogDoc(cid, "meals", oid) ?: fail(404, "This meal plan is no longer available")
        schedule(cid, caller, oid, day(c.need("startDate"), "startDate"), null, 0, "mlm")
        mapOf("success" to true)
    }
}

/** Writes program oid on the caller's active plan under field (wom or mlm) from start for days days. */
private fun Backend.schedule(cid: String, caller: Caller, oid: String, start: LocalDate, days: Int?, offset: Int, field: String) {
    val profile = profileOf(cid, caller.uid) ?: fail(404, "No client profile with this coach")
    val planId = profile.get("aplan") as? String
    if (planId == null || profile.get("current_plan_status") != "activated") fail(403, "Explore is locked until your plan is active")
    val planDoc = store.document("plans/$planId")
    val plan = planDoc.get().result
    if (!plan.exists()) fail(404, "Your plan could not be found")
    val planStart = day(plan.get("startDate"), "The plan's startDate")
    val s = ChronoUnit.DAYS.between(planStart, start).toInt()
    if (s < 0) fail(400, "Pick a start date on or after your plan's start (${planStart.format(yyyyMMdd)})")
    planDoc.update(mapOf(field to reschedule(plan.get(field), oid, s, days, offset)))
    if (days != null) {
        val lastDay = start.plusDays(days - 1L).format(yyyyMMdd)
        val till = profile.get("assigned_till") as? String
        if (till == null || till < lastDay) store.document("user_profiles/${profile.id}").update("assigned_till", lastDay)
    }
}
