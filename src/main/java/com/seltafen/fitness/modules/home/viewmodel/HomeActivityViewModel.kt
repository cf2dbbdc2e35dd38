package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.checkin.utils.CheckInState
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.home.interstitial.InterstitialCell
import com.seltafen.fitness.modules.home.model.StickyNotificationModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result.Failure
import com.seltafen.fitness.support.model.Result.Success
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.BuildConfig
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.data.FitnessEvent
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.data.StickyNotificationType
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.components.ChatWrap
import com.seltafen.repository.components.GroupChatsWrap
import com.seltafen.repository.components.GroupPartOfWrap
import com.seltafen.repository.components.PackWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.core.BookingRepository
import com.seltafen.repository.core.ChatRepository
import com.seltafen.repository.core.CheckInRepository
import com.seltafen.repository.core.GroupChatsRepository
import com.seltafen.repository.core.HomeRepository
import com.seltafen.repository.core.MiscRepository
import com.seltafen.repository.core.PackRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.CheckIn
import com.seltafen.repository.data.FitBitInfo
import com.seltafen.repository.data.Plan
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.data.SubscriptionStatus
import com.seltafen.repository.data.User
import com.seltafen.repository.data.isSubscriptionOverdue
import com.seltafen.repository.data.planEndDate
import com.seltafen.repository.db.dao.UnreadNotificationDao
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.model.explorehome.ExploreCatalogByIdRequest
import com.seltafen.repository.model.home.Interstitial
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.FirestoreUtils
import com.seltafen.repository.util.SentryUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.squareup.moshi.Moshi
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class HomeActivityViewModel(
    val app: Application,
    private val appPreference: AppPreference,
    val unreadNotificationDao: UnreadNotificationDao,
    private val scheduleRepository: ScheduleRepository,
) : BaseScopeViewModel(app) {
    /**
     * Read once when the view model is created. It is the default group for setSelectedGroupChat.
     */
    val trainerId = appPreference.getTrainerId()

    // The getter always reflects the latest plan state posted to planStateLiveData
    var currPlanState: PlanState? = null
        get() = planStateLiveData.value

    fun getReadCount() = appPreference.getUserUnReadCount()

    fun setReadCount(count: Long) {
        appPreference.setUserUnReadCount(count)
    }

    var firstUserSetup = false
    var isFetchingCatalog = false
    private var plan: Plan? = null

    private val _lastSeenLiveData by lazy { MutableLiveData<DocumentSnapshot>() }
    val lastSeenLiveData by lazy { _lastSeenLiveData }

    val chatMessageReadCountLiveData: MediatorLiveData<Long> by lazy {
        // The unread count is computed only while this mediator has an active observer.
        MediatorLiveData<Long>().apply {
            addSource(lastSeenLiveData, ::updateChatMessageUnreadCount)
        }
    }

    private var dotList: List<Int> = ArrayList()
    private var currentDayIndex = -1
    /**
     * Both ids are the Firebase uid captured on first access, or "" when no user is signed in. A
     * later sign-in does not change them.
     */
    val roomId: String by lazy { FirebaseAuth.getInstance().currentUser?.uid ?: "" }
    val userId: String by lazy { FirebaseAuth.getInstance().currentUser?.uid ?: "" }
    private val planLiveData: MediatorLiveData<Resource<PlanDataResource?>> =
        MediatorLiveData<Resource<PlanDataResource?>>()
    private val upcomingBookingLiveData: MediatorLiveData<Resource<Int>> = MediatorLiveData()
    var bookingCount: Int = 0
    var selectedCheckinTabIndex: Int = 0

    private val dotLiveData: MediatorLiveData<Resource<DotDataResource?>> = MediatorLiveData()
    private val appForceUpdate: MutableLiveData<Boolean> = MutableLiveData()
    private val logoutLiveData = MutableLiveData<Resource<Boolean>>()
    private val onUserUpdate = MutableLiveData<Boolean>()
    var unreadCount = 0L
    private var initialPrivateChatsLoaded: Boolean = false

    val fitBitTackerConnectedLiveData by lazy { MutableLiveData<Boolean>().also { it.value = false } }

    private val bottomNavTabModeLive = MutableLiveData<Event<BottomNavigationTabMode>>()

    private val interstitialLiveData = MutableLiveData<InterstitialCell>()
    var planStateLiveData = MutableLiveData<PlanState>()

    private val masterNameMap = HashMap<String, String>()

    //region Plans & User
    private val userObserver = Observer { usersData: Resource<UserWrap>? ->
        if (!usersData!!.isSuccessful()) {
            planLiveData.value = Resource<PlanDataResource?>(Exception())
        } else {
            val chatWrap = usersData.data()
            if (null != chatWrap) {
                ChatRepository.syncPrivateChat(chatWrap)
                getChatUnreadCountLiveData().postValue(ChatRepository.calculateTotalBadgeCount())
            }
            validateExclusiveLogin(UserRepository.getCurrentUser())

            addSentryScopeData(usersData.data()?.user)

            // Load Trainer
            getTrainerData()
            checkActivePlan(usersData)
            getBookingData()

            // The time zone is sent once per view model, on the first successful user update.
            if (!firstUserSetup)
                UserRepository.updateTimeZone()

            firstUserSetup = true
            // Clearing the flag and the name cache lets fetchCatalogById run again and re-resolve
            // names for the new user data.
            isFetchingCatalog = false
            masterNameMap.clear()
            onUserUpdate.postValue(true)
        }
    }

    private val mNoInternetShown = MutableLiveData<Event<Boolean>>()
    fun getMNoInternetShown(): MutableLiveData<Event<Boolean>> {
        return mNoInternetShown
    }

    fun exploreShowingNoInternet(shown: Boolean) {
        mNoInternetShown.postValue(Event(shown))
    }


    private fun checkActivePlan(userData: Resource<UserWrap>?) {
        val aplan = userData?.data()?.user?.aplan
        if (aplan == null) {
            // With no active plan, planLiveData receives null rather than an error, and no plan
            // source is attached.
            planLiveData.setValue(null)
            return
        }
        // The reference must be set before the plan source is attached, because getPlanReference
        // callers read it once plans arrive.
        dailyPlanReference = FirestoreUtils.createAPlanReference(aplan)

        getPlanData()
    }

    /**
     * To check the account login for multiple devices
     */
    @Synchronized
    private fun validateExclusiveLogin(data: UserWrap?) {
        val tokenOperationStatus = UserRepository.exclusiveTokenOperationStatus
        if (tokenOperationStatus) return
        // With no local token this device registers a new one, and stores it only if the
        // repository accepted it. Until then, the checks below never run.
        if (getExclusiveToken().isEmpty()) {
            // User own status upgrade
            val uuid = UUID.randomUUID().toString()
            if (UserRepository.addExclusiveToken(uuid))
                setExclusiveToken(uuid)
            return
        }
        if (TrainerRepository.exclusiveLogoutSupport()) {
            val list = data?.user?.exclusive_token
            // A missing token list counts as a foreign login, so the user is logged out.
            if (null == list || !list.contains(getExclusiveToken()))
                logout()
        }
    }

    private fun getExclusiveToken(): String {
        return appPreference.getExclusiveLoginToken()
    }

    private fun setExclusiveToken(token: String) {
        appPreference.setExclusiveLoginToken(token)
    }

    private fun addSentryScopeData(user: User?) {
        user?.let {
            val userSentry = io.sentry.protocol.User()
            userSentry.id = appPreference.getUserId()

            userSentry.username = it.profile?.name
            userSentry.email = it.profile?.email
            val plan = HashMap<String, String>()
            plan["plan_id"] = it.aplan ?: ""
            userSentry.others = plan
            SentryUtils.addScopeData(userSentry)
        }
    }

    private fun getInterstitialCell(interstitial: Interstitial): InterstitialCell {
        val deviceLanguage = Locale.getDefault().language

        // The localized text for the device language wins, then the default text. Title and
        // description fall back to "", while CTA labels may stay null.
        val title = interstitial.titleLocales?.get(deviceLanguage) ?: interstitial.title ?: ""

        val description = interstitial.descriptionLocales?.get(deviceLanguage)
            ?: interstitial.description ?: ""
        val imageUrl = interstitial.imageUrl

        val cta1Label = interstitial.cta1?.labelLocales?.get(deviceLanguage)
            ?: interstitial.cta1?.label
        val cta1Action = interstitial.cta1?.action

        val cta2Label = interstitial.cta2?.labelLocales?.get(deviceLanguage)
            ?: interstitial.cta2?.label
        val cta2Action = interstitial.cta2?.action

        return InterstitialCell(
            title,
            description,
            imageUrl,
            cta1Label,
            cta1Action,
            cta2Label,
            cta2Action
        )

    }

    private val bookingObserver =
        Observer<Resource<List<BookingWrap>>?> { bookingData: Resource<List<BookingWrap>>? ->
            if (bookingData?.isSuccessful() == true) {
                val list = bookingData.data()
                if (list != null) {
                    val upcomingBookingCount = BookingRepository.getUpcomingBookingCount(list)
                    // bookingCount keeps its previous value when the bookings fail to load or have
                    // no data.
                    bookingCount = upcomingBookingCount
                    upcomingBookingLiveData.value = Resource(upcomingBookingCount)
                } else {
                    upcomingBookingLiveData.value = Resource(Exception())
                }
            } else {
                upcomingBookingLiveData.value = Resource(Exception())
            }
        }

    private val trainerObserver = Observer<Resource<TrainerWrap>> { trainerWrapResource: Resource<TrainerWrap>? ->
        if (trainerWrapResource?.isSuccessful() == true) { // Success
            validateExclusiveLogin(UserRepository.getCurrentUser())
            val minAppVersion =
                trainerWrapResource.data()?.trainer?.app?.appUpdateMap?.get("android")
                    ?.minSupportVer ?: "0"
            val minAppVersionCode = minAppVersion.toSafeInt(0)
            // A missing or unparsable minimum version becomes 0, which never forces an update. For
            // example, "120" against build code 118 forces one, while "118" does not.
            val isForceUpdate =
                minAppVersionCode > 0 && minAppVersionCode > BuildConfig.BuildVersionCode
            appForceUpdate.postValue(isForceUpdate)
        }
    }

    private val planObserver = Observer<Resource<PlanWrap>> { planResults ->
        if (!planResults.isSuccessful()) {
            planLiveData.value = (Resource<PlanDataResource?>(Exception()))
        } else {
            val user = UserRepository.getCurrentUser()
            val aplan = user?.user?.aplan
            // A null aplan passes through here, but an empty string is reported as an error.
            if (aplan != null && aplan.isEmpty()) {
                planLiveData.value = (Resource<PlanDataResource?>(Exception()))
            } else {
                val plans = planResults.data()
                if (null != plans) {
                    isFetchingCatalog = false
                    masterNameMap.clear()
                    onUserUpdate.postValue(true)
                    plan = plans.plan
                    planLiveData.value = (Resource<PlanDataResource?>(
                        PlanDataResource(
                            plans.plan,
                            dotList
                        )
                    ))
                } else {
                    planLiveData.value = (Resource<PlanDataResource?>(Exception()))
                }
            }
        }
        // Runs on every plan emission, success or not, so the booking count follows plan changes.
        getBookingData()
    }

    // Runs after the observers above are initialised
    init {
        getUsersData()
    }

    fun validateHomeTab() {
        val trainer = TrainerRepository.getTrainer()
        val exploreSetting = trainer?.trainer?.explore_settings
        val isLeadEnabled = exploreSetting?.nolead ?: false
        val user = UserRepository.getCurrentUser()?.showExplorePurchase()
        // When leads are off and the user can buy Explore, Explore is hidden. Otherwise the user's
        // Explore flag decides between the other two modes.
        if (isLeadEnabled && user == true) {
            bottomNavTabModeLive.postValue(Event(BottomNavigationTabMode.WITHOUT_EXPLORE))
        } else {
            val hasExplore = UserRepository.getCurrentUser()?.isExploreEnabled()
            if (hasExplore == true) {
                bottomNavTabModeLive.postValue(Event(BottomNavigationTabMode.WITH_EXPLORE))
            } else {
                bottomNavTabModeLive.postValue(Event(BottomNavigationTabMode.WITHOUT_EXPLORE_SPLIT_PROGRESS))
            }
        }

    }

    /**
     * Each call builds a new mapping, but all of them feed the same interstitialLiveData, which
     * gets a value only when an eligible interstitial exists.
     */
    fun getInterstitials(): LiveData<InterstitialCell> = Transformations.switchMap(
        HomeRepository.getInterstitials()
    ) {
        if (it?.isSuccessful() == true) {
            val response = it.data()
            response?.interstitials?.let { interstitials ->
                HomeRepository.getEligibleInterstitial(interstitials)?.let { cell ->
                    interstitialLiveData.postValue(getInterstitialCell(cell))
                    HomeRepository.updateRules(cell)
                }
            }
        }
        interstitialLiveData
    }

    //endregion
    fun getUpcomingBookingLiveData(): LiveData<Resource<Int>> = upcomingBookingLiveData
    fun getPlanLiveData(): LiveData<Resource<PlanDataResource?>> = planLiveData

    fun getDotLiveData(): LiveData<Resource<DotDataResource?>> = dotLiveData


    fun getPlanReference(): DocumentReference? {
        return dailyPlanReference
    }

    fun updateChatMessageUnreadCount(doc: DocumentSnapshot) {
        val totalMessages = doc.get("total_messages") as? Long ?: 0L
        // A dotted path reads the read_count field nested under this user's uid.
        val lastSeenCount = (doc.get(userId + ".read_count") as? Long ?: 0L)

        // The larger of the locally stored and the remote read count wins. For example, 10 total
        // messages, a local count of 7 and a remote count of 8 give 2 unread.
        val finalReadCount = if (getReadCount() > lastSeenCount) {
            getReadCount()
        } else {
            lastSeenCount
        }

        var unreadMessage: Long = totalMessages - finalReadCount

        // When the only unread message was written by this user, it is counted as read and the
        // local count is advanced, so the user's own last message never shows a badge.
        if (unreadMessage == 1L) {
            val lastMessageAuthor = doc.get("last_message_authorId")
            if (lastMessageAuthor == userId) {
                setReadCount(getReadCount() + 1)
                unreadMessage -= 1
            }
        }

        if (unreadCount != unreadMessage) {
            unreadCount = unreadMessage
        }
        chatMessageReadCountLiveData.value = unreadMessage
    }

    fun setDotsList(currentDayIndex: Int, list: List<Int>) {
        dotLiveData.setValue(Resource(DotDataResource(currentDayIndex, list)))
        // Stored after posting, so the next plan emission carries the latest dots.
        dotList = list
    }


    fun getDateDifference(startDate: String?, endDate: String?): Int {
        val diff: Long = (DateHelper.parse("yyyy-MM-dd", endDate)).getTime() -
                (DateHelper.parse("yyyy-MM-dd", startDate)).getTime()
        // The conversion truncates, so a gap of 36 hours yields 1 day.
        return TimeUnit.DAYS.convert(
            diff,
            TimeUnit.MILLISECONDS
        ).toInt()
    }

    fun updateLastSeen(documentSnapshot: DocumentSnapshot?) {
        _lastSeenLiveData.postValue(documentSnapshot)
    }

    //region Current Day
    fun setCurrentDayIndex(currentDayIndex: Int) {
        this.currentDayIndex = currentDayIndex
    }

    fun getCurrentDayIndex(): Int {
        // -1 means not yet known. The value is derived from the plan start date and cached only
        // when the difference is not negative, so before the plan starts it is recomputed on each
        // call.
        if (currentDayIndex == -1) {
            val startDate = plan?.startDate
            val currentDate = DateHelper.getCurrentDate("yyyyMMdd")
            val diff = DateHelper.getDaysDifference(currentDate, startDate, "yyyyMMdd")
            if (diff > -1)
                currentDayIndex = diff
        }
        return currentDayIndex
    }
    //endregion

    fun onCheckInCardCloseClick() {
        appPreference.setLastShownCheckInCard(SystemClock.currentThreadTimeMillis())
    }

    private fun getUsersData() {
        planLiveData.addSource(UserRepository.getCurrent(), userObserver)
    }

    private fun getPlanData() {
        // Attaching a source that is already registered with the same observer does nothing, so
        // repeated user updates reuse it.
        PlanRepository.activePlan()?.let {
            planLiveData.addSource(it, planObserver)
        }
    }

    private fun getBookingData() {
        BookingRepository.getCurrentUserBookings()?.let {
            upcomingBookingLiveData.removeSource(it)
            // Removing before adding keeps a single registration, and the re-added source delivers
            // its current value again, so each user or plan update recounts upcoming bookings.
            upcomingBookingLiveData.addSource(it, bookingObserver)
        }
    }

    private fun getTrainerData() {
        TrainerRepository.getCurrent()?.let {
            planLiveData.addSource(it, trainerObserver)
        }
    }


    private var dailyPlanReference: DocumentReference? = null

    private val _packLiveData: MediatorLiveData<DataState<Boolean>> by lazy { MediatorLiveData() }
    val packLiveData: LiveData<DataState<Boolean>> by lazy { _packLiveData }

    private val _bookingLiveData: MediatorLiveData<DataState<Boolean>> by lazy { MediatorLiveData() }
    val bookingLiveData: LiveData<DataState<Boolean>> by lazy { _bookingLiveData }

    fun markReadChatNotifications() {
        viewModelScope.launch {
            unreadNotificationDao.deleteUnreadNotifications()
        }
    }


    //region Pack
    @JvmName("loadPackLiveData")
    fun getPackLiveData() {
        // The source is attached only while no result exists, so later calls reuse the first
        // outcome.
        if (_packLiveData.value == null) {
            PackRepository.getPackList()?.let { liveData ->
                _packLiveData.addSource(liveData) {
                    when (it.isSuccessful()) {
                        true -> _packLiveData.postValue(DataState.Success(prepareList(it.data())))
                        else -> _packLiveData.postValue(it.error().toFailureDataState())
                    }
                }
            }
        }
    }

    private fun prepareList(packs: List<PackWrap>?): Boolean {
        packs ?: return false
        val activePacks = arrayListOf<PackWrap>()
        packs.forEach { pack ->
            if (pack.pack.active == true && !pack.pack.price_opts.isNullOrEmpty()
                && pack.pack.price_opts?.filter { it.active() == true }?.isNotEmpty() == true
            ) {
                activePacks.add(pack)
            }
        }

        return activePacks.isNotEmpty()
    }

    //endregion

    //region Live Sessions
    fun getUpcomingLiveSessionBooking(): LiveData<DataState<Boolean>> {
        // Until a first result arrives, each call re-attaches the bookings source instead of
        // adding a second one.
        if (_bookingLiveData.value == null) {
            BookingRepository.getCurrentUserBookings()?.let { liveData ->
                _bookingLiveData.removeSource(liveData)
                _bookingLiveData.addSource(liveData) {
                    when (it.isSuccessful()) {
                        true -> _bookingLiveData.postValue(
                            DataState.Success(
                                BookingRepository.hasUpcomingBooking((it.data() as List<BookingWrap>?).orEmpty())
                            )
                        )
                        else -> _bookingLiveData.postValue(it.error().toFailureDataState())
                    }
                }
            }
        }
        return bookingLiveData
    }

    private fun isPlanActive(): Boolean {
        val currentUser = UserRepository.getCurrentUser()?.user
        return currentUser?.current_plan_status == PlanState.Activated.value
    }

    fun isLiveSessionEnabled(): Boolean {
        return appPreference.getSharedPrefs().getBoolean("user_video_call", false)
    }

    fun setLiveSessionEnabled(enabled: Boolean): SharedPreferences.Editor {
        val editor = appPreference.getSharedPrefs().edit()
        editor.putBoolean("user_video_call", enabled)
        // apply writes asynchronously. The returned editor has already been applied.
        editor.apply()
        return editor
    }

    fun getDurationToShow() = UserRepository.getDurationToShow()
    //endregion

    //fitbit
    fun fetchFitBitTokenAndSave(authCode: String) {
        launch {
            when (val fitBitUserToken = FitBitApiManager.getUserAccessToken(authCode)) {
                is Success -> {
                    // The connected state is posted on success even when the response has no body
                    // and no token is saved.
                    fitBitTackerConnectedLiveData.postValue(true)
                    fitBitUserToken.body?.let {
                        FitBitApiManager.saveUserAccessToken(
                            FitBitInfo(
                                it.accessToken,
                                it.refreshToken,
                                it.userId
                            )
                        )
                    }
                    FitnessEventBus.postEvent(FitnessEvent(FitnessTracker.FITBIT))
                }
                is Failure -> {
                    fitBitTackerConnectedLiveData.postValue(false)
                }
            }
        }
    }

    //region Logout
    fun getBottomNavTabModeLive(): MutableLiveData<Event<BottomNavigationTabMode>> {
        return bottomNavTabModeLive
    }

    fun getAppForceUpdate(): MutableLiveData<Boolean> {
        return appForceUpdate
    }

    fun logout() {
        // Google Fit is disconnected on the calling thread. The repository logout runs on IO, and
        // the result is posted only after it returns.
        GoogleFitApi.disconnectGoogleFit(app)

        launch(Dispatchers.IO) {
            UserRepository.logout(app)
            getLogoutLiveData().postValue(Resource(true))
        }
    }

    fun getLogoutLiveData(): MutableLiveData<Resource<Boolean>> {
        return logoutLiveData
    }

    fun getOnUserUpdate(): MutableLiveData<Boolean> {
        return onUserUpdate
    }

    fun getMasterNameMap(): HashMap<String, String> {
        return masterNameMap
    }

    private val mStickyNotificationLive = MutableLiveData<Event<Pair<Boolean, StickyNotificationModel?>>>()
    var mStickyNotification: StickyNotificationModel? = null
    var mStickyNotificationCancelledSession = false

    fun getMStickyNotificationLive(): MutableLiveData<Event<Pair<Boolean, StickyNotificationModel?>>> {
        return mStickyNotificationLive
    }

    fun checkPlanStickyNotification(plan: Plan?, isSubscriptionPlan: Boolean, planState: PlanState) {
        // Posted before the trainer checks, so currPlanState updates even when sticky
        // notifications are disabled. setValue requires the main thread.
        planStateLiveData.value = planState

        val trainer = TrainerRepository.getTrainer() ?: return
        if (!trainer.isPlanStickyNotificationEnable()) return

        // A dismissal by the user overrides every plan state for the rest of this view model's
        // life.
        if (mStickyNotificationCancelledSession) { // If cancelled by user don't show again for the session
            removeStickyNotification()
            return
        } else if (planState == PlanState.Inactive) {
            removeStickyNotification()
            return
        } else if (planState == PlanState.InGrace) {
            showStickyNotification(StickyNotificationType.PLAN_EXPIRED)
            return
        } else {
            if (isSubscriptionPlan) {
                validateSubscriptionPlanForSticky(plan, planState)
            } else {
                validateOnetimePlanForSticky(plan, planState)
            }
        }
    }

    private fun validateSubscriptionPlanForSticky(plan: Plan?, planState: PlanState) {
        val user = UserRepository.getCurrentUser()
        val userSub = user?.user?.subscription?.status

        if (userSub == SubscriptionStatus.Cancelled.value) { // Cancelled Plan
            val trainer = TrainerRepository.getTrainer()
            val alertDaysBeforeExpiry = trainer?.trainer?.appConfig?.alert_days_before_expiry ?: 3
            val diffDays = DateHelper.getDaysDifference(
                plan?.planEndDate(),
                DateHelper.getCurrentDate("yyyyMMdd"),
                "yyyyMMdd"
            )

            // The alert window defaults to 3 days when the trainer has no setting. Any difference
            // up to and including that value, including negative ones, shows the notification.
            if (diffDays <= alertDaysBeforeExpiry) { // End Plan Earlier than the configured days
                showStickyNotification(StickyNotificationType.PLAN_SUB_EXPIRING, diffDays)
            }
            return
        } else { // Subscription Plan
            if (plan != null && plan.isSubscriptionOverdue(user?.user)) {
                showStickyNotification(StickyNotificationType.PLAN_SUB_OVERDUE)
                return
            }
        }
        removeStickyNotification()
    }

    private fun validateOnetimePlanForSticky(plan: Plan?, planState: PlanState) {
        if (planState == PlanState.Activated) {
            val trainer = TrainerRepository.getTrainer()
            val alertDaysBeforeExpiry = trainer?.trainer?.appConfig?.alert_days_before_expiry ?: 3
            val diffDays = DateHelper.getDaysDifference(
                plan?.planEndDate(),
                DateHelper.getCurrentDate("yyyyMMdd"),
                "yyyyMMdd"
            )

            if (diffDays <= alertDaysBeforeExpiry) { // End Plan Earlier than the configured days
                showStickyNotification(StickyNotificationType.PLAN_EXPIRING, diffDays)
                return
            }
        }
        removeStickyNotification()
    }

    private fun showStickyNotification(type: StickyNotificationType, planEndIn: Int? = null) {
        mStickyNotification = when(type) {
            StickyNotificationType.PLAN_EXPIRED -> {
                StickyNotificationModel(
                    type,
                    app.getString(R.string.sticky_notification_plan_expired_title),
                    app.getString(R.string.sticky_notification_plan_expired),
                    getDeepLinkFor("packs"),
                    true
                )
            }
            StickyNotificationType.PLAN_EXPIRING -> {
                // A null day count compares as 0 here. Two or more days show the count, exactly 0
                // shows "today", and otherwise "tomorrow" is shown.
                val title = if (planEndIn ?: 0 > 1) {
                    app.getString(R.string.sticky_notification_plan_expire_in_days_title, planEndIn.toString())
                } else {
                    val date = if (planEndIn == 0) app.getString(R.string.today) else app.getString(R.string.tomorrow)
                    app.getString(R.string.sticky_notification_plan_expire_on_title, date)
                }
                StickyNotificationModel(
                    type,
                    title,
                    app.getString(R.string.sticky_notification_plan_expire_in_days),
                    getDeepLinkFor("packs"),
                    true,
                    planEndIn
                )
            }
            StickyNotificationType.PLAN_SUB_OVERDUE -> {
                StickyNotificationModel(
                    type,
                    app.getString(R.string.sticky_notification_plan_payment_overdue_title),
                    app.getString(R.string.sticky_notification_plan_payment_overdue),
                    getDeepLinkFor("manage-subscription"),
                    true
                )
            }
            StickyNotificationType.PLAN_SUB_EXPIRING -> {
                StickyNotificationModel(
                    type,
                    app.getString(R.string.sticky_notification_plan_cancelled_title),
                    app.getString(R.string.sticky_notification_plan_cancelled),
                    getDeepLinkFor("manage-subscription"),
                    true,
                    planEndIn
                )
            }
            else -> { null }
        }
        // Types without a model here yield null, which posts a hide with no model.
        mStickyNotificationLive.postValue(Event(Pair(mStickyNotification != null, mStickyNotification)))
    }

    fun removeStickyNotification(isCancelled: Boolean = false) {
        if (isCancelled) {
            // Only a user dismissal sets the session flag. Other removals let the notification
            // return on the next plan check.
            mStickyNotificationCancelledSession = true
        }
        mStickyNotification = null
        mStickyNotificationLive.postValue(Event(Pair(false, mStickyNotification)))
    }

    fun hideStickyNotification() {
        // Unlike removeStickyNotification, this keeps the current model, so the same notification
        // can be shown again.
        mStickyNotificationLive.postValue(Event(Pair(false, mStickyNotification)))
    }

    private fun getDeepLinkFor(feature: String): String {
        var deeplink = "https://deeplink.example".plus("/")
        // "packs" maps to the base plus "/packs". Any other feature gets an "app" segment, for
        // example "/app/manage-subscription".
        deeplink += (if (feature == "packs") "" else "app").plus("/")
        return deeplink.plus(feature)
    }

    fun isCheckInHeaderCardClickable(): LiveData<Boolean> =
        Transformations.map(CheckInRepository.listLimitCheckin(2)) { result ->
            val currentUser = UserRepository.getCurrentUser()
            if (result.isSuccessful() && currentUser?.isOnboardingComplete() == true) {
                val checkInList = ArrayList<CheckIn>()
                result.data()?.forEach {
                    checkInList.add(it.checkIn)
                }
                // Sorted by date so that lastOrNull gives the most recent of the fetched
                // check-ins.
                val sortedCheckInList = checkInList.sortedBy { it.date }
                val finalPlan = if (CheckInUtils.isCheckInAllowed() && PlanRepository.getActivePlan() != null) {
                    PlanRepository.getActivePlan()?.plan
                } else {
                    null
                }
                val checkInCard = CheckInUtils.getCheckInCard(
                    app,
                    finalPlan,
                    sortedCheckInList.lastOrNull(),
                    checkInConfig = TrainerRepository.getTrainer()?.trainer?.checkInConfig,
                )
                if (checkInCard != null && checkInCard.clickable) {
                    when (checkInCard.status) {
                        CheckInState.CHECK_IN_NOW,
                        CheckInState.CURRENT_OVERDUE,
                        -> true
                        // A pending next entry makes the card clickable only when its remaining
                        // count is 0, negative or absent.
                        CheckInState.NEXT_ENTRY_DUE -> (checkInCard.count ?: 0) <= 0
                        else -> false
                    }
                } else {
                    false
                }
            } else {
                // Before onboarding is complete, the header stays clickable whatever the check-in
                // result. With no user, it is not clickable.
                UserRepository.getCurrentUser()?.isOnboardingComplete()?.not() ?: false
            }
        }
    //endregion

    private fun fetchCatalogById(token: String, idList: List<String>) {
        launch {
            val request = scheduleRepository.getCatalogByIds(
                token = token,
                request = ExploreCatalogByIdRequest(
                    cid = appPreference.getTrainerId(),
                    schedules = idList
                )
            )
            val result = try {
                val response = request.await()
                if (response.isSuccessful) {
                    Success(response.body(), response.code())
                } else {
                    val rawJson = response.errorBody()?.source()?.readUtf8()
                    Timber.e(rawJson)

                    var isFit: String? = null
                    var isJsonApi: Map<String, String>? = null
                    var isScalar: String? = null

                    val moshi = Moshi.Builder().build()

                    // Each error format is tried independently, and a parse failure in one just
                    // leaves its value null.
                    try {
                        val adapter =
                            moshi.adapter(DefaultErrorResponse::class.java)
                        val error = adapter.fromJson(rawJson)
                        isFit = error?.message
                    } catch (e: Exception) {
                    }

                    try {
                        val adapterDynamic =
                            moshi.adapter(DynamicErrorResponse::class.java)
                        val errorDynamic = adapterDynamic.fromJson(rawJson)
                        isScalar =
                            errorDynamic?.errors?.values?.flatten()?.joinToString(separator = ", ")
                    } catch (e: Exception) {
                    }

                    try {
                        val adapterJsonApi =
                            moshi.adapter(JsonApiErrorResponse::class.java)
                        val errorJsonApi = adapterJsonApi.fromJson(rawJson)
                        isJsonApi = errorJsonApi?.errorList?.map { Pair(it.source?.parameter ?: "", it.detail.capitalize()) }?.toMap()
                    } catch (e: Exception) {
                    }

                    // A JSON:API field map takes precedence. Otherwise the default message, then
                    // the joined dynamic errors, then an empty string fill a single entry under an
                    // empty key.
                    Failure(RequestException(response.code(), isJsonApi ?: mapOf("" to (isFit ?: isScalar ?: ""))))
                }
            } catch (e: Exception) {
                when (e) {
                    is UnknownHostException, is SocketException, is SocketTimeoutException, is TimeoutException, is ConnectException -> { }
                    else -> {
                        Timber.tag("Network Request").e(e)
                    }
                }

                Failure(e)
            }

            if (result is Success) {
                // Only the first returned schedule is used, and its title is stored under the
                // first requested id.
                result.body?.schedules?.firstOrNull()?.let {
                    idList.firstOrNull()?.let { originalItem ->
                        it.title?.let { title -> masterNameMap.put(originalItem, title) }
                    }
                }
                onUserUpdate.postValue(true)
            }
        }
    }

    fun fetchCatalogById(id: String) {
        // At most one fetch at a time. The flag is cleared only by user or plan updates, not when
        // the fetch ends, and a missing user or token leaves it set.
        if (isFetchingCatalog) return
        isFetchingCatalog = true
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnSuccessListener {
                val token = it.token
                if (null != token)
                    fetchCatalogById(token, arrayListOf(id))
            }
    }

    private val mShowProgramSelectorLive = MutableLiveData<Event<Pair<Boolean, Boolean>>>()

    fun getMShowProgramSelectorLive(): MutableLiveData<Event<Pair<Boolean, Boolean>>> {
        return mShowProgramSelectorLive
    }

    fun checkForProgramSelector(allowCancel: Boolean = false, forced: Boolean = false) {
        val trainer = TrainerRepository.getTrainer()
        val isHomeScheduleCardEnabled = trainer?.showHomeScheduleCard() ?: false
        // A forced call skips the once-only preference and the plan and schedule checks, but still
        // requires the home schedule card.
        if (forced) {
            if (isHomeScheduleCardEnabled) {
                mShowProgramSelectorLive.postValue(Event(Pair(true, allowCancel)))
            }
            return
        }
        if (!appPreference.isSchedulePickerShown()) {
            // The flag is stored before the conditions are checked, so the automatic picker is
            // considered at most once, even when it is not shown.
            appPreference.setSchedulePickerShown(true)

            val isScheduleAssigned = PlanRepository.getActivePlan()
                ?.getActiveMaster()?.let { it.first != null || it.second != null } ?: false
            val isAllowedPlanState = (UserRepository.getCurrentUser()?.planState() != null
                    && UserRepository.getCurrentUser()
                ?.planState() != PlanState.ShouldPurchase)
            val inBetweenDates = PlanRepository.getActivePlan()?.isDateUntilAssigned(Date()) ?: false

            if (isHomeScheduleCardEnabled && !isScheduleAssigned && isAllowedPlanState && !inBetweenDates) {
                mShowProgramSelectorLive.postValue(Event(Pair(true, allowCancel)))
            }
        }
    }

    // Group chats
    private val groupPartOfLiveData = MutableLiveData<Resource<GroupPartOfWrap>>()
    private val groupChatsLiveData = MutableLiveData<List<GroupChatsWrap>>()
    private val chatUnreadCountLiveData = MutableLiveData<Int>()
    private val chatMapLiveData = MutableLiveData<Map<GroupChatsWrap, List<ChatWrap>>>()
    private val activeGroupLiveData = MutableLiveData<String>()

    fun getChatUnreadCountLiveData(): MutableLiveData<Int> {
        return chatUnreadCountLiveData
    }

    fun getActiveGroupLiveData(): MutableLiveData<String> {
        return activeGroupLiveData
    }

    fun isValidGroup(groupId: String): Boolean {
        return GroupChatsRepository.isValidGroup(groupId)
    }

    fun setSelectedGroupChat(groupId: String = trainerId) {
        appPreference.setSelectedGroupChat(groupId)
        // setValue requires the main thread.
        activeGroupLiveData.value = groupId
    }

    fun clearActiveGroup() {
        activeGroupLiveData.value = null
    }

    private fun initPrivateChats() {
        ChatRepository.loadAndListenPrivateChats()
    }

    fun observePartOfGroups(): LiveData<Resource<GroupPartOfWrap>>? {
        // Returns null when the repository has no source to observe.
        return MiscRepository.observeGroupPartOf()?.let { source ->
            Transformations.switchMap(source) {
                if (it.isSuccessful()) {
                    if (it.data() is GroupPartOfWrap) {
                        val data = it.data() as GroupPartOfWrap
                        GroupChatsRepository.listenGroupChats(data.map)
                    }
                }
                groupPartOfLiveData
            }
        }
    }

    fun observeGroupChats(): LiveData<List<GroupChatsWrap>> =
        Transformations.switchMap(GroupChatsRepository.groupChatsLiveData) {
            ChatRepository.syncChatMap(it)

            // Private chats are started once, after the first group chat emission has synced the
            // chat map.
            if (!initialPrivateChatsLoaded) {
                initPrivateChats()
                initialPrivateChatsLoaded = true
            }

            groupChatsLiveData
        }

    fun observeChatMessages(): LiveData<Map<GroupChatsWrap, List<ChatWrap>>> =
        Transformations.switchMap(ChatRepository.chatsMapLiveData) {
            getChatUnreadCountLiveData().postValue(
                ChatRepository.calculateTotalBadgeCount()
            )
            chatMapLiveData
        }

    fun getTotalChatCount() = ChatRepository.calculateTotalBadgeCount()


    override fun onCleared() {
        super.onCleared()
        // Clears shared repository state, so other screens must load again after this view model
        // is cleared.
        HomeRepository.clear()
        ChatRepository.clear()
    }

    private fun getCheckInsData() {}
}
