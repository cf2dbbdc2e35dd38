// Backend stand-in written for this project: the Fitbit Web API the app calls through its FitBitApi
// (api.fitbit.com): OAuth 2.0 with PKCE (authorize, token, revoke) and the activity, heart-rate and
// intraday-calorie queries, answered from what is stored here for each Fitbit user: daily values and logged
// activities (POST /1/user/-/activities.json with Fitbit's query parameters, or Fitbit.logActivity).
// Fitbit users live in the stand-in's JVM time zone; tokens last 8 hours like Fitbit's.
package backend

import java.security.MessageDigest
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64

class FitbitDay(var steps: Int = 0, var floors: Int = 0, var distanceKm: Double = 0.0, var caloriesBMR: Int = 1500, var restingHeartRate: Int? = null)

class FitbitActivity(val logId: Long, val name: String, val start: LocalDateTime, val durationMillis: Long, val calories: Int,
                     val steps: Int = 0, val distanceKm: Double = 0.0, val averageHeartRate: Int? = null) {
    val end: LocalDateTime get() = start.plus(Duration.ofMillis(durationMillis))
}

class FitbitUser(val id: String) {
    val days = HashMap<LocalDate, FitbitDay>()
    val activities = ArrayList<FitbitActivity>()
}

object Fitbit {
    const val TOKEN_SECONDS = 28800L
    val users = LinkedHashMap<String, FitbitUser>()
    private class Grant(val userId: String, val clientId: String?, val redirectUri: String?, val challenge: String)
    private class Token(val userId: String, val expiresAt: Long)
    private val codes = HashMap<String, Grant>()
    private val accessTokens = HashMap<String, Token>()
    private val refreshTokens = HashMap<String, String>()   // refresh token -> user id

    fun user(id: String) = users.getOrPut(id) { FitbitUser(id) }
    fun day(userId: String, date: LocalDate) = user(userId).days.getOrPut(date) { FitbitDay() }

    fun logActivity(userId: String, name: String, start: LocalDateTime, durationMillis: Long, calories: Int,
                    steps: Int = 0, distanceKm: Double = 0.0, averageHeartRate: Int? = null) = synchronized(Backend) {
        val u = user(userId)
        FitbitActivity((u.activities.maxOfOrNull { it.logId } ?: 1000L) + 1, name, start, durationMillis, calories, steps, distanceKm, averageHeartRate)
            .also { u.activities += it }
    }

    internal fun issueCode(userId: String, clientId: String?, redirectUri: String?, challenge: String) =
        Backend.newCode().also { codes[it] = Grant(userId, clientId, redirectUri, challenge) }

    /** Exchanges a code, checking the PKCE verifier against the challenge it was issued for. */
    internal fun exchange(code: String?, verifier: String?, clientId: String?, redirectUri: String?): Map<String, Any?> {
        val grant = code?.let { codes.remove(it) } ?: fail(400, "Authorization code invalid: $code")
        if (grant.redirectUri != redirectUri || (grant.clientId != null && grant.clientId != clientId)) fail(400, "Redirect URI or client does not match the authorization request")
        val digest = MessageDigest.getInstance("SHA-256").digest(verifier.orEmpty().toByteArray(Charsets.US_ASCII))
        if (verifier.isNullOrEmpty() || Base64.getUrlEncoder().withoutPadding().encodeToString(digest) != grant.challenge) fail(400, "Code verifier is invalid")
        return tokensFor(grant.userId)
    }

    internal fun refresh(refreshToken: String?): Map<String, Any?> =
        tokensFor(refreshToken?.let { refreshTokens.remove(it) } ?: fail(400, "Refresh token invalid: $refreshToken"))

    private fun tokensFor(userId: String): Map<String, Any?> {
        val access = Backend.newCode()
        val refresh = Backend.newCode()
        accessTokens[access] = Token(userId, System.currentTimeMillis() + TOKEN_SECONDS * 1000)
        refreshTokens[refresh] = userId
        // The scope is always "activity heartrate", whatever the authorization request asked for.
        // Fitbit answers with the scopes the user actually granted.
        return mapOf("access_token" to access, "expires_in" to TOKEN_SECONDS, "refresh_token" to refresh,
            "scope" to "activity heartrate", "token_type" to "Bearer", "user_id" to userId)
    }

    /** Revoking any token of a user ends all of that user's tokens, as Fitbit does. */
    internal fun revoke(token: String?) {
        val userId = token?.let { accessTokens[it]?.userId ?: refreshTokens[it] } ?: return
        accessTokens.values.removeIf { it.userId == userId }
        refreshTokens.values.removeIf { it == userId }
    }

