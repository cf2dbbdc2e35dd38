// Backend stand-in written for this project: a small HTTP server on loopback standing in for the app's own
// REST backends (the bff/bfe hosts) and the outside REST APIs it calls. It runs in the app's JVM and shares
// its data with the Firestore stand-in (FirebaseFirestore.getInstance()); sign-in data (accounts with their
// passwords, invite codes), interstitials and the mails it "sends" stay on this side.
// Backend.start() returns the base URL and sets the system property backend.url, which NetworkBuilder reads
// to send every request here (the host asked for comes in the X-Original-Host header). Backend.seed() loads
// seed data (seed.json by default: classpath /backend/seed.json, else the file named by the system property
// backend.seed, else stubs/backend/seed.json), with the part files its "include" names merged into it.
// Handlers are grouped by API in the files beside this one.
package backend

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors

/** A sign-in account; claims maps a company id to the roles in it, e.g. {"demotrainer": ["u"]}. */
class Account(val uid: String, email: String, password: String?, val claims: MutableMap<String, MutableList<String>>, var logins: Int) {
    val email = email.trim().lowercase()
    private var passwordHash: String? = password?.let { hash(it) }
    val hasPassword get() = passwordHash != null
    fun setPassword(password: String) { passwordHash = hash(password) }
    fun checkPassword(password: String?) = password != null && passwordHash == hash(password)
    fun isMemberOf(cid: String) = claims[cid]?.contains("u") == true
    private fun hash(password: String) = MessageDigest.getInstance("SHA-256").digest("$uid:$password".toByteArray())
        .joinToString("") { "%02x".format(it) }
}

/** A set-password code (the app's "ftbdcode"), handed out by invitation or by a password reset. */
class Invite(val code: String, val email: String, val cid: String, val isNew: Boolean)

class Mail(val to: String, val subject: String, val link: String)

/** The signed-in caller, read from the unsigned ID token in the "fb-token" or Authorization header. */
class Caller(val uid: String, val email: String?, val claims: JsonObject) {
    fun isMemberOf(cid: String) = claims.get(cid)?.takeIf { it.isJsonArray }?.asJsonArray?.any { it.asString == "u" } == true
}

class ApiError(val status: Int, message: String) : RuntimeException(message)

/** Ends a handler with an error answered as {"message": ...}, the shape the app's error parsing reads. */
fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

