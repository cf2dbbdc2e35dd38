package com.seltafen.fitness.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

import androidx.browser.customtabs.CustomTabsIntent

import com.seltafen.fitness.R
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.livesession.LiveSessionActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.planpurchase.CompletePurchaseWebViewActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.userprofile.WebviewActivity
import com.seltafen.fitness.ui.workout.socialshare.SocialShareActivity
import com.seltafen.fitness.ui.workout.socialshare.SocialShareInfo

/**
 * restore takes precedence over noRestore: (true, true) sets only restore_purchase, (false, true)
 * sets only no_restore_purchase, and (false, false) adds no extra.
 */
fun Activity.startHomeActivity(restore: Boolean, noRestore: Boolean) {
    val homeIntent = Intent(this, HomeActivity::class.java)
    if (restore) homeIntent.putExtra("restore_purchase", true)
    if (!restore && noRestore) homeIntent.putExtra("no_restore_purchase", true)
    startActivity(homeIntent)
}

fun Activity.startCompletePurchaseActivityForResult(webViewUrl: String) {
    val intent = Intent(this, CompletePurchaseWebViewActivity::class.java)
    intent.putExtra("web_url", webViewUrl)
    // The caller's onActivityResult must match request code 4 to receive this screen's result.
    startActivityForResult(intent, 4)
}

fun Activity.startSocialShareActivity(socialShareInfo: SocialShareInfo) {
    val intent = Intent(this, SocialShareActivity::class.java)
    val bundle = Bundle()
    bundle.putParcelable("share_info", socialShareInfo)
    intent.putExtras(bundle)
    startActivity(intent)
}

fun Activity.startPlanPurchaseActivity(planId: String? = null, planIdList: ArrayList<String>? = null) {
    val intent = Intent(this, PlanPurchaseActivity::class.java)
    planId?.let { intent.putExtra("planId", it) }
    planIdList?.let { intent.putStringArrayListExtra("planIdList", it) }
    startActivity(intent)
}

fun Activity.startBrowserInternalWithUrl(url: String) {
    val formattedUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) "http://" + url else url

    // Opens in a Custom Tab with the page title shown and the share action turned off.
    val builder = CustomTabsIntent.Builder().setShowTitle(true).setShareState(CustomTabsIntent.SHARE_STATE_OFF)
    val customTabsIntent = builder.build()
    customTabsIntent.launchUrl(this, Uri.parse(formattedUrl))
}

/**
 * Uses the same prefix rule as startBrowserInternalWithUrl but hands the URL to whatever app
 * handles ACTION_VIEW.
 */
fun Activity.startBrowserWithUrl(url: String) {
    val formattedUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) "http://" + url else url
    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl))
    startActivity(browserIntent)
}

fun Activity.startWebViewActivity(url: String, title: String) {
    val intent = Intent(this, WebviewActivity::class.java)
    intent.putExtra("web_url", url)
    intent.putExtra("title", title)
    startActivity(intent)
}

fun Activity.openDocumentChooser(documentPath: String, mimeType: String = MimeTypeHelper.MIME_TYPE_PDF) {
    val installedIntent = Intent(Intent.ACTION_VIEW)
    installedIntent.setDataAndType(Uri.parse(documentPath), mimeType)
    // resolveActivity gives null when no installed app can view this type, so the chooser appears
    // only if one can.
    installedIntent.resolveActivity(packageManager)?.run {
        startActivity(Intent.createChooser(installedIntent, getString(R.string.txt_open_doc_with)))
    } ?: run {
        startBrowserWithUrl(documentPath)
    }
}

fun Activity.startOnBoardingActivity() {
    startActivity(Intent(this, OnBoardingActivity::class.java))
}

fun Activity.startLiveSessionActivity(liveSessionId: String? = null, canJoinCall: Boolean = false) {
    val liveSessionIntent = Intent(this, LiveSessionActivity::class.java)
    // The let block ends in a non-null Intent, so the run branch below runs only when
    // liveSessionId is null.
    liveSessionId?.let {
        liveSessionIntent.putExtra("booking_available", true)
        liveSessionIntent.putExtra("booking_id", liveSessionId)
        liveSessionIntent.putExtra("can_join", canJoinCall) ?: liveSessionIntent.putExtra("booking_available", false)
    } ?: kotlin.run {
        liveSessionIntent.putExtra("booking_available", false)
    }
    startActivity(liveSessionIntent)
}

fun Activity.openDeviceNotificationSettings() {
    // The per-app notification settings screen exists from Android O; older versions get the
    // general Settings screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, this@openDeviceNotificationSettings.packageName)
        }
        startActivity(intent)
    } else {
        val intent = Intent(Settings.ACTION_SETTINGS)
        startActivity(intent)
    }
}




fun Activity.openAppPageInPlayStore() {
    val uri = Uri.parse("market://details?id=" + "com.sample.trainerapp")
    val googlePlayIntent = Intent(Intent.ACTION_VIEW, uri)
    // NO_HISTORY drops the store page from history once it is left, and NEW_DOCUMENT with
    // MULTIPLE_TASK opens it as a separate task.
    googlePlayIntent.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT
    )
    try {
        startActivity(googlePlayIntent)
    } catch (e: ActivityNotFoundException) {
        startBrowserInternalWithUrl("http://play.google.com/store/apps/details?id=" + "com.sample.trainerapp")
    }
}
