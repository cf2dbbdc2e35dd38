/*
 * Turns a link string into a destination and then acts on it for a given activity.
 * deepLinkDestinationFactory parses the URI into one of the private DeepLinkDestination cases, and
 * navigateToDeepLinkDestination dispatches on that case to start an activity, swap a fragment,
 * switch a home tab or show a toast. Cases that need data first show a ProgressDialogFragment,
 * whose success or error callback finishes the navigation; others ask DeepLinkInterActor directly.
 * A link the parser does not recognize becomes a BrowserPage for the in-app browser, and the
 * tracker choice popup feeds back in through openDeepLinkDestination.
 */
package com.seltafen.fitness.utils.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.ExploreListActivity
import com.seltafen.fitness.explore.MealScheduleDetailsActivity
import com.seltafen.fitness.explore.ProgramScheduleDetailsActivity
import com.seltafen.fitness.explore.cell.ExploreItemCell
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.FitbitResultActivity
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.popup.AppTrackerPopup
import com.seltafen.fitness.ui.userprofile.connectedapp.ConnectedAppFragment
import com.seltafen.fitness.ui.userprofile.profileQuestionnaire.ProfileQuestionnaireFragment
import com.seltafen.fitness.ui.userprofile.trackmeasurements.MeasurementTargetFragment
import com.seltafen.fitness.utils.openAppPageInPlayStore
import com.seltafen.fitness.utils.openDeviceNotificationSettings
import com.seltafen.fitness.utils.startBrowserInternalWithUrl
import com.seltafen.fitness.utils.startCompletePurchaseActivityForResult
import com.seltafen.fitness.utils.startHomeActivity
import com.seltafen.fitness.utils.startLiveSessionActivity
import com.seltafen.fitness.utils.startOnBoardingActivity
import com.seltafen.fitness.utils.startPlanPurchaseActivity
import com.seltafen.fitness.views.ProgressDialogFragment
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.ExploreTabType
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * A singleton, so it keeps no per-activity state; each call receives the activity it should
 * navigate from, and the only field is the injected preference store.
 */
object DeepLinkNavigator : KoinComponent {

    /**
     * Resolved by Koin on first access, so the first read happens when a connected-apps link or
     * the tracker popup needs the tracker flags.
     */
    private val appPreference: AppPreference by inject()

    /**
     * Builds the web form of a link from a page name: the host, a slash, then "app" unless the
     * page is "packs", then a slash and the page. For "chat" the result is the host followed by
     * /app/chat, while "packs" gets no "app" segment.
     */
    fun getDeepLinkFor(value: String): String {
        var result = "https://demo.app-domain.example" + "/"
        result += if (value == "packs") "" else "app"
        result += "/$value"

        return result
    }

