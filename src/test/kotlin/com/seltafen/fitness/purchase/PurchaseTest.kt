/*
 * Robolectric tests of plan purchase, order history, coach pages and the Fitbit connection, run as
 * Ava against an in-process backend. profileTab signs in and opens Home's profile tab. choosePlan
 * goes on to Explore plans, waits with settleUntil for the named plan and clicks its first price
 * option. payInCheckout takes the checkout screen that the purchase screen started for a result
 * and opens it. It then posts the card straight to the checkout page over HTTP with pay(), and
 * hands the redirect target to the WebView's client, so the web screen finishes and its result
 * flows back to the purchase screen. Assertions read Backend.store documents, Backend.log request
 * lines, dialog texts and started intents.
 */
package com.seltafen.fitness.purchase

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import backend.Backend
import backend.Payments
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.chat.Dialogs
import com.seltafen.fitness.ui.planpurchase.CompletePurchaseWebViewActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.net.Uri
import androidx.test.platform.app.InstrumentationRegistry
import com.seltafen.fitness.ui.FitbitResultActivity
import com.seltafen.fitness.fitbit.vms.FitBitViewModel
import org.koin.core.context.KoinContextHandler
import com.seltafen.repository.api.repository.FitBitRepository
import com.seltafen.fitness.ui.home.HomeActivity
import org.json.JSONObject