    /** The Fitbit user a data request is for: "-" or the token's own user. */
    internal fun authorized(c: Call): FitbitUser {
        val token = c.headers["authorization"]?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        val t = token?.let { accessTokens[it] } ?: fail(401, "Access token invalid: $token")
        if (t.expiresAt < System.currentTimeMillis()) fail(401, "Access token expired: $token")
        val asked = c.params["userId"]
        if (asked != "-" && asked != t.userId) fail(403, "Insufficient permissions to access this user's data")
        return user(t.userId)
    }
}

internal fun Backend.fitBitApi() {
    val day = DateTimeFormatter.ISO_LOCAL_DATE
    val zone = ZoneId.systemDefault()
    fun Call.field(key: String) = str(key) ?: query[key]
    fun date(s: String?) = try { LocalDate.parse(s, day) } catch (e: Exception) { fail(400, "Invalid date: $s") }
    fun FitbitUser.on(d: LocalDate) = activities.filter { it.start.toLocalDate() == d }.sortedBy { it.start }

    // Stands in for the consent page: signs in as Fitbit user `user` (default FB0001) and issues a code for the
    // PKCE challenge, answered as {code, redirect} where redirect is where Fitbit would send the browser.
    route("GET", "/oauth2/authorize") { c ->
        if (c.query["response_type"] != "code") fail(400, "response_type must be code")
        if (c.query["code_challenge_method"] != "S256") fail(400, "code_challenge_method must be S256")
        val challenge = c.query["code_challenge"]?.takeIf { it.isNotBlank() } ?: fail(400, "code_challenge is required")
        val redirect = c.query["redirect_uri"] ?: fail(400, "redirect_uri is required")
        val code = Fitbit.issueCode(Fitbit.user(c.query["user"] ?: "FB0001").id, c.query["client_id"], redirect, challenge)
        mapOf("code" to code, "redirect" to "$redirect?code=$code")
    }

    route("POST", "/oauth2/token") { c ->
        if (c.headers["authorization"]?.startsWith("Basic ") != true) fail(401, "Client authorization is required")
        when (c.field("grant_type")) {
            "authorization_code" -> Fitbit.exchange(c.field("code"), c.field("code_verifier"), c.field("client_id"), c.field("redirect_uri"))
            "refresh_token" -> Fitbit.refresh(c.field("refresh_token"))
            else -> fail(400, "Unsupported grant_type: ${c.field("grant_type")}")
        }
    }

    route("POST", "/oauth2/revoke") { c ->
        Fitbit.revoke(c.field("token"))
        emptyMap<String, Any>()
    }

    // The day's summary and logged activities.
    route("GET", "/1/user/{userId}/activities/date/{date}.json") { c ->
        val u = Fitbit.authorized(c)
        val d = date(c.params["date"])
        val v = u.days[d] ?: FitbitDay()
        val logged = u.on(d)
        val activityCalories = logged.sumOf { it.calories }
        mapOf(
            "activities" to logged.map {
                mapOf("activityId" to it.logId, "name" to it.name, "startTime" to it.start.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm")),
                    "duration" to it.durationMillis, "calories" to it.calories, "steps" to it.steps, "distance" to it.distanceKm)
            },
            "summary" to mapOf(
                "steps" to v.steps + logged.sumOf { it.steps }, "floors" to v.floors,
                "caloriesBMR" to v.caloriesBMR, "activityCalories" to activityCalories, "caloriesOut" to v.caloriesBMR + activityCalories,
                "veryActiveMinutes" to logged.sumOf { it.durationMillis / 60000 }, "fairlyActiveMinutes" to 0, "lightlyActiveMinutes" to 0,
                "distances" to listOf(mapOf("activity" to "total", "distance" to v.distanceKm + logged.sumOf { it.distanceKm })),
                "restingHeartRate" to v.restingHeartRate,
            ),
        )
    }

    // Logged activities after afterDate (the user's local time), ascending, paged by limit/offset.
    route("GET", "/1/user/{userId}/activities/list.json") { c ->
        val u = Fitbit.authorized(c)
        val after = try { LocalDateTime.parse(c.query["afterDate"]) } catch (e: Exception) {
            try { LocalDate.parse(c.query["afterDate"]).atStartOfDay() } catch (e: Exception) { fail(400, "afterDate is required (yyyy-MM-ddTHH:mm:ss)") }
        }
        // This stub only serves afterDate with ascending sort. Fitbit also lists activities before
        // a beforeDate in descending order.
        if (c.query["sort"] != "asc") fail(400, "sort must be asc with afterDate")
        val limit = c.query["limit"]?.toIntOrNull()?.takeIf { it in 1..100 } ?: fail(400, "limit must be 1 to 100")
        val offset = c.query["offset"]?.toIntOrNull() ?: 0
        val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        val items = u.activities.filter { it.start.isAfter(after) }.sortedBy { it.start }
        mapOf(
            "activities" to items.drop(offset).take(limit).map {
                mapOf("logId" to it.logId, "activityName" to it.name, "startTime" to it.start.atZone(zone).format(stamp),
                    "duration" to it.durationMillis, "calories" to it.calories, "steps" to it.steps, "distance" to it.distanceKm,
                    "averageHeartRate" to it.averageHeartRate)
            },
            "pagination" to mapOf("afterDate" to c.query["afterDate"], "limit" to limit, "offset" to offset, "sort" to "asc",
                "next" to "", "previous" to ""),
        )
    }

    // Resting heart rate per day for the period ending at date (1d, 7d, 30d, 1w, 1m).
    route("GET", "/1/user/{userId}/activities/heart/date/{date}/{period}.json") { c ->
        val u = Fitbit.authorized(c)
        val end = date(c.params["date"])
        val days = when (c.params["period"]) { "1d" -> 1L; "7d", "1w" -> 7L; "30d", "1m" -> 30L; else -> fail(400, "Invalid period: ${c.params["period"]}") }
        // heartRateZones is always an empty list in this stub, while Fitbit reports the day's
        // heart-rate zones.
        mapOf("activities-heart" to (days - 1 downTo 0).map { end.minusDays(it) }.map { d ->
            mapOf("dateTime" to d.format(day), "value" to mapOf("restingHeartRate" to u.days[d]?.restingHeartRate, "heartRateZones" to emptyList<Any>()))
        })
    }

    // Calories burned per minute between start and end of one day, spread evenly over each logged activity.
    route("GET", "/1/user/{userId}/activities/calories/date/{date}/1d/1min/time/{start}/{end}.json") { c ->
        val u = Fitbit.authorized(c)
        val d = date(c.params["date"])
        val (from, to) = try { LocalTime.parse(c.params["start"]) to LocalTime.parse(c.params["end"]) } catch (e: Exception) { fail(400, "Invalid time range") }
        val bmrPerMinute = (u.days[d]?.caloriesBMR ?: FitbitDay().caloriesBMR) / 1440.0
        val logged = u.on(d)
        val minutes = generateSequence(d.atTime(from)) { it.plusMinutes(1) }.takeWhile { !it.isAfter(d.atTime(to)) }.map { m ->
            val active = logged.filter { !m.isBefore(it.start) && m.isBefore(it.end) }
                .sumOf { it.calories / (it.durationMillis / 60000.0).coerceAtLeast(1.0) }
            mapOf("time" to m.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")), "value" to bmrPerMinute + active)
        }.toList()
        mapOf(
            "activities-calories" to listOf(mapOf("dateTime" to d.format(day), "value" to "%.2f".format(minutes.sumOf { it["value"] as Double }))),
            "activities-calories-intraday" to mapOf("dataset" to minutes, "datasetInterval" to 1, "datasetType" to "minute"),
        )
    }

    // Logs an activity (Fitbit's query parameters: activityName, manualCalories, startTime HH:mm[:ss],
    // durationMillis, date, and optionally distance in km, steps, averageHeartRate).
    route("POST", "/1/user/{userId}/activities.json") { c ->
        val u = Fitbit.authorized(c)
        val start = try { date(c.field("date")).atTime(LocalTime.parse(c.field("startTime"))) } catch (e: ApiError) { throw e } catch (e: Exception) { fail(400, "Invalid startTime") }
        val duration = c.field("durationMillis")?.toLongOrNull()?.takeIf { it > 0 } ?: fail(400, "durationMillis is required")
        val a = Fitbit.logActivity(u.id, c.field("activityName") ?: fail(400, "activityName is required"), start, duration,
            c.field("manualCalories")?.toIntOrNull() ?: fail(400, "manualCalories is required"),
            c.field("steps")?.toIntOrNull() ?: 0, c.field("distance")?.toDoubleOrNull() ?: 0.0, c.field("averageHeartRate")?.toIntOrNull())
        mapOf("activityLog" to mapOf("logId" to a.logId, "name" to a.name, "startTime" to a.start.toLocalTime().toString(),
            "duration" to a.durationMillis, "calories" to a.calories, "steps" to a.steps, "distance" to a.distanceKm))
    }
}
