// Backend stand-in written for this project: the app's PaymentApi (/api/prePayCheck), the web checkout page
// its link opens in CompletePurchaseWebViewActivity, and AccountApi's /rpc/restorePlaySub.
// Payments answer unpaid: the checkout page declines every card unless a test registers it as approved
// (Payments.registerApprovedCard), and a declined or cancelled checkout is closed. Play purchases exist only
// when a test registers one (Payments.registerPlayPurchase), as the Play Developer API would report it.
// The checkout page is HTML, so it is served by a small loopback server of its own (Payments.checkoutUrl);
// its success/error pages sit under the marker paths the app watches ("trainly.example/app?success=",
// "trainly.example/packs?error=").
package backend

import com.google.firebase.firestore.DocumentSnapshot
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors

/** A Play purchase as the Play Developer API reports it; uid is the app user it was restored to. */
class PlayPurchase(val token: String, val packageName: String, val productId: String, var purchased: Boolean = true, var uid: String? = null)

/** A web checkout opened by a pre-pay check answered "purchase.ok" or "purchase.extend". */
class Checkout(val id: String, val cid: String, val uid: String, val packId: String, val pricingId: String, var state: String = "open")

object Payments {
    val approvedCards = HashSet<String>()                     // card numbers, digits only
    val playPurchases = LinkedHashMap<String, PlayPurchase>()   // by purchase token
    val checkouts = LinkedHashMap<String, Checkout>()           // by id
    private var server: HttpServer? = null

    fun registerPlayPurchase(token: String, packageName: String, productId: String) =
        PlayPurchase(token, packageName, productId).also { synchronized(Backend) { playPurchases[token] = it } }

    fun registerApprovedCard(card: String) = synchronized(Backend) { approvedCards += card.filter { it.isDigit() } }

    /** The checkout page of a checkout, starting the page server on first use. */
    @Synchronized
    fun checkoutUrl(id: String): String {
        val s = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { x -> page(x) }
            it.executor = Executors.newCachedThreadPool { r -> Thread(r, "checkout-stand-in").apply { isDaemon = true } }
            it.start()
            server = it
        }
        return "http://127.0.0.1:${s.address.port}/checkout/$id"
    }

    private fun page(x: HttpExchange) {
        val parts = x.requestURI.path.trim('/').split("/")
        val form = x.requestBody.readBytes().toString(Charsets.UTF_8).split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val (status, html) = try { synchronized(Backend) {
            val checkout = if (parts.getOrNull(0) == "checkout") checkouts[parts.getOrNull(1)] else null
            when {
                parts.firstOrNull() == "trainly.example" ->
                    200 to html("Payment", esc(URLDecoder.decode(x.requestURI.rawQuery.orEmpty().substringAfter("="), "UTF-8")))
                checkout == null -> 404 to html("Checkout", "This checkout does not exist.")
                checkout.state != "open" -> redirect(x, false, "This checkout has already been closed")
                parts.getOrNull(2) == "cancel" -> { checkout.state = "cancelled"; redirect(x, false, "Payment cancelled") }
                parts.getOrNull(2) == "pay" && x.requestMethod == "POST" -> {
                    if (form["card"].orEmpty().filter { it.isDigit() } !in approvedCards) { checkout.state = "declined"; redirect(x, false, "Your card was declined") }
                    else {
                        val (pack, option) = Backend.priceOption(checkout.cid, checkout.packId, checkout.pricingId)
                        Backend.recordPurchase(checkout.cid, checkout.uid, checkout.packId, pack, option, Backend.gatewayOf(checkout.cid))
                        checkout.state = "paid"
                        redirect(x, true, "Your payment was successful")
                    }
                }
                else -> 200 to form(checkout)
            }
        } } catch (e: ApiError) {
            e.status to html("Checkout", esc(e.message))
        }
        val bytes = html.toByteArray()
        x.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        x.sendResponseHeaders(status, bytes.size.toLong())
        x.responseBody.use { it.write(bytes) }
    }

    /** Sends the browser to the app's success or error marker, served by this server. */
    private fun redirect(x: HttpExchange, success: Boolean, message: String): Pair<Int, String> {
        val text = URLEncoder.encode(message, "UTF-8").replace("+", "%20")
        x.responseHeaders.add("Location", if (success) "/trainly.example/app?success=$text" else "/trainly.example/packs?error=$text")
        return 302 to html("Payment", message)
    }

    private fun form(c: Checkout): String {
        val (pack, option) = Backend.priceOption(c.cid, c.packId, c.pricingId)
        val price = if (option["discount_enabled"] == true) option["discounted_price"] else option["price"]
        return html("Complete purchase", """
            <h2>${esc(pack["title"])}</h2><p>${esc(price)} ${esc(option["currency"])} &middot; ${esc(option["mode"])}</p>
            <form method="post" action="/checkout/${c.id}/pay">
            <p><input name="name" placeholder="Name on card"></p><p><input name="card" placeholder="Card number"></p>
            <p><button type="submit">Pay</button> <a href="/checkout/${c.id}/cancel">Cancel</a></p></form>""")
    }

    private fun esc(v: Any?) = v?.toString().orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    private fun html(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>${esc(title)}</title></head><body>$body</body></html>"
}