    /**
     * Maps a link to a destination by host and path only. A parse that yields no page segment, or
     * an unknown host, ends as a BrowserPage for the whole link.
     */
    private fun deepLinkDestinationFactory(deepLink: String): DeepLinkDestination {
        val uri = Uri.parse(deepLink)
        // The three web hosts and the "home" authority share one page table; any other authority,
        // including a null one, falls to the browser branch below.
        when (uri.authority) {
            "demo.app-domain.example", "get.app-domain.example", "coach.app-domain.example", "home" -> {
                // "home" links carry the page in the first path segment, web links in the second
                val path = if (uri.authority == "home") uri.pathSegments.getOrNull(0)
                else if (uri.pathSegments.getOrNull(0) == "packs") "packs"
                else if (uri.pathSegments.getOrNull(1) == "explore") "explore"
                else uri.pathSegments.getOrNull(1)
                // A null page segment skips the table and reaches the final browser fallback.
                // Branches without an explicit return still produce their value, because the whole
                // when is returned.
                path?.let {
                    return when (it) {
                        "video-call" -> {
                            // A missing "id" query leaves callId null, which the navigator handles
                            // by letting a dialog find the latest session.
                            val callId = uri.getQueryParameter("id")
                            DeepLinkDestination.LiveSessionDetailPage(callId)
                        }
                        "packs" -> {
                            // "ids" wins over a path id. For example, "?ids=a,b" gives the list
                            // [a, b]. Without it, "/packs/x" gives PlanDetailPage("x"), and a bare
                            // "/packs" gives the full plan list.
                            val packIds = uri.getQueryParameter("ids")
                            if (packIds != null) {
                                return DeepLinkDestination.PlanListPage(ArrayList(packIds.split(",")))
                            } else {
                                val packId = uri.pathSegments.getOrNull(1)
                                if (packId != null) {
                                    return DeepLinkDestination.PlanDetailPage(packId)
                                } else {
                                    DeepLinkDestination.PlanListPage(null)
                                }
                            }
                        }
                        "onboarding" -> {
                            return DeepLinkDestination.OnBoardingPage
                        }
                        "join-video-call" -> {
                            val callId = uri.getQueryParameter("id")
                            DeepLinkDestination.LiveSessionJoinPage(callId)
                        }
                        "purchase" -> {
                            return DeepLinkDestination.PlanPurchasePage(deepLink)
                        }
                        "enable-push-notification" -> {
                            return DeepLinkDestination.DeviceNotificationSettingsPage
                        }
                        "measurement-targets" -> {
                            return DeepLinkDestination.MeasurementTargetPage
                        }
                        "profile-detail" -> {
                            return DeepLinkDestination.ProfileDetailPage
                        }
                        "update-app" -> {
                            return DeepLinkDestination.AppUpdatePage
                        }
                        "connected-apps" -> {
                            return DeepLinkDestination.ConnectedDevicesPage
                        }
                        "checkin" -> {
                            // With no query the check-in id is null, which later means "add a new
                            // check-in". For "?ref=abc&edit=1" the result is CheckInPage("abc",
                            // true); any non-blank "edit" value enables editing, while a missing
                            // or blank one does not.
                            if (uri.query.isNullOrBlank()) {
                                DeepLinkDestination.CheckInPage(null, false)
                            } else {
                                val checkInId = uri.getQueryParameter("ref")
                                val editAllowed = uri.getQueryParameter("edit")
                                if (editAllowed.isNullOrBlank()) {
                                    DeepLinkDestination.CheckInPage(checkInId, false)
                                } else {
                                    DeepLinkDestination.CheckInPage(checkInId, true)
                                }
                            }
                        }
                        "chat" -> {
                            return DeepLinkDestination.ChatPage
                        }
                        "manage-subscription" -> {
                            return DeepLinkDestination.ManageSubscription
                        }
                        "restore" -> DeepLinkDestination.HomePage(restore = true, noRestore = false)
                        "no-restore" -> DeepLinkDestination.HomePage(restore = false, noRestore = true)
                        "explore" -> {
                            // The checks below are ordered substring matches on the full path, so
                            // specific program and collection paths are tested before the broader
                            // explore/workout and explore/nutrition forms. For example,
                            // ".../explore/workout/program/p1" becomes
                            // ExploreProgramSchedulePage("p1").
                            val uriPath = uri.path
                            val idFromUri = uri.lastPathSegment ?: ""

                            if (uriPath?.contains("workout/program") == true) {
                                return DeepLinkDestination.ExploreProgramSchedulePage(idFromUri)
                            }

                            if (uriPath?.contains("nutrition/program") == true) {
                                return DeepLinkDestination.ExploreMealSchedulePage(idFromUri)
                            }

                            if (uriPath?.contains("workout/collection") == true) {
                                return DeepLinkDestination.ExploreProgramCollectionPage(idFromUri)
                            }

                            if (uriPath?.contains("nutrition/collection") == true) {
                                return DeepLinkDestination.ExploreMealCollectionPage(idFromUri)
                            }

                            if (uriPath?.contains("explore/workout") == true) {
                                // The type is the last segment. For example,
                                // ".../explore/nutrition" gives ExplorePage("nutrition"), which
                                // opens the explore tab on that entry.
                                val type = uri.lastPathSegment ?: idFromUri
                                return DeepLinkDestination.ExplorePage(type)
                            }

                            if (uriPath?.contains("explore/nutrition") == true) {
                                val type = uri.lastPathSegment ?: idFromUri
                                return DeepLinkDestination.ExplorePage(type)
                            }

                            // A bare explore path opens the tab with no type; an explore path that
                            // matches none of the forms above goes to the browser.
                            if (uriPath?.endsWith("explore") == true) {
                                return DeepLinkDestination.ExplorePage()
                            }

                            return DeepLinkDestination.BrowserPage(deepLink)
                        }
                        // Will open all other links in browser
                        else -> {
                            DeepLinkDestination.BrowserPage(deepLink)
                        }
                    }
                }
            }
            else -> {
                return DeepLinkDestination.BrowserPage(deepLink)
            }
        }

        // Reached only when the page segment is null.
        return DeepLinkDestination.BrowserPage(deepLink)
    }