class Call(val method: String, val path: String, val params: Map<String, String>, val query: Map<String, String>,
           val headers: Map<String, String>, val body: JsonObject) {
    val originalHost get() = headers["x-original-host"]
    /** The first of these body fields that is present, as a string. */
    fun str(vararg keys: String): String? = keys.firstNotNullOfOrNull { k -> body.get(k)?.takeUnless { it.isJsonNull }?.asString }
    fun need(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: fail(400, "$key is required")
    val caller: Caller? by lazy {
        val token = headers["fb-token"] ?: headers["authorization"]?.removePrefix("Bearer")?.trim()
        Backend.payloadOf(token)?.let { p ->
            val uid = listOf("uid", "user_id", "sub").firstNotNullOfOrNull { p.get(it)?.asString }
            uid?.let { Caller(it, p.get("email")?.asString, p) }
        }
    }
    fun signedIn(): Caller = caller ?: fail(401, "Please sign in again")
}

object Backend {
    const val URL_PROPERTY = "backend.url"
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: (Call) -> Any?)
    private val routes = ArrayList<Route>()
    private var server: HttpServer? = null

    val accounts = LinkedHashMap<String, Account>()                 // by email
    val invites = LinkedHashMap<String, Invite>()                   // by code
    val interstitials = HashMap<String, MutableList<JsonObject>>()  // by company id
    val outbox: MutableList<Mail> = Collections.synchronizedList(ArrayList())
    /** "METHOD path -> status" of every request answered, oldest first. */
    val log: MutableList<String> = Collections.synchronizedList(ArrayList())
    val store: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    init {
        loginApi()
        accountApi()
        homeApi()
        profilesApi()
        paymentApi()
        fitBitApi()
        homeExploreApi()
        scheduleApi()
        catalogSearchApi()
        videoCallApi()
        foodApi()
        videoHostApi()
    }

    /** Registers a handler; {name} in the pattern matches one path segment, read back as call.params[name]. */
    fun route(method: String, pattern: String, handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        routes += Route(method, Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)")), names, handler)
    }

    /** Starts the server once (seeding it first if nothing is seeded) and returns its base URL. */
    @Synchronized
    fun start(): String {
        server?.let { return url(it) }
        if (accounts.isEmpty()) seed()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        s.start()
        server = s
        System.setProperty(URL_PROPERTY, url(s))
        return url(s)
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty(URL_PROPERTY)
    }

    private fun url(s: HttpServer) = "http://127.0.0.1:${s.address.port}/"

    private fun handle(x: HttpExchange) {
        val path = x.requestURI.path
        val (status, body) = try {
            val text = x.requestBody.readBytes().toString(Charsets.UTF_8)
            val headers = x.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
            val json = when {
                text.isBlank() -> JsonObject()
                // form posts (Fitbit's OAuth token and revoke calls) become the same key/value object
                headers["content-type"].orEmpty().startsWith("application/x-www-form-urlencoded") -> JsonObject().apply {
                    text.split("&").filter { it.isNotEmpty() }.forEach { addProperty(it.substringBefore("=").decode(), it.substringAfter("=", "").decode()) }
                }
                else -> JsonParser.parseString(text).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
            }
            val query = x.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
                .associate { it.substringBefore("=").decode() to it.substringAfter("=", "").decode() }
            val route = routes.firstOrNull { it.method == x.requestMethod && it.regex.matches(path) }
                ?: fail(404, "No stand-in route for ${x.requestMethod} $path (host ${headers["x-original-host"]})")
            val params = route.names.zip(route.regex.matchEntire(path)!!.groupValues.drop(1).map { it.decode() }).toMap()
            200 to synchronized(this) { route.handler(Call(x.requestMethod, path, params, query, headers, json)) }
        } catch (e: ApiError) {
            e.status to mapOf("message" to e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to mapOf("message" to e.toString())
        }
        log += "${x.requestMethod} $path -> $status"
        val bytes = gson.toJson(body).toByteArray()
        x.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        x.sendResponseHeaders(status, bytes.size.toLong())
        x.responseBody.use { it.write(bytes) }
    }

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")

    // ---------------------------------------------------------------------------------------- seed

    /** Writes the seed's documents into the Firestore stand-in and replaces the backend-side data with its own. */
    @Synchronized
    fun seed(json: String = defaultSeed()) {
        val root = JsonParser.parseString(expandDates(json)).asJsonObject
        root.getAsJsonArray("include")?.forEach { name ->
            seedFile(name.asString)?.let { merge(root, JsonParser.parseString(expandDates(it)).asJsonObject, true) }
        }
        root.getAsJsonObject("firestore")?.entrySet()?.forEach { (path, doc) -> store.document(path).set(toStore(doc)!!) }
        accounts.clear()
        root.getAsJsonArray("accounts")?.forEach { e ->
            val a = e.asJsonObject
            val claims = a.getAsJsonObject("claims")?.entrySet()?.associate { (cid, roles) -> cid to roles.asJsonArray.map { it.asString }.toMutableList() }
            add(Account(a.get("uid").asString, a.get("email").asString, a.get("password")?.asString, claims.orEmpty().toMutableMap(), a.get("logins")?.asInt ?: 0))
        }
        invites.clear()
        root.getAsJsonArray("invites")?.forEach { e ->
            val i = e.asJsonObject
            invites[i.get("code").asString] = Invite(i.get("code").asString, i.get("email").asString.lowercase(), i.get("cid").asString, i.get("isNew")?.asBoolean ?: true)
        }
        interstitials.clear()
        root.getAsJsonObject("interstitials")?.entrySet()?.forEach { (cid, list) -> interstitials[cid] = list.asJsonArray.map { it.asJsonObject }.toMutableList() }
        outbox.clear()
    }

    private fun defaultSeed(): String = seedFile("seed.json", System.getProperty("backend.seed"))!!

    private fun seedFile(name: String, path: String? = null): String? =
        Backend::class.java.getResourceAsStream("/backend/$name")?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: File(path ?: "stubs/backend/$name").takeIf { it.exists() }?.readText()

    /** Adds part's members to into: objects merge member by member, arrays at the top level join, other values replace. */
    private fun merge(into: JsonObject, part: JsonObject, top: Boolean = false) {
        part.entrySet().forEach { (k, v) ->
            val old = into.get(k)
            when {
                old is JsonObject && v is JsonObject -> merge(old, v)
                top && old is JsonArray && v is JsonArray -> old.addAll(v)
                else -> into.add(k, v)
            }
        }
    }

    /** "{{today}}" / "{{today+N}}" / "{{today-N}}" become yyyyMMdd dates. */
    private fun expandDates(json: String) = Regex("\\{\\{today([+-]\\d+)?}}").replace(json) { m ->
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, m.groupValues[1].ifEmpty { "0" }.toInt()) }
        SimpleDateFormat("yyyyMMdd").format(day.time)
    }

    /** JSON to the store's value types: whole numbers Long, others Double; {"__timestamp"}, {"__ref"} as described in seed.json. */
    fun toStore(e: JsonElement?): Any? = when {
        e == null || e.isJsonNull -> null
        e.isJsonArray -> e.asJsonArray.mapTo(ArrayList()) { toStore(it) }
        e.isJsonObject -> e.asJsonObject.let { o ->
            when {
                o.has("__timestamp") -> o.get("__timestamp").asString.let { if (it == "now") Timestamp.now() else if (it.startsWith("now")) Timestamp(Timestamp.now().seconds + it.substring(3).toLong(), 0) else Timestamp(it.toLong(), 0) }
                o.has("__ref") -> store.document(o.get("__ref").asString)
                else -> o.entrySet().associateTo(HashMap()) { (k, v) -> k to toStore(v) }
            }
        }
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        e.asJsonPrimitive.isNumber -> e.asString.let { if (it.any { c -> c in ".eE" }) e.asDouble else e.asLong }
        else -> e.asString
    }

    // ------------------------------------------------------------------------------------ helpers

    fun add(account: Account) { accounts[account.email] = account }
    fun account(email: String?) = email?.let { accounts[it.trim().lowercase()] }
    fun accountOf(uid: String) = accounts.values.firstOrNull { it.uid == uid }

    /** The account of email in company cid, else 404. */
    fun member(cid: String, email: String): Account =
        account(email)?.takeIf { it.isMemberOf(cid) } ?: fail(404, "No account for $email with this coach")

    fun profileOf(cid: String, uid: String): DocumentSnapshot? =
        store.collection("user_profiles").whereEqualTo("cid", cid).whereEqualTo("uid", uid).get().result.documents.firstOrNull()

    fun mail(to: String, subject: String, link: String) { outbox += Mail(to, subject, link) }

    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    /**
     * A JWT-like "<header>.<payload>.<signature>" token; standard Base64, so both the app (android.util.Base64
     * DEFAULT) and the FirebaseAuth stand-in read it.
     */
    fun token(payload: Map<String, Any?>, signature: String = "stand-in") =
        b64("""{"alg":"none","typ":"JWT"}""") + "." + b64(gson.toJson(payload)) + "." + signature

    /** The custom token that FirebaseAuth.signInWithCustomToken takes for this account. */
    fun customToken(a: Account, isNew: Boolean) =
        token(mapOf("uid" to a.uid, "email" to a.email, "claims" to a.claims, "isNew" to isNew, "self_sign_up" to false))

    fun newCode() = UUID.randomUUID().toString().replace("-", "")

    fun payloadOf(token: String?): JsonObject? = try {
        // Real JWTs use unpadded base64url, so '-' and '_' are mapped back and padding is
        // restored. For example, a 22-character part gets two '=' characters.
        val p = token!!.split(".")[1].replace('-', '+').replace('_', '/').trimEnd('=')
        JsonParser.parseString(String(Base64.getDecoder().decode(p + "=".repeat((4 - p.length % 4) % 4)))).asJsonObject
    } catch (e: Exception) {
        null
    }
}