/** Plans, orders, the coach's pages and connected apps, as Ava from Home's profile tab. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Before fun backend() { AppRun.startBackend() }
    @After fun stop() = AppRun.stop()

    /**
     * Signs in before launching, so Home opens as Ava rather than signed out.
     */
    private fun profileTab(): Activity {
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
        val home = AppRun.launch()
        AppRun.click(home, R.id.launcher_profile)
        return home
    }

    /** Opens a plan from Explore plans and picks its price option shown first. */
    private fun choosePlan(title: String): PlanPurchaseActivity {
        val home = profileTab()
        Dialogs.clickRow(home, "Explore plans")
        val purchase = AppRun.follow(home) as PlanPurchaseActivity
        // scrollTo throws while the plan list has not loaded. runCatching turns a throw into "not
        // done", so the wait retries until the title is found or 30 s pass.
        settleUntil { runCatching { Dialogs.scrollTo(purchase, title) }.isSuccess }
        Dialogs.clickRow(purchase, title)
        val options = purchase.findViewById<ViewGroup>(R.id.priceContainer)
        (if (options.childCount > 0) options.getChildAt(0) else purchase.findViewById(R.id.includePlanPrice)).performClick()
        // Waits until some dialog text shows, the sign that the price choice has been handled.
        settleUntil { Dialogs.texts(purchase).isNotEmpty() }
        return purchase
    }

    /** Lets the program run until [done] holds (its calls take longer on a busy machine), at most [seconds] of real time. */
    private fun settleUntil(seconds: Int = 30, done: () -> Boolean) {
        // The deadline is in real milliseconds: with seconds = 30, it is now + 30000.
        val end = System.currentTimeMillis() + seconds * 1000L
        // Each round settles one step. Once the deadline has passed, check throws
        // IllegalStateException with the message.
        while (!done()) { check(System.currentTimeMillis() < end) { "still not done after $seconds s" }; AppRun.settle(1) }
    }

    /** Posts [card] to the checkout page at [url] as its Pay button does; answers where the page sends the browser. */
    private fun pay(url: String, card: String) = OkHttpClient.Builder().followRedirects(false).build().newCall(
        Request.Builder().url("$url/pay").post(FormBody.Builder().add("name", "Ava Stone").add("card", card).build()).build()
    ).execute().use { it.request.url.resolve(it.header("Location")!!).toString() }

    /** Does what a person does on the checkout page the WebView shows: pays with [card]; the WebView then follows the redirect. Answers the page's address. */
    private fun payInCheckout(purchase: PlanPurchaseActivity, card: String): String {
        // The checkout request the purchase screen started for a result; the test takes this
        // intent instead of letting it run.
        val started = shadowOf(purchase).nextStartedActivityForResult
        assertEquals(CompletePurchaseWebViewActivity::class.java.name, started.intent.component!!.className)
        val web = AppRun.open(CompletePurchaseWebViewActivity::class.java, started.intent)
        val webView = web.findViewById<WebView>(R.id.webview)
        val url = shadowOf(webView).lastLoadedUrl
        // The page loaded is exactly the web_url extra the purchase screen passed in.
        assertEquals(started.intent.getStringExtra("web_url"), url)
        // The redirect address from pay() is what the client reacts to; after it, the web screen
        // must be finishing.
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, pay(url, card), false)
        assertTrue(web.isFinishing)
        // Passes the finished screen's result code and intent to the purchase screen, as the
        // system would on return.
        shadowOf(purchase).receiveResult(started.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        AppRun.settle()
        return url
    }

    /**
     * Ava's order documents; the tests count them and read their status and pack.
     */
    private fun orders() = Backend.store.collection("user_profiles/up_ava/order").get().result.documents

    @Test fun declinedCardLeavesThePlanUnpaid() {
        val purchase = choosePlan("Strength Starter")
        Dialogs.click(purchase, "Proceed")
        // This card was not registered with Payments as approved, and the test expects the decline
        // dialog.
        val url = payInCheckout(purchase, "4242 4242 4242 4242")
        assertTrue(Dialogs.texts(purchase).containsAll(listOf("Payment incomplete", "Your card was declined")))
        Payments.registerApprovedCard("5555 5555 5555 4444")
        // The second card is approved first, so the refusal comes from the closed checkout and not
        // from the card.
        assertTrue(pay(url, "5555 5555 5555 4444").endsWith("already%20been%20closed"))   // the declined checkout is closed
        // Still one order (the restore test below also expects 1), so the declined checkout added
        // none.
        assertEquals(1, orders().size)
        Dialogs.click(purchase, "Okay")   // DialogPopup is one fragment for the whole process: left open, the next test's popups wouldn't show
    }

    @Test fun approvedCardRecordsThePurchaseAndReturnsHome() {
        val purchase = choosePlan("Strength Starter")
        Dialogs.click(purchase, "Proceed")
        Payments.registerApprovedCard("5555 5555 5555 4444")
        payInCheckout(purchase, "5555 5555 5555 4444")
        settleUntil { Dialogs.texts(purchase).contains("Payment successful") }
        assertTrue(Dialogs.texts(purchase).contains("Your payment was successful"))
        // Two paid orders: the one Ava already had and the one just bought.
        assertEquals(listOf("paid", "paid"), orders().map { it.get("status") })
        assertEquals(setOf(28L, 84L), orders().map { (it.get("pack") as Map<*, *>)["duration"] }.toSet())   // the 12 weeks bought, in days as the order history reads them
        assertEquals("activated", Backend.store.document("user_profiles/up_ava").get().result.get("current_plan_status"))
        Dialogs.click(purchase, "Okay")
        val home = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // After Okay, Home is started with program_selector set, and the purchase screen finishes.
        assertTrue(home.getBooleanExtra("program_selector", false) && purchase.isFinishing)
    }

    @Test fun otherPlanCannotBeBoughtDuringTheCurrentOne() {
        val purchase = choosePlan("Premium Coaching")
        // Choosing another plan while one is active brings this message before any checkout.
        assertTrue(Dialogs.texts(purchase).contains("You already have an active plan. You can buy a new plan once it ends."))
        Dialogs.click(purchase, "Okay")
        // Drains every started activity and checks that none is the checkout screen.
        assertTrue(generateSequence { shadowOf(AppRun.app).nextStartedActivity }.none { it.component?.className == CompletePurchaseWebViewActivity::class.java.name })
    }

    @Test fun orderHistoryListsThePaidOrder() {
        val home = profileTab()
        Dialogs.clickRow(home, "Order history")
        val shown = AppRun.texts(home)
        // The paid order Ava already had; its 4 weeks match the 28-day pack duration checked
        // above.
        assertTrue(shown.toString(), shown.containsAll(listOf("Strength Starter", "4 weeks · One Time")))
    }

    @Test fun trainerProfileShowsTheCoachPage() {
        val home = profileTab()
        Dialogs.clickRow(home, "About Demo Trainer")
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("Demo Trainer"))
    }

    @Test fun aboutCoachAndSubmitReview() {
        val home = profileTab()
        Dialogs.clickRow(home, "About Dana Miles")
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("Dana Miles"))
        AppRun.click(home, R.id.btnRate)
        val review = home.findViewById<android.widget.EditText>(R.id.tv_review)
        // The review field opens with her earlier review, which submitting overwrites.
        assertEquals("Clear plans and quick answers.", review.text.toString())
        home.findViewById<android.widget.RatingBar>(R.id.rb_rating).rating = 5f
        review.setText("Stronger every week.")
        AppRun.click(home, R.id.btnSubmit)
        // The review document id joins the trainer id and Ava's uid.
        val doc = Backend.store.document("staff/staff_dana/reviews/demotrainer:uid_ava").get().result
        // The RatingBar's 5f comes back from the store as the Long 5.
        assertEquals(5L, doc.get("rating"))
        assertEquals("Stronger every week.", doc.get("description"))
    }

    /** Connected apps -> Fitbit: the consent page opens in the browser with a PKCE challenge; its redirect brings the code back. */
    @Test fun fitbitConnectsFromConnectedApps() {
        val home = profileTab()
        Dialogs.clickRow(home, "Connected apps")
        // Climbs parents from the "Fitbit" text until an ancestor contains click_area; that
        // ancestor is the row.
        fun fitbitRow(): View { var v: View = AppRun.viewWithText(home, "Fitbit"); while (v.findViewById<View>(R.id.click_area) == null) v = v.parent as View; return v }
        fitbitRow().findViewById<View>(R.id.click_area).performClick()
        AppRun.settle()
        // Newest first: the browser on top of the result screen started just before it.
        val (browser, waiting) = generateSequence { shadowOf(AppRun.app).nextStartedActivity }.toList()
        assertEquals(FitbitResultActivity::class.java.name, waiting.component!!.className)
        val authorize = browser.data!!
        assertEquals(Intent.ACTION_VIEW to "/oauth2/authorize", browser.action to authorize.path)
        // S256 means the challenge is the SHA-256 of the verifier, as PKCE defines.
        assertEquals("S256", authorize.getQueryParameter("code_challenge_method"))
        // The person agrees on the consent page (the stand-in's authorize endpoint), which sends the browser to the redirect,
        // here with a further parameter after the code, as OAuth's `state` comes back.
        val consent = OkHttpClient().newCall(Request.Builder().url(Backend.start() + "oauth2/authorize?" + authorize.encodedQuery).build()).execute()
        // Appends state=x, so the code is not the last parameter of the redirect.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(consent.use { JSONObject(it.body!!.string()).getString("redirect") } + "&state=x"))
        // The manifest must route this redirect to FitbitResultActivity.
        assertEquals(FitbitResultActivity::class.java.name, AppRun.app.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name)
        // Built from the waiting intent, so it is the instance the row's click started.
        val result = Robolectric.buildActivity(FitbitResultActivity::class.java, waiting).setup().also { AppRun.show(it.get()) }
        // Delivers the redirect to the running screen, as a browser returning to it would.
        result.newIntent(redirect)
        // The screen finishes once the code has been exchanged.
        settleUntil { result.get().isFinishing }
        val info = Backend.store.document("user_profiles/up_ava").get().result.get("fitbit_info") as Map<*, *>
        // The user id that the token exchange stored.
        assertEquals("FB0001", info["user_id"])
        assertTrue(fitbitRow().findViewById<android.widget.CheckBox>(R.id.cb_item).isChecked)
    }

    @Test fun fitbitTokenIsRefreshedWithTheStoredRefreshToken() {
        // Runs the whole connection first, so a refresh token is stored.
        fitbitConnectsFromConnectedApps()
        fun stored() = Backend.store.document("user_profiles/up_ava").get().result.get("fitbit_info") as Map<*, *>
        val before = stored()["refresh_token"]
        // Builds the view model with the repository that Koin holds.
        FitBitViewModel(AppRun.app, KoinContextHandler.get().get<FitBitRepository>()).refreshUserAccessToken()
        AppRun.settle()
        // The latest token request succeeded.
        assertEquals("POST /oauth2/token -> 200", Backend.log.last { "/oauth2/token" in it })
        // A successful refresh stores a new refresh token in place of the old one.
        assertNotEquals(before, stored()["refresh_token"])
    }

    @Test fun fitbitCodeThatWasNotIssuedIsRefused() {
        profileTab()
        // Built with a default intent: no authorize request came before it.
        val result = Robolectric.buildActivity(FitbitResultActivity::class.java).setup().also { AppRun.show(it.get()) }
        // "forged" was never issued by the authorize endpoint.
        result.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("com.seltafen.fitness://fitbit?code=forged")))
        settleUntil { result.get().isFinishing }
        assertNull(Backend.store.document("user_profiles/up_ava").get().result.get("fitbit_info"))
        // The token endpoint answered 400, and no fitbit_info was stored.
        assertTrue(Backend.log.contains("POST /oauth2/token -> 400"))
    }

    @Test fun restoreWithoutPlayStoreSaysServiceNotAvailable() {
        val home = profileTab()
        // Delivers restore_purchase through onNewIntent to the Home already running.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, Intent(home, HomeActivity::class.java).putExtra("restore_purchase", true))
        AppRun.settle()
        assertEquals("Service not available", ShadowToast.getTextOfLatestToast())
        // The failed restore leaves the order count at 1.
        assertEquals(1, orders().size)
    }
}