    /**
     * Parses the link once and performs the matching action on the given activity. A
     * LiveSessionJoinPage without an id, and an ExplorePage in a HomeActivity when explore is
     * disabled for the user, do nothing at all.
     */
    fun navigateToDeepLinkDestination(url: String, activity: BaseActivity<*>) {
        when (val deepLinkDestination = deepLinkDestinationFactory(url)) {
            is DeepLinkDestination.LiveSessionJoinPage -> {
                deepLinkDestination.bookingDocId?.let {
                    handleJoinLiveSessionDeepLinkNavigation(it, activity)
                }
            }
            is DeepLinkDestination.BrowserPage -> {
                activity.startBrowserInternalWithUrl(deepLinkDestination.url)
            }
            is DeepLinkDestination.HomePage -> {
                activity.startHomeActivity(deepLinkDestination.restore, deepLinkDestination.noRestore)
            }
            DeepLinkDestination.OnBoardingPage -> {
                // Onboarding is offered only to a signed-out user or one who has not completed it;
                // everyone else gets an error toast.
                val user = UserRepository.getCurrentUser()
                if (user == null || user.isOnboardingComplete() == false) {
                    activity.startOnBoardingActivity()
                } else {
                    activity.showLongToast(activity.getString(R.string.onboardingLinkError))
                }
            }
            // The fragment cases below cast the activity to FragmentNavigation, so the activity
            // must implement it or the cast throws. The fragment goes into the fl_content
            // container.
            DeepLinkDestination.MeasurementTargetPage -> {
                (activity as FragmentNavigation)
                    .startFragment(
                        activity,
                        R.id.fl_content,
                        MeasurementTargetFragment.getInstance()
                    )
            }
            DeepLinkDestination.ProfileDetailPage -> {
                (activity as FragmentNavigation).startFragment(
                    activity,
                    R.id.fl_content,
                    ProfileQuestionnaireFragment.getInstance()
                )
            }
            is DeepLinkDestination.LiveSessionDetailPage -> {
                handleLiveSessionDeepLinkNavigation(deepLinkDestination.bookingDocId, activity)
            }
            DeepLinkDestination.ChatPage -> {
                // Inside home, the link just switches the bottom tab. Anywhere else, home is
                // relaunched with the same link in "deep_link" and CLEAR_TOP, and the current
                // activity finishes, so home can handle the link itself.
                if (activity is HomeActivity) {
                    activity.setBottomNavigationItem(R.id.launcher_chat)
                } else {
                    with(Intent(activity, HomeActivity::class.java)) {
                        putExtra("deep_link", url)
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        activity.startActivity(this)
                        activity.finish()
                    }
                }
            }
            DeepLinkDestination.DeviceNotificationSettingsPage -> {
                activity.openDeviceNotificationSettings()
            }
            is DeepLinkDestination.PlanPurchasePage -> {
                activity.startCompletePurchaseActivityForResult(deepLinkDestination.packPurchaseUrl)
            }
            is DeepLinkDestination.PlanDetailPage -> {
                handlePlanDetailDeepLinkNavigation(activity, deepLinkDestination.planId)
            }
            is DeepLinkDestination.PlanListPage -> {
                // With an id list, the purchase screen is limited to those plans; with a null
                // list, it opens with its defaults.
                deepLinkDestination.planIdList?.let {
                    activity.startPlanPurchaseActivity(planIdList = it)
                } ?: activity.startPlanPurchaseActivity()
            }
            DeepLinkDestination.AppUpdatePage -> {
                activity.openAppPageInPlayStore()
            }
            DeepLinkDestination.ConnectedDevicesPage -> {
                handleConnectedAppsDeepLinkNavigation(activity)
            }
            DeepLinkDestination.ManageSubscription -> {
                handleManageAppsDeepLinkNavigation(activity)
            }
            is DeepLinkDestination.CheckInPage -> {
                handleCheckInDeepLinkNavigation(deepLinkDestination.checkInId, activity, deepLinkDestination.canEdit)
            }
            is DeepLinkDestination.ExploreProgramSchedulePage -> {
                // Both schedule pages get an ExploreItemCell built from just the id and an empty
                // second value. They are started for a result with the same request code, 235.
                with(Intent(activity, ProgramScheduleDetailsActivity::class.java)) {
                    putExtra("explore_item_cell", ExploreItemCell(deepLinkDestination.scheduleId, ""))
                    activity.startActivityForResult(
                        this,
                        235
                    )
                }
            }
            is DeepLinkDestination.ExploreMealSchedulePage -> {
                with(Intent(activity, MealScheduleDetailsActivity::class.java)) {
                    putExtra("explore_item_cell", ExploreItemCell(deepLinkDestination.scheduleId, ""))
                    activity.startActivityForResult(
                        this,
                        235
                    )
                }
            }
            is DeepLinkDestination.ExploreProgramCollectionPage -> {
                with(Intent(activity, ExploreListActivity::class.java)) {
                    // Collection links open the explore list with a config keyed by the tab type,
                    // WORKOUT here and NUTRITION below, plus the collection id.
                    putExtra("explore_type", ExploreConfig(key = ExploreTabType.WORKOUT.value))
                    putExtra("explore_collection_id", deepLinkDestination.collectionId)
                    activity.startActivity(this)
                }
            }
            is DeepLinkDestination.ExploreMealCollectionPage -> {
                with(Intent(activity, ExploreListActivity::class.java)) {
                    putExtra("explore_type", ExploreConfig(key = ExploreTabType.NUTRITION.value))
                    putExtra("explore_collection_id", deepLinkDestination.collectionId)
                    activity.startActivity(this)
                }
            }
            is DeepLinkDestination.ExplorePage -> {
                if (activity is HomeActivity) {
                    val user = UserRepository.getCurrentUser()
                    if (user?.isExploreEnabled() == true) {
                        // The entry type goes onto home's own intent before the tab switch, so it
                        // is already there when the explore tab is selected. A null type is stored
                        // as is.
                        activity.intent.putExtra(
                            "explore_entry",
                            deepLinkDestination.type
                        )
                        activity.setBottomNavigationItem(R.id.launcher_explore)
                    }
                } else {
                    with(Intent(activity, HomeActivity::class.java)) {
                        putExtra("deep_link", url)
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        activity.startActivity(this)
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * A given id opens that session only if it is found among the upcoming ones, and shows an
     * error toast otherwise. A null id asks the dialog for the latest session instead. That
     * session opens with joining turned off, and a failed lookup or dialog error gives the same
     * toast.
     */
    private fun handleLiveSessionDeepLinkNavigation(callId: String?, baseActivity: BaseActivity<*>) {
        if (callId != null) {
            DeepLinkInterActor.getUpComingLiveSessionById(callId)?.let {
                baseActivity
                    .startLiveSessionActivity(liveSessionId = callId)
            } ?: baseActivity.showLongToast(baseActivity.getString(R.string.callLinkError))
        } else {
            val bundle = Bundle()
            bundle.putBoolean("latest_live_session", true)
            ProgressDialogFragment
                .getInstance<String>(arguments = bundle, successRunnable = { bookingDocId ->
                    DeepLinkInterActor.getUpComingLiveSessionById(bookingDocId)?.let {
                        baseActivity.startLiveSessionActivity(
                            liveSessionId = bookingDocId,
                            canJoinCall = false
                        )
                    } ?: kotlin.run {
                        baseActivity.showLongToast(baseActivity.getString(R.string.callLinkError))
                    }
                }, errorRunnable = { _ ->
                    baseActivity.showLongToast(baseActivity.getString(R.string.callLinkError))
                })
                .show(baseActivity.supportFragmentManager, ProgressDialogFragment.TAG)
        }
    }

    private fun handleJoinLiveSessionDeepLinkNavigation(
        bookingDocId: String,
        baseActivity: BaseActivity<*>
    ) {
        // A session that can be joined now opens with joining on. Otherwise a booked upcoming
        // session opens as a plain detail page, and if it is not booked the user is told the call
        // has ended.
        if (DeepLinkInterActor.canJoinLiveSession(bookingDocId)) {
            baseActivity.startLiveSessionActivity(bookingDocId, true)
        } else {
            // check if the user has booking for the session id
            DeepLinkInterActor.getUpComingLiveSessionById(bookingDocId)?.let {
                baseActivity.startLiveSessionActivity(bookingDocId)
            } ?: baseActivity.showLongToast(baseActivity.getString(R.string.callEndedError))
        }
    }

    private fun handleConnectedAppsDeepLinkNavigation(baseActivity: BaseActivity<*>) {
        // When a tracker is already enabled, the connected-apps fragment opens; otherwise the user
        // first picks a tracker in the choice popup.
        if (DeepLinkInterActor.isUserActivityTrackerEnabled(
                context = baseActivity.applicationContext, isGoogleFitEnabled = appPreference.isGoogleFitEnabled(),
                isFitbitEnabled = appPreference.isFitbitEnabled()
            )
        ) {
            (baseActivity as FragmentNavigation).startFragment(
                baseActivity,
                R.id.fl_content,
                ConnectedAppFragment.getInstance()
            )
        } else {
            showFitnessApiChoiceDialog(baseActivity)
        }
    }

    private fun handleManageAppsDeepLinkNavigation(baseActivity: BaseActivity<*>) {
        // Asks Firebase for the current user's ID token without forcing a refresh. The in-app
        // browser opens only on success, with the token's string value; with no signed-in user,
        // nothing happens.
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener {
            baseActivity.startBrowserInternalWithUrl(it.token.toString())
        }
    }

    private fun handlePlanDetailDeepLinkNavigation(
        baseActivity: BaseActivity<*>,
        planId: String
    ) {
        // The dialog loads by the plan path. Its Boolean result, named authToken here, is passed
        // on to purchaseProgram together with the plan id. An error shows its own message, or a
        // generic text if it has none.
        val arguments = Bundle()
        arguments.putString("pack_path", planId)
        ProgressDialogFragment.getInstance<Boolean>(
            arguments, successRunnable = { authToken ->
                DeepLinkInterActor.purchaseProgram(baseActivity, planId, authToken)
            },
            errorRunnable = { errorMsg ->
                baseActivity.showLongToast(
                    errorMsg.message ?: baseActivity.getString(R.string.txt_error_something_went_wrong)
                )
            }
        ).show(baseActivity.supportFragmentManager, ProgressDialogFragment.TAG)
    }

    private fun handleCheckInDeepLinkNavigation(
        checkInId: String?,
        baseActivity: BaseActivity<*>,
        canEdit: Boolean
    ) {
        // A missing id means adding a new check-in. When the dialog allows it, a home check-in
        // link is sent to HomeActivity. From any other activity the safe cast is null, so nothing
        // opens, while a "no" shows a toast.
        if (checkInId.isNullOrBlank()) {
            val arguments = Bundle()
            arguments.putBoolean("add_check_in", true)
            // The dialog answers whether a check-in may be added now: then the check-in page opens.
            ProgressDialogFragment.getInstance<Boolean>(
                arguments = arguments,
                successRunnable = { canAdd ->
                    if (canAdd) (baseActivity as? HomeActivity)?.navigateToDeepLink("fitbud://home/checkin")
                    else baseActivity.showLongToast(baseActivity.getString(R.string.txt_error_oops_went_wrong))
                },
                errorRunnable = { errorMessage ->
                    baseActivity.showLongToast(
                        errorMessage.message
                            ?: baseActivity.getString(R.string.txt_error_oops_went_wrong)
                    )
                }
            ).show(baseActivity.supportFragmentManager, ProgressDialogFragment.TAG)
        } else {
            // Viewing needs no permission: the dialog resolves the check-in document to an encoded
            // address, which is decoded and opened in the in-app browser.
            if (!canEdit) {
                val arguments = Bundle()
                arguments.putString("check_in_doc_id", checkInId)
                ProgressDialogFragment.getInstance<String>(
                    arguments = arguments,
                    successRunnable = { id ->
                        baseActivity.startBrowserInternalWithUrl(
                            Uri.decode(
                                id
                            )
                        )
                    },
                    errorRunnable = { _ ->
                        baseActivity.showLongToast(baseActivity.getString(R.string.txt_error_oops_went_wrong))
                    }
                ).show(baseActivity.supportFragmentManager, ProgressDialogFragment.TAG)
            } else {
                // Editing repeats the view flow, but only when DeepLinkInterActor allows editing a
                // check-in; otherwise only a toast is shown.
                if (canEdit && DeepLinkInterActor.isCheckInEditAllowed()) {
                    val arguments = Bundle()
                    arguments.putString("check_in_doc_id", checkInId)
                    ProgressDialogFragment.getInstance<String>(
                        arguments = arguments,
                        successRunnable = { id ->
                            baseActivity.startBrowserInternalWithUrl(
                                Uri.decode(
                                    id
                                )
                            )
                        },
                        errorRunnable = { _ ->
                            baseActivity.showLongToast(
                                baseActivity.getString(R.string.txt_error_oops_went_wrong)
                            )
                        }
                    ).show(baseActivity.supportFragmentManager, ProgressDialogFragment.TAG)
                } else {
                    baseActivity.showLongToast(
                        baseActivity.getString(R.string.txt_error_oops_went_wrong)
                    )
                }
            }
        }
    }

    /**
     * Closed set of results from the parser. A nullable id means the link did not carry it, and
     * ExplorePage with a null type opens the explore tab without a preset entry.
     */
    private sealed class DeepLinkDestination {
        data class LiveSessionJoinPage(val bookingDocId: String?) : DeepLinkDestination()
        data class LiveSessionDetailPage(val bookingDocId: String?) : DeepLinkDestination()
        data class BrowserPage(val url: String) : DeepLinkDestination()
        object OnBoardingPage : DeepLinkDestination()
        object MeasurementTargetPage : DeepLinkDestination()
        object ProfileDetailPage : DeepLinkDestination()
        object ConnectedDevicesPage : DeepLinkDestination()
        object ChatPage : DeepLinkDestination()
        object DeviceNotificationSettingsPage : DeepLinkDestination()
        object AppUpdatePage : DeepLinkDestination()
        data class PlanDetailPage(val planId: String) : DeepLinkDestination()
        data class PlanListPage(val planIdList: ArrayList<String>?) : DeepLinkDestination()
        data class PlanPurchasePage(val packPurchaseUrl: String) : DeepLinkDestination()
        object ManageSubscription : DeepLinkDestination()
        data class CheckInPage(val checkInId: String?, val canEdit: Boolean = false) : DeepLinkDestination()
        data class HomePage(val restore: Boolean, val noRestore: Boolean) : DeepLinkDestination()
        data class ExploreProgramSchedulePage(val scheduleId: String) : DeepLinkDestination()
        data class ExploreMealSchedulePage(val scheduleId: String) : DeepLinkDestination()
        data class ExploreProgramCollectionPage(val collectionId: String) : DeepLinkDestination()
        data class ExploreMealCollectionPage(val collectionId: String) : DeepLinkDestination()
        data class ExplorePage(val type: String? = null) : DeepLinkDestination()
    }

    /**
     * Starts connecting the tracker of [appType] (a [Constant]); [url] is for links that carry a
     * page to open instead.
     */
    private fun BaseActivity<*>.openDeepLinkDestination(url: String, appType: String) {
        // A non-empty url takes priority and goes through normal link navigation. Otherwise the
        // tracker type decides, and an unknown type does nothing.
        when {
            url.isNotEmpty() -> navigateToDeepLinkDestination(url, this)
            appType == Constant.GOOGLE_FIT -> GoogleFitApi.initializedGoogleFit(this)
            appType == Constant.FITBIT -> {
                // The result screen is started before the authorization flow opens in the browser.
                startActivity(Intent(this, FitbitResultActivity::class.java))
                FitBitApiManager.startAuthorizationFlowInBrowser(this)
            }
        }
    }

    /**
     * Each tracker button is built with its enabled flag from preferences. A tap passes an empty
     * url, so openDeepLinkDestination starts connecting that tracker, then records the chosen type
     * in AppPrefs. The cancel action only closes the popup.
     */
    private fun showFitnessApiChoiceDialog(baseActivity: BaseActivity<*>) {
        AppTrackerPopup.setTitle(baseActivity.getString(R.string.connectWearableAlertTitle))
            .setMessage(baseActivity.getString(R.string.connectWearableAlertDesc))
            .isCancellable()
            .setGoogleFitListener(appPreference.isGoogleFitEnabled()) {
                baseActivity.openDeepLinkDestination("", Constant.GOOGLE_FIT)
                AppPrefs.trackGoogleFitEnabledAppType()
            }
            .setFitbitListener(appPreference.isFitbitEnabled()) {
                baseActivity.openDeepLinkDestination("", Constant.FITBIT)
                AppPrefs.trackFitbitEnabledAppType()
            }
            .setEndActionText(baseActivity.getString(R.string.cancel)) {

            }
            .show(baseActivity.supportFragmentManager)
    }
}
