/*
 * Runs the main home screen: a bottom navigation bar whose menu depends on the tab mode the view
 * model emits, and one content container, fl_content, into which each tab's fragment is placed
 * through startWithClearBackStack. View-model LiveData drives the badges on the chat, progress and
 * profile tabs, the sticky plan banner, the program selector and interstitial dialogs. A Firestore
 * snapshot listener on the user's profile document feeds last-seen data back into the view model
 * until onDestroy removes it. Deep links come from the launch intent, read once on the first
 * resume, or from onNewIntent. They either open a chat or check-in screen directly or are passed
 * to DeepLinkNavigator. Each tab switch posts a sticky HomeTabEvent and refreshes the chat unread
 * badge shortly afterwards.
 */
package com.seltafen.fitness.ui.home

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity.END
import android.view.Gravity.TOP
import android.view.MenuItem
import android.view.View
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.ExploreSelectProgramActivity
import com.seltafen.fitness.explore.HomeExplorePagerFragment
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.home.InterstitialFragment
import com.seltafen.fitness.intro.fragments.IntroFragment
import com.seltafen.fitness.modules.home.model.StickyNotificationModel
import com.seltafen.fitness.modules.home.viewmodel.BottomNavigationTabMode
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnBodyFatCalculated
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.HomeTabEvent
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.showLongToast
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R as UiR
import com.seltafen.fitness.ui.chat.ChatPagedFragment
import com.seltafen.fitness.ui.checkin.view.AddCheckInFragment
import com.seltafen.fitness.ui.checkin.view.AddMeasurementFragment
import com.seltafen.fitness.ui.checkin.view.CheckInDetailFragment
import com.seltafen.fitness.ui.checkin.view.EditCheckInFragment
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.data.StickyNotificationType
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.home.cardView.HomePagerFragment
import com.seltafen.fitness.ui.onboarding.SplashActivity
import com.seltafen.fitness.ui.planpurchase.BasePurchaseActivity
import com.seltafen.fitness.ui.progress.progression.HomeProgressionFragment
import com.seltafen.fitness.ui.progress.stats.HomeProgressPagerFragment
import com.seltafen.fitness.ui.progress.stats.StatsPagerFragment
import com.seltafen.fitness.ui.userprofile.UserProfileFragment
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.seltafen.repository.components.ConfigWrap
import com.seltafen.repository.components.PackWrap
import com.seltafen.repository.core.AppInfoRepository
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.data.SUBTYPES
import com.seltafen.repository.util.AnalyticsUtils
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.messaging.FirebaseMessaging
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Implements OnBodyFatCalculated so that body-fat results reach whichever check-in fragment is in
 * fl_content; onClick is part of the View.OnClickListener contract.
 */
class HomeActivity : BasePurchaseActivity(), FragmentNavigation, View.OnClickListener, OnBodyFatCalculated {

    /**
     * Set on the first onResume so the launch intent's deep link is handled once, not on every
     * later resume; intents that arrive afterwards go through onNewIntent instead.
     */
    private var isIntentRead = false

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the view model must only be first touched from
     * the main thread, as every caller here is.
     */
    private val homeViewModel: HomeActivityViewModel by lazy(LazyThreadSafetyMode.NONE, HomeActivityViewModelProvider(this, null, null))
    /**
     * Last tab mode applied to the menu. It stays null until the first emission, and
     * showFragmentById reads it to pick the progress fragment.
     */
    private var mTabMode: BottomNavigationTabMode? = null

    /**
     * Lazy so that homeViewModel.roomId is read only when setListeners first builds the reference
     * inside onCreate.
     */
    private val sLastSeenDocument by lazy {
        FirebaseFirestore.getInstance().collection("user_profiles").document(homeViewModel.roomId)
    }

    /**
     * Kept so onDestroy can detach the snapshot listener; otherwise Firestore would go on calling
     * back into a destroyed activity.
     */
    private var lastSeenRegistration: ListenerRegistration? = null

    /**
     * Records the visibility last set by hideBottomNavigation or showBottomNavigation.
     */
    private var bottomNavBarVisible = true
    private val preference: SharedPreferences by lazy(LazyThreadSafetyMode.NONE, HomeActivityPreferencesProvider(this, null, null))