/** The pack document and its price option, else 404. */
internal fun Backend.priceOption(cid: String, packId: String, pricingId: String): Pair<Map<String, Any?>, Map<String, Any?>> {
    val pack = store.document("companies/$cid/packs/$packId").get().result.takeIf { it.exists() }?.data
        ?: fail(404, "This plan is no longer available")
    @Suppress("UNCHECKED_CAST")
    val option = (pack["price_opts"] as? List<Map<String, Any?>>)?.firstOrNull { it["id"] == pricingId }
        ?: fail(404, "This price option is no longer available")
    return pack to option
}

/** The payment gateway of the company, chosen as the app does (the last one present wins). */
internal fun Backend.gatewayOf(cid: String): String {
    val company = store.document("companies/$cid").get().result
    return listOf("razorpayAccount" to "razorpay", "paypalAccount" to "paypal").firstOrNull { company.get(it.first) != null }?.second ?: "stripe"
}

/** Records a paid purchase: an order under the user's profile, the current purchase and an activated plan state. */
internal fun Backend.recordPurchase(cid: String, uid: String, packId: String, pack: Map<String, Any?>, option: Map<String, Any?>, gateway: String) {
    val profile: DocumentSnapshot = profileOf(cid, uid) ?: fail(404, "No profile for this user")
    val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
    val keys = listOf("id", "duration", "duration_type", "mode", "subs_duration_type")
    // A price option counts its duration in its duration_type; a purchased pack keeps it in days (OrderHistoryDelegate divides weeks by 7, months by 30).
    val days = (option["duration"] as? Number)?.toLong()?.times(mapOf("weeks" to 7, "months" to 30)[option["duration_type"]] ?: 1)
    val purchasePack = keys.associateWith { option[it] } + mapOf("pack_id" to packId, "title" to pack["title"], "duration" to days)
    val orderPack = purchasePack + listOf("price", "currency", "discount_enabled", "discounted_price").associateWith { option[it] }
    profile.reference.collection("order").document(newCode()).set(mapOf("date" to now, "pg" to gateway, "status" to "paid", "pack" to orderPack))
    profile.reference.update(mapOf<String, Any>("currPurchase" to mapOf("date" to now, "pack" to purchasePack), "current_plan_status" to "activated"))
}

internal fun Backend.paymentApi() {
    // Body {cid, email, pack_id, pricing_id}: whether the caller may buy this price option now, answered as
    // {success, code, pack_id, message, link} with the codes of the app's PrePayStatus.
    route("POST", "/api/prePayCheck") { c ->
        val caller = c.signedIn()
        val cid = c.need("cid")
        val account = accountOf(caller.uid)?.takeIf { it.isMemberOf(cid) } ?: fail(403, "You are not a client of this coach")
        if (c.str("email")?.trim()?.lowercase() != account.email) fail(403, "This email does not belong to the signed-in user")
        val packId = c.need("pack_id")
        val pricingId = c.need("pricing_id")
        val (pack, option) = priceOption(cid, packId, pricingId)
        if (pack["active"] != true || (option["active"] != true && option["active_android"] != true)) fail(404, "This plan is no longer available")
        val profile = profileOf(cid, caller.uid) ?: fail(404, "No profile for this user")
        val current = (profile.get("currPurchase") as? Map<*, *>)?.get("pack") as? Map<*, *>
        val code = when {
            profile.get("current_plan_status") != "activated" -> "purchase.ok"
            current == null -> if (profile.get("aplan") != null) "purchase.abort" else "purchase.ok"
            current["mode"] == "subscription" -> "purchase.subscription"
            current["pack_id"] == packId && option["mode"] == "one_time" -> "purchase.extend"
            else -> "purchase.conflict"
        }
        val link = if (code == "purchase.ok" || code == "purchase.extend") {
            Checkout(newCode(), cid, caller.uid, packId, pricingId).also { Payments.checkouts[it.id] = it }.let { Payments.checkoutUrl(it.id) }
        } else null
        mapOf("success" to true, "code" to code, "pack_id" to packId, "message" to null, "link" to link)
    }

    // Body {cid, packageName, token}: restores the Play subscription behind the purchase token to the caller.
    route("POST", "/rpc/restorePlaySub") { c ->
        val caller = c.signedIn()
        val cid = c.need("cid")
        if (accountOf(caller.uid)?.isMemberOf(cid) != true) fail(403, "You are not a client of this coach")
        val purchase = Payments.playPurchases[c.need("token")]?.takeIf { it.packageName == c.str("packageName") }
            ?: fail(404, "No Play purchase was found for this token")
        if (!purchase.purchased) fail(400, "This Play purchase is no longer active")
        if (purchase.uid != null && purchase.uid != caller.uid) fail(409, "This Play purchase belongs to another account")
        if (purchase.uid == null) {
            @Suppress("UNCHECKED_CAST")
            val match = store.collection("companies/$cid/packs").get().result.documents.firstNotNullOfOrNull { doc ->
                (doc.get("price_opts") as? List<Map<String, Any?>>)?.firstOrNull { it["play_product_id"] == purchase.productId }?.let { doc to it }
            } ?: fail(404, "No plan sells this Play product")
            recordPurchase(cid, caller.uid, match.first.id, match.first.data!!, match.second, "play")
            purchase.uid = caller.uid
        }
        mapOf("success" to true, "message" to "Your purchase has been restored")
    }
}