    override fun getLayoutRes() = R.layout.activity_home

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setListeners()
        KeyboardUtil.alwaysHideKeyboard(this)

        // ConfigObserver only logs, so this observation's effect is to keep the config LiveData
        // active for this activity's lifecycle.
        ConfigRepository.list().observe(this, ConfigObserver())

        // getCurrent may return null, hence the safe call; any trainer change recomputes the
        // profile badge, since the badge depends on the trainer's onboarding config.
        TrainerRepository.getCurrent()?.observe(this, {
            updateProfileBadge()
        })


        setupView()
        setUpListeners()
        setupFCMToken()
        setupViewModelObserver()
    }

    private fun setListeners() {
        // The registration returned here is the one onDestroy removes.
        lastSeenRegistration = sLastSeenDocument
                .addSnapshotListener(EventListener<DocumentSnapshot?> { snapshot, e ->
                    if (e != null) {
                        // Failed snapshots are logged and skipped, so the view model only ever
                        // gets snapshots from successful deliveries, which may still be null.
                        Timber.e(e)
                        return@EventListener
                    }

                    homeViewModel.updateLastSeen(snapshot)
                })
    }

    private fun setupViewModelObserver() {
        // The menu is rebuilt only when the emitted mode differs from the current one, so repeated
        // equal emissions do not clear the menu or reset the selected tab to home.
        homeViewModel.getBottomNavTabModeLive().observe(this, EventObserver {
            if (mTabMode != it) {
                mTabMode = it
                setupBottomNavigation()
            }
        })
        homeViewModel.getLogoutLiveData().observe(this, logoutObserver)

        // The observers named NoOp keep these LiveData streams active while the activity lives;
        // the UI does not use their values here.
        homeViewModel.chatMessageReadCountLiveData.observe(this, ChatMessageReadCountNoOpObserver)

        // The count is widened to Long to match updateChatMessageUnreadCount, which narrows it
        // back to Int for the badge.
        homeViewModel.getChatUnreadCountLiveData().observe(this, {
            updateChatMessageUnreadCount(it.toLong())
        })

        // A false value shows nothing, so only a successful connection produces the toast.
        homeViewModel.fitBitTackerConnectedLiveData.observe(this, {
            if (it) {
                showLongToast(getString(UiR.string.connectedConfirmation))
            }
        })

        homeViewModel.getMStickyNotificationLive().observe(this, EventObserver {
            updateStickyNotification(it)
        })

        homeViewModel.getMShowProgramSelectorLive().observe(this, EventObserver {
            // first says whether to open the selector and second is passed through as the
            // "iswelcome" extra; a false first ignores the event.
            if (it.first) {
                val intent = Intent(this, ExploreSelectProgramActivity::class.java)
                intent.putExtra("iswelcome", it.second)
                startActivity(intent)
            }
        })

        homeViewModel.planStateLiveData.observe(this, {
            updateProfileBadge()
        })

        homeViewModel.getPlanLiveData().observe(this, PlanDataNoOpObserver)
        // A user change refreshes the profile badge and then calls validateHomeTab on the view
        // model.
        homeViewModel.getOnUserUpdate().observe(this, {
            updateProfileBadge()
            homeViewModel.validateHomeTab()
        })

        homeViewModel.getInterstitials().observe(this, {
            // The tag lookup allows at most one interstitial dialog under that tag, so a
            // re-emission, or a dialog restored after recreation, does not stack a second copy.
            if (it != null && supportFragmentManager.findFragmentByTag("javaClass") == null) {
                InterstitialFragment.instance(it).show(supportFragmentManager, "javaClass")
            }
        })

        // observePartOfGroups may return null, in which case nothing is observed.
        homeViewModel.observePartOfGroups()?.observe(this, PartOfGroupsNoOpObserver)
        homeViewModel.observeGroupChats().observe(this, GroupChatsNoOpObserver)
        homeViewModel.observeChatMessages().observe(this, ChatMessagesNoOpObserver)
    }

    private fun observeCheckInCardStatus() {
        // onResume calls this each time, and every call passes a new lambda. Removing the old
        // observers first keeps exactly one observer attached instead of one more per resume.
        homeViewModel.isCheckInHeaderCardClickable().removeObservers(this)
        homeViewModel.isCheckInHeaderCardClickable().observe(this, {
            this.updateCheckInBadge(it)
        })
    }

    private fun setupBottomNavigation() {
        // The menu is cleared before inflating. With a null mode the else branch leaves it empty,
        // and the size check below then skips showing any fragment.
        bnv_navigation?.menu?.clear()
        when (mTabMode) {
            BottomNavigationTabMode.WITHOUT_EXPLORE_SPLIT_PROGRESS -> {
                bnv_navigation?.inflateMenu(R.menu.menu_bottom_navigation_no_explore_split_progress)
            }
            BottomNavigationTabMode.WITHOUT_EXPLORE -> {
                bnv_navigation?.inflateMenu(R.menu.menu_bottom_navigation_no_explore)
            }
            BottomNavigationTabMode.WITH_EXPLORE -> {
                bnv_navigation?.inflateMenu(R.menu.menu_bottom_navigation)
            }
            else -> {
            }
        }
        // The listener is attached after inflation and the titles are overridden, since inflating
        // resets titles to those in the menu resource.
        bnv_navigation?.setOnItemSelectedListener(HomeBottomNavigationListener(this::bottomNavigationListener))
        changeBottomNavigationTitle()
        if (bnv_navigation?.menu != null &&
                bnv_navigation?.menu?.size() != 0) {
            // bottomNavigationListener ignores reselection of the current item, so setting the id
            // alone may not swap fragments. The explicit showFragmentById guarantees the home
            // fragment is shown even when home is already selected.
            bnv_navigation?.selectedItemId = R.id.launcher_home
            launch {
                showFragmentById(R.id.launcher_home)
            }
        }
    }

    private fun bottomNavigationListener(item: MenuItem): Boolean {
        // Returning false for the current item makes reselection a no-op. Returning true lets the
        // view highlight the tapped item while a coroutine swaps the fragment.
        if (item.itemId == bnv_navigation?.selectedItemId) {
            return false
        }

        launch {
            showFragmentById(item.itemId)
        }

        return true
    }

    /**
     * Maps a menu id to the fragment for fl_content and hides the sticky banner for every tab
     * except the plain home pager. Ids with no branch throw, so every item in the three menu
     * resources needs a case here.
     */
    private fun showFragmentById(launcherId: Int) {
        // Read before the swap; only the profile branch uses it, to avoid recreating a profile
        // fragment that is already shown.
        val currFragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        when (launcherId) {
            R.id.launcher_home -> {
                val user = UserRepository.getCurrentUser()
                // Users flagged for upsell see IntroFragment instead of the home pager and lose
                // the banner. onResume switches back to home once the flag is gone.
                if (user != null && user.shouldUpsell()) {
                    AnalyticsUtils.logEvent(
                            "screen_launched_home",
                            hashMapOf("home_page_type" to "discovery_page")
                    )
                   startWithClearBackStack(
                            this,
                            R.id.fl_content,
                            IntroFragment()
                    )
                    homeViewModel.hideStickyNotification()
                } else {
                    startWithClearBackStack(
                            this,
                            R.id.fl_content,
                            HomePagerFragment()
                    )
                }
            }
            R.id.launcher_explore -> {
                startWithClearBackStack(
                        this,
                        R.id.fl_content,
                        HomeExplorePagerFragment.newInstance(intent?.getStringExtra(EXPLORE_ENTRY_TYPE))
                )
                intent?.removeExtra(EXPLORE_ENTRY_TYPE)
                homeViewModel.hideStickyNotification()
            }

            R.id.launcher_profile -> {
                AnalyticsUtils.logEvent("click_profile_tab")
                if (currFragment !is UserProfileFragment)
                    startWithClearBackStack(
                            this,
                            R.id.fl_content,
                            UserProfileFragment()
                    )
                homeViewModel.hideStickyNotification()
            }
            R.id.launcher_chat -> {

                startWithClearBackStack(this, R.id.fl_content, ChatPagedFragment())

                homeViewModel.hideStickyNotification()
            }
            R.id.launcher_progress -> {

                AnalyticsUtils.logEvent("click_progress_tab")
                // Split-progress mode uses the single progression screen; the other modes use the
                // pager.
                if (mTabMode == BottomNavigationTabMode.WITHOUT_EXPLORE_SPLIT_PROGRESS) {
                    startWithClearBackStack(
                            this,
                            R.id.fl_content,
                            HomeProgressionFragment()
                    )
                } else {
                    startWithClearBackStack(
                            this,
                            R.id.fl_content,
                            HomeProgressPagerFragment()
                    )
                }
                homeViewModel.hideStickyNotification()
            }
            R.id.launcher_trends -> {
                // Trends logs the same analytics event name as the progress tab.
                AnalyticsUtils.logEvent("click_progress_tab")
                startWithClearBackStack(
                        this,
                        R.id.fl_content,
                        StatsPagerFragment()
                )
                homeViewModel.hideStickyNotification()
            }
            else -> {
                throw IllegalArgumentException("No Fragment found for specified launcher Id: $launcherId")
            }
        }
        // Posted as a sticky event so subscribers that register after the switch still receive the
        // current tab id.
        onBottomTabChanged(launcherId)
        launch {
            // The short wait lets the fragment change take effect before isChatScreenShown is
            // checked, so the badge is removed on the chat tab and restored on the others.
            delay(100)
            updateChatMessageUnreadCount(homeViewModel.getTotalChatCount().toLong())
        }
    }

    private fun onBottomTabChanged(launcherId: Int) {
        FitnessEventBus.postEventSticky(HomeTabEvent(launcherId))
    }

    private fun checkIntentAndNavigate(intent: Intent?) {
        if (intent == null)
            return

        // Precedence: the "deepLink" extra, then the intent's data URI, and only when both are
        // absent the "deep_link" extra.
        val deepLink = intent.extras?.getString("deepLink")
                ?: intent.dataString

        if (deepLink != null) {
            navigateToDeepLink(deepLink)
        } else {
            val deepLinkValue = intent.extras?.getString("deep_link")
            if (deepLinkValue != null) {
                navigateToDeepLink(deepLinkValue)
            }
        }
    }

    /**
     * Handles chat and check-in links in place and sends every other non-null link to
     * DeepLinkNavigator; a null link does nothing.
     */
    fun navigateToDeepLink(link: String?) {
        link?.let {
            if (it.startsWith("fitbud://home/app/chat") ||
                    it.startsWith("fitbud://home/chat")) {
                // new style of chat link: fitbud://home/app/chat/<group-id>, old style: fitbud://home/chat
                val roomId = it.split("/").last()
                if (it.startsWith("fitbud://home/app/chat")) {
                    homeViewModel.setSelectedGroupChat(roomId)
                } else {
                    homeViewModel.setSelectedGroupChat()
                }
                homeViewModel.markReadChatNotifications()

                AnalyticsUtils.logEvent("click_chat_button")
                // The return skips DeepLinkNavigator, so chat links are handled only by the steps
                // above.
                launch(block = DelayedChatTabSelector(this))
                return
            } else if (it.startsWith("fitbud://home/checkin")) {
                // The check-in detail screen replaces the content without changing the selected
                // tab.
                startWithClearBackStack(this, R.id.fl_content, CheckInDetailFragment())
                homeViewModel.hideStickyNotification()
                return
            }
            DeepLinkNavigator.navigateToDeepLinkDestination(it, this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Check for deeplink on resume as well
        if (!isIntentRead) {
            isIntentRead = true
            checkIntentAndNavigate(intent)
        }

        // for intro fragment
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        val user = UserRepository.getCurrentUser()
        // The comparison with true also catches a missing user or upsell flag, so IntroFragment is
        // swapped for the home pager unless upsell is explicitly true.
        if (user?.user?.upsell != true && fragment is IntroFragment) {
            showFragmentById(R.id.launcher_home)
        }
        // Clears the progress badge and then re-observes the check-in card state, which can set it
        // again.
        updateCheckInBadge(false)
        observeCheckInCardStatus()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The branches are exclusive and checked in order: a fitbit redirect host, then restore
        // purchase, then no restore purchase, and only otherwise deep-link navigation from the new
        // intent.
        intent?.let {

            val host = intent.data?.host
            when {
                host == "fitbit" -> {
                    // The authorization code is the query with its leading "code=" removed; for
                    // example, query "code=abc123" gives "abc123".
                    val code = intent.data?.query?.removePrefix("code=")
                    homeViewModel.fetchFitBitTokenAndSave(code!!)
                }
                intent.getBooleanExtra("restore_purchase", false) -> {
                    // The loading indicator is shown before the purchase query starts; while it is
                    // visible, onBackPressed ignores the back key.
                    showLoading(true)
                    viewModel.queryPurchases()
                }
                intent.getBooleanExtra("no_restore_purchase", false) -> {
                    viewModel.updateRestorePurchase()
                }
                else -> {
                    checkIntentAndNavigate(intent)
                }
            }
        }

        // Checked after the branches above and independently of them. The extra is removed so the
        // selector is triggered once per intent, after the home tab is selected and shown.
        if (intent?.hasExtra(SHOW_PROGRAM_SELECTOR) == true) {
            intent.removeExtra(SHOW_PROGRAM_SELECTOR)
            bnv_navigation?.selectedItemId = R.id.launcher_home
            showFragmentById(R.id.launcher_home)
            homeViewModel.checkForProgramSelector(
                    true,
                    true
            )
        }
    }


    fun hideBottomNavigation() {
        // Looks the view up by id each call, so nothing happens if the layout has no bottom
        // navigation.
        findViewById<BottomNavigationView>(R.id.bnv_navigation)?.visibility = View.GONE
        bottomNavBarVisible = false
    }

    fun showBottomNavigation() {
        findViewById<BottomNavigationView>(R.id.bnv_navigation)?.visibility = View.VISIBLE
        bottomNavBarVisible = true
    }

    override fun onBackPressed() {
        // Back is swallowed while the loading dialog is visible, so an in-flight purchase query
        // cannot be left by pressing back.
        if (loadingDialog.isVisible(this)) {
            return
        }
        // Order matters: pop the fragment back stack first, leave the activity only from the home
        // tab, and otherwise return to home instead of exiting.
        if (supportFragmentManager.backStackEntryCount != 0) {
            supportFragmentManager.popBackStack()
        } else if (bnv_navigation?.selectedItemId == R.id.launcher_home) {
            super.onBackPressed()
        } else {
            // Selecting the item goes through bottomNavigationListener, which swaps in the home
            // fragment.
            setBottomNavigationItem(R.id.launcher_home)
        }
    }

    override fun onClick(v: View?) {

    }


    private fun setupFCMToken() {
        // The flag defaults to true, so the token is fetched on every create unless the preference
        // was explicitly stored as false.
        if (preference.getBoolean("fcm_token", true)) {

            FirebaseMessaging.getInstance().token.addOnSuccessListener {
                // Null tokens are ignored. A non-null token is both sent to the user repository
                // and cached under "fcm_token_value".
                if (it != null) {
                    UserRepository.updateFcmToken(it)
                    preference.edit().putString("fcm_token_value", it).apply()
                }
            }
        }

    }

    /**
     * Asks for Google Fit access; the answer comes back in onActivityResult under 12434. When
     * access is already granted the tracker listeners are told right away.
     */
    fun connectGoogleFit() {
        if (GoogleFitApi.initializedGoogleFit(this, GoogleFitApi.GOOGLE_FIT_SETUP_REQUEST_CODE)) {
            FitnessEventBus.postEvent(com.seltafen.fitness.ui.data.FitnessEvent(FitnessTracker.GOOGLE_FIT))
        }
    }

    /**
     * Changing the selection runs bottomNavigationListener, which swaps fragments unless the item
     * is already selected.
     */
    fun setBottomNavigationItem(@IdRes itemId: Int) {
        bnv_navigation?.selectedItemId = itemId
    }

    /**
     * Returns false for every item, so the activity handles no options menu items itself.
     */
    override fun onOptionsItemSelected(item: MenuItem) = false

    private fun changeBottomNavigationTitle() {
        // Each title comes from keyToString with a bundled string resource as fallback; findItem
        // returns null for items absent from the current menu, so those are skipped.
        bnv_navigation?.menu?.findItem(R.id.launcher_home)?.title =
                keyToString("homeTab", UiR.string.homeTab)
        bnv_navigation?.menu?.findItem(R.id.launcher_explore)?.title =
                keyToString("exploreTab", UiR.string.exploreTab)
        bnv_navigation?.menu?.findItem(R.id.launcher_progress)?.title =
                keyToString("progressTab", UiR.string.progressTab)
        bnv_navigation?.menu?.findItem(R.id.launcher_chat)?.title =
                keyToString("chatTab", UiR.string.chatTab)
        bnv_navigation?.menu?.findItem(R.id.launcher_profile)?.title =
                keyToString("profileTab", UiR.string.profileTab)
    }

    private fun setupView() {


    }

    private fun updateChatMessageUnreadCount(unreadCount: Long) {
        bnv_navigation?.let {
            // A badge appears only for one or more unread messages while the chat screen is not
            // visible; otherwise it is removed.
            if (unreadCount >= 1 && !isChatScreenShown()) {
                val badge = it.getOrCreateBadge(R.id.launcher_chat)
                badge.number = unreadCount.toInt()
                // With a maximum of 3 characters the Material badge shows counts above 99 as
                // "99+", so 150 unread messages display as 99+.
                badge.maxCharacterCount = 3
                badge.backgroundColor = ContextCompat.getColor(this, UiR.color.ui_dark_orange)
                badge.badgeGravity = END or TOP
                badge.verticalOffset = 6
            } else {
                it.removeBadge(R.id.launcher_chat)
            }
        }
    }

    private fun updateCheckInBadge(showCheckInBadge: Boolean) {
        if (bnv_navigation != null) {
            var badge: BadgeDrawable?
            if (!showCheckInBadge) {
                // The progress badge carries no number, so it is drawn as a plain dot.
                bnv_navigation?.removeBadge(R.id.launcher_progress)
            } else {
                badge = bnv_navigation?.getOrCreateBadge(R.id.launcher_progress)
                badge?.backgroundColor = ContextCompat.getColor(this, UiR.color.ui_dark_orange)
                badge?.badgeGravity = END or TOP
                badge?.verticalOffset = 6
            }

        }
    }

    private fun updateProfileBadge() {
        // The profile badge needs all three: onboarding skipped, showsObBadge true in the
        // trainer's config, and a plan state of Activated or Inactive. For example, skipped with
        // the flag on and state Activated shows it, while any other state removes it.
        val planStatePaused = (homeViewModel.currPlanState == PlanState.Activated) ||
                (homeViewModel.currPlanState == PlanState.Inactive)
        val onBoardingSkip = UserRepository.getCurrentUser()?.user?.onboarding_skipped == true
        val newIntroBadge =
                ((onBoardingSkip) && (TrainerRepository.getTrainer()?.trainer?.appConfig?.obConfig?.showsObBadge
                        == true && planStatePaused))
        updateProfileBadge(newIntroBadge)
    }

    private fun updateProfileBadge(show: Boolean) {
        var badge: BadgeDrawable?
        if (bnv_navigation != null) {
            if (!show) {
                bnv_navigation?.removeBadge(R.id.launcher_profile)
            } else {
                badge = bnv_navigation?.getOrCreateBadge(R.id.launcher_profile)
                badge?.backgroundColor = ContextCompat.getColor(this, UiR.color.ui_dark_orange)
                badge?.badgeGravity = END or TOP
                badge?.verticalOffset = 6

            }
        }

    }

    private fun isChatScreenShown(): Boolean {
        // Delegates to isFragmentVisible by the chat fragment's class name; the chat badge logic
        // depends on this check.
        return isFragmentVisible(this, ChatPagedFragment::class.java.name)
    }

    private fun setUpListeners() {
    }

    override fun onCalculated(
            value: String,
            data: HashMap<SUBTYPES, Double>
    ) {

        // Forwards the result only to an edit, add check-in or add measurement fragment in
        // fl_content; any other fragment there gets nothing.
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        if (fragment != null) {
            if (fragment is EditCheckInFragment)
                fragment.onCalculated(value, data)
            if (fragment is AddCheckInFragment)
                fragment.onCalculated(value, data)
            if (fragment is AddMeasurementFragment)
                fragment.onCalculated(value, data)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            GoogleFitApi.GOOGLE_FIT_SETUP_REQUEST_CODE -> {
                // The toast appears only when the status check reports Fit is connected. The event
                // is posted in both cases, so tracker listeners refresh even after a refusal.
                if (GoogleFitApi.checkGoogleFitStatus(application)) {
                    showLongToast(getString(UiR.string.connectedConfirmation))
                }
                FitnessEventBus.postEvent(com.seltafen.fitness.ui.data.FitnessEvent(FitnessTracker.GOOGLE_FIT))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val fragmentList = supportFragmentManager.fragments
        // Only the last fragment counts, so the chat flag is saved only when the chat screen is on
        // top.
        if (fragmentList.lastOrNull() is ChatPagedFragment) {
            outState.putBoolean(CHAT_FRAGMENT_INSTANCE_STATE, true)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val fragmentList = supportFragmentManager.fragments
        // If the fragment manager already restored fragments, the saved chat flag is ignored; it
        // selects the chat tab only when nothing was restored.
        if (!fragmentList.isNullOrEmpty()) {
            return
        }

        if (savedInstanceState.getBoolean(CHAT_FRAGMENT_INSTANCE_STATE, false)) {
            setBottomNavigationItem(R.id.launcher_chat)
        }
    }

    /**
     * first sets the banner's visibility. The title and subtitle are resolved per type and written
     * back into the model before being copied into the views.
     */
    private fun updateStickyNotification(stickyNotificationModel: Pair<Boolean, StickyNotificationModel?>) {
        Visibility(stickyNotificationModel.first, layout_sticky_notification)

        stickyNotificationModel.second?.let { stickyNotification ->
            when (stickyNotification.type) {
                StickyNotificationType.PLAN_EXPIRED -> {
                    stickyNotification.title = keyToString("planExpiredTitle", R.string.sticky_notification_plan_expired_title)
                    stickyNotification.subtitle = keyToString("planExpiredSubTitle", R.string.sticky_notification_plan_expired)
                }
                StickyNotificationType.PLAN_EXPIRING -> {
                    // For PLAN_EXPIRING, a count above 1 uses the in-days text with that number
                    // and 0 uses the today text; 1 or a null count falls through to the tomorrow
                    // text.
                    stickyNotification.title = if ((stickyNotification.count?.let { count -> count > 1 } == true))
                                keyToString("expiresInDays", R.string.sticky_notification_plan_expire_in_days_title, stickyNotification.count.toString())
                            else if (stickyNotification.count == 0)
                                keyToString("expiresToday", R.string.sticky_notification_plan_expire_on_title, getString(R.string.today))
                            else
                                keyToString("expiresTomorrow", R.string.sticky_notification_plan_expire_on_title, getString(R.string.tomorrow))
                    stickyNotification.subtitle = keyToString("expiresInSubtitle", R.string.sticky_notification_plan_expire_in_days)
                }

                StickyNotificationType.PLAN_SUB_OVERDUE -> {
                    stickyNotification.title = keyToString("paymentOverdueTitle", R.string.sticky_notification_plan_payment_overdue_title)
                    stickyNotification.subtitle = keyToString("paymentOverdueSubTitle", R.string.sticky_notification_plan_payment_overdue)
                }

                StickyNotificationType.PLAN_SUB_EXPIRING -> {
                    // PLAN_SUB_EXPIRING maps 0 to today and 1 to tomorrow; any other count, 5 for
                    // example, gives the in-days text with "5".
                    stickyNotification.title = when (stickyNotification.count) {
                                0 -> keyToString("expiresToday", UiR.string.expiresToday)
                                1 -> keyToString("expiresTomorrow", UiR.string.expiresTomorrow)
                                else -> keyToString("expiresInDays", UiR.string.expiresInDays, stickyNotification.count.toString())
                            }

                    stickyNotification.subtitle = keyToString("planCancelledSubtitle", UiR.string.planCancelledSubtitle)
                }

                else -> {
                }
            }
        }

        // A null model hides the banner through the elvis branch, whatever first was.
        stickyNotificationModel.second?.let { stickyNotification ->

            // icon according to type of notification
            iv_sticky_icon.setImageDrawable(getDrawableWithTheme(UiR.drawable.ic_plan_state_message, if ((stickyNotification.type == StickyNotificationType.PLAN_EXPIRED) || (stickyNotification.type == StickyNotificationType.PLAN_SUB_OVERDUE)) UiR.style.Custom_View_Theme_Red else UiR.style.Custom_View_Theme_DodgerBlue))

            tv_sticky_title.text = stickyNotification.title
            tv_sticky_sub_title.text = stickyNotification.subtitle

            iv_sticky_close.setOnClickListener {
                homeViewModel.removeStickyNotification(true) // Called when close icon is clicked from user.
            }

            // The click handler receives the resolved model, with the title and subtitle set
            // above.
            layout_sticky_notification.setOnClickListener(
                    StickyNotificationClickListener(
                            stickyNotification,
                            this
                    )
            )
        } ?: Visibility(false, layout_sticky_notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The registration is removed and then nulled, so a later call will not try to remove it
        // again.
        AppInfoRepository.removeAllObservers()
        lastSeenRegistration?.remove()
        lastSeenRegistration = null
    }

    fun changeBottomNavigationAppearance(@IdRes item: Int) {
        // The chat tab gets the background colour and no elevation; every other id gets white with
        // 16 elevation.
        when (item) {
            R.id.launcher_chat -> {
                findViewById<BottomNavigationView>(R.id.bnv_navigation)
                        .setBackgroundColor(ContextCompat.getColor(this, UiR.color.background))
                findViewById<BottomNavigationView>(R.id.bnv_navigation).elevation = 0f
            }
            R.id.launcher_explore -> {
                findViewById<BottomNavigationView>(R.id.bnv_navigation).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                findViewById<BottomNavigationView>(R.id.bnv_navigation).elevation = 16f
            }
            R.id.launcher_home -> {
                findViewById<BottomNavigationView>(R.id.bnv_navigation).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                findViewById<BottomNavigationView>(R.id.bnv_navigation).elevation = 16f
            }
            R.id.launcher_profile -> {
                findViewById<BottomNavigationView>(R.id.bnv_navigation).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                findViewById<BottomNavigationView>(R.id.bnv_navigation).elevation = 16f
            }
            R.id.launcher_progress -> {
                findViewById<BottomNavigationView>(R.id.bnv_navigation).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                findViewById<BottomNavigationView>(R.id.bnv_navigation).elevation = 16f
            }
            R.id.launcher_trends -> {
                findViewById<BottomNavigationView>(R.id.bnv_navigation).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                findViewById<BottomNavigationView>(R.id.bnv_navigation).elevation = 16f
            }
            else -> {
                findViewById<BottomNavigationView>(R.id.bnv_navigation).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                findViewById<BottomNavigationView>(R.id.bnv_navigation).elevation = 16f
            }
        }

    }

    private class PlanObserver : Observer<Resource<List<PackWrap>?>> {
        override fun onChanged(t: Resource<List<PackWrap>?>) {
            Timber.i("Plans Fetched")
        }
    }

    /**
     * Only logs each emission; onCreate uses it to keep the config list observed.
     */
    private class ConfigObserver : Observer<Resource<List<ConfigWrap>>> {
        override fun onChanged(t: Resource<List<ConfigWrap>>) {
            Timber.i("Configs Fetched")
        }
    }

    /**
     * Any emission, whatever the resource value, returns to SplashActivity with CLEAR_TOP and
     * finishes this activity.
     */
    private val logoutObserver = Observer<Resource<Boolean>> {
        val i = Intent(this, SplashActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(i)
        this@HomeActivity.finish()
    }

    companion object {
        /**
         * Companion vars are shared by every instance in the process and are not reset when an
         * activity is recreated.
         */
        var currentParentPosition = 0
        var currentChildPosition = 0
        /**
         * Bundle key used by onSaveInstanceState and onRestoreInstanceState to reopen the chat
         * tab.
         */
        const val CHAT_FRAGMENT_INSTANCE_STATE = "chat_fragment_state"
        /**
         * Intent extras: the explore entry type is read and removed in showFragmentById, and the
         * program selector flag is handled in onNewIntent.
         */
        const val EXPLORE_ENTRY_TYPE = "explore_entry"
        const val SHOW_PROGRAM_SELECTOR = "program_selector"
    }
}
