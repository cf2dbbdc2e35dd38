/*
 * Builds the profile screen's list of cells and its header data from the current user, active plan
 * and trainer held by the repositories, and also handles logout, Fitbit disconnect and whether any
 * purchasable pack exists. getUserDetail attaches observers to repository LiveData through a
 * MediatorLiveData. Each successful emission calls setupView, which derives currentPlanState in
 * setPlanStatus and then has createCellList refill the header fields and rebuild cellList before
 * posting a copy of it. getHeaderDetails reads lateinit fields that only createCellList assigns,
 * so it must run after at least one successful emission. Pack availability is published separately
 * through packLiveData, which getPackLiveData feeds.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.profile.cell.UserProfileFooter
import com.seltafen.fitness.modules.profile.cell.UserProfileItem
import com.seltafen.fitness.modules.profile.enums.ProfileSection
import com.seltafen.fitness.modules.profile.models.ProfileFooter
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.toSafeLong
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.extension.convertISODate
import com.seltafen.fitness.ui.genericCells.SeparatorCell
import com.seltafen.repository.components.PackWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.components.StaffWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.core.PackRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreTabType
import com.seltafen.repository.data.PackPaymentMode
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.data.SubscriptionStatus
import com.seltafen.repository.data.Trainer
import com.seltafen.repository.data.TrialStatus
import com.seltafen.repository.db.FitnessDB
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.google.firebase.storage.StorageReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The view model takes the common-app flag used in the footer and the password-login flag from
 * appPrefernce.
 */
class UserProfileViewModel(
        val app: Application,
        private val fitnessDB: FitnessDB,
        private val appPrefernce: AppPreference
) : BaseScopeViewModel(app) {
    /**
     * These lateinit header fields are assigned only in createCellList, so reading them through
     * getHeaderDetails before the first setupView throws UninitializedPropertyAccessException.
     */
    lateinit var name: String
    lateinit var email: String
    lateinit var dateRange: String
    lateinit var durationType: String
    lateinit var planState: String
    /**
     * Written by setPlanStatus when an active plan exists and again by createCellList, and read by
     * getPlanState to decide the header status.
     */
    lateinit var startDate: String
    /**
     * Stays null when the profile has no image path, because createCellList only builds a storage
     * reference from a non-null picUrl.
     */
    var downloadRef: StorageReference? = null
    var duration: Int = 0
    private val _logoutLiveData = MutableLiveData<Resource<Boolean>>()
    val logoutLiveData: LiveData<Resource<Boolean>>
        get() = _logoutLiveData

    /**
     * Receives Event(true) after a successful token revoke and Event(false) when the revoke fails.
     */
    private val _fitBitDisconnected by lazy { MutableLiveData<Event<Boolean>>() }
    val fitBitDisconnected: LiveData<Event<Boolean>> by lazy { _fitBitDisconnected }

    private val dataSingletonHolder = DataSingletonHolder.getInstance()

    /**
     * Reused on every rebuild: createCellList clears it and getUserProfileDetail appends to it in
     * display order.
     */
    private val cellList: MutableList<Cell> by lazy { mutableListOf() }

    /**
     * Both properties are lazy, so the public one can be declared first; the mediator is created
     * on first access from either property.
     */
    val profileListLiveData: LiveData<DataState<List<Cell>>> by lazy { _profileListLiveData }
    private val _profileListLiveData by lazy { MediatorLiveData<DataState<List<Cell>>>() }

    var picUrl: String? = ""
    var imageData: String? = ""
    /**
     * Each observer is kept as a single instance, so the same object goes to addSource every time.
     * MediatorLiveData ignores a repeated addSource with the same source and observer, but it
     * throws if the same source is added with a different observer.
     */
    val userObserver: UserObserver = UserObserver()
    val planObserver: PlanObserver = PlanObserver()

    val trainerObserver: TrainerObserver = TrainerObserver()
    val staffObserver: StaffObserver = StaffObserver()

    /**
     * Defaults to Expired until setPlanStatus runs after the first successful user, plan or
     * trainer emission.
     */
    var currentPlanState: PlanState = PlanState.Expired
    val packLiveData: LiveData<DataState<Boolean>> by lazy { _packLiveData }
    private val _packLiveData by lazy { MediatorLiveData<DataState<Boolean>>() }

    /**
     * The user source is removed and then added again, so a repeated call re-plugs it instead of
     * stacking it. The trainer source is added only when the repository exposes one.
     */
    fun getUserDetail() {
        _profileListLiveData.removeSource(UserRepository.getCurrent())
        _profileListLiveData.addSource(UserRepository.getCurrent(), userObserver)
        TrainerRepository.getCurrent()?.let {
            _profileListLiveData.addSource(it, trainerObserver)
        }
    }

    /**
     * The user is read only when UserRepository is initialized. Otherwise every header field falls
     * back to an empty value or a default.
     */
    private fun createCellList() {
        val user = if (UserRepository.isInitialized()) UserRepository.getCurrentUser() else null
        val activePlan = PlanRepository.getActivePlan()
        name = user?.user?.profile?.name ?: ""
        // A name of only spaces trims to empty, so it is shown as "No Name".
        if (name.trim().isEmpty()) name = "No Name"
        email = user?.user?.profile?.email ?: ""
        picUrl = user?.user?.profile?.image
        imageData = user?.user?.profile?.imageData
        downloadRef = picUrl?.let {
            ImageReferenceUtils.getDownloadStorageRef(UploadFileSource.PROFILE, it, false)
        }

        // With no active plan the duration is 0, and getDateRange receives a null start date, so
        // it returns the noActivePlan text.
        duration = activePlan?.plan?.planDuration ?: 0
        val sDate = activePlan?.plan?.startDate
        dateRange = getDateRange(sDate, duration, user?.user?.endDate)

        Timber.d("**DATE-RANGE==$dateRange")
        durationType = activePlan?.plan?.durationType ?: ""

        planState = activePlan?.plan?.planState ?: ""
        startDate = activePlan?.plan?.startDate ?: ""
        // The list is cleared before rebuilding because getUserProfileDetail only appends; without
        // this, every emission would duplicate the rows.
        cellList.clear()
        getUserProfileDetail()
    }


    /**
     * The planState and duration parameters are used, but the start date comes from the startDate
     * property. An end date that lands exactly on today is not after today, so the plan counts as
     * completed.
     */
    private fun getPlanState(planState: String, duration: Int): String {
        // An empty plan state or start date is treated as not yet activated, before any date is
        // parsed.
        if (TextUtils.isEmpty(planState) || TextUtils.isEmpty(startDate)) {
            return "PENDING PLAN ACTIVATION"
        }

        val sDate = DateHelper.getDate(startDate, "yyyyMMdd")
        val eDate = DateHelper.addDaysToDate(sDate, duration)

        // Today is round-tripped through yyyyMMdd so that it compares by calendar day, like the
        // parsed start date, and not by the current time of day.
        val today = DateHelper.getDate(DateHelper.getCurrentDate("yyyyMMdd"), "yyyyMMdd")

        if (eDate > today) {
            return "ACTIVE PLAN"
        } else {
            return "PLAN COMPLETED"
        }
    }

    /**
     * Builds a fresh snapshot on each call, with the status text computed at that moment by
     * getPlanState.
     */
    fun getHeaderDetails() =
        UserProfileHeaderDetails(name, email, duration, durationType, dateRange, picUrl, imageData, downloadRef, getPlanState(planState, duration))


    /**
     * Builds the list in four groups separated by 25-unit SeparatorCells: profile settings;
     * trainer, resource and plan rows; rate, share and feedback; then password, logout and the
     * footer. Feature flags on the trainer and the user decide which optional rows appear.
     */
    private fun getUserProfileDetail() {
        val user = UserRepository.getCurrentUser()
        val isUserSkippedOnboarding=user?.user?.onboarding_skipped==true
        var showCompleteProfile = false
        // The My Profile badge shows only when the user skipped onboarding and the trainer's
        // onboarding config asks for a complete-profile prompt.
        if(isUserSkippedOnboarding){
            showCompleteProfile = TrainerRepository.getTrainer()?.trainer?.appConfig?.obConfig?.showsCompleteProfile == true
        }
        cellList.add(UserProfileItem(app.keyToString("myProfile",R.string.myProfile), R.drawable.ic_user_profile, R.drawable.ic_more, ProfileSection.MY_PROFILE.ordinal,showBadge = showCompleteProfile))
        cellList.add(UserProfileItem(app.keyToString("measurementTargets",R.string.measurementGoals), R.drawable.ic_measurement, R.drawable.ic_more, ProfileSection.MEASUREMENTS.ordinal))
        cellList.add(UserProfileItem(app.resources.getString(R.string.connectedApps), R.drawable.ic_profile_connected_apps, R.drawable.ic_more, ProfileSection.CONNECTED_APPS.ordinal))
        cellList.add(UserProfileItem(app.keyToString("unitSystem",R.string.unitSystem), R.drawable.ic_unit_system, R.drawable.ic_more, ProfileSection.SETTINGS.ordinal, bottomBar = false))
        cellList.add(SeparatorCell(25, allSpace = true))

        val trainerCompany = TrainerRepository.getTrainer()?.trainer

        val newAbootKey = app.keyToString("aboutFullText")

        // A non-blank aboutFullText key is used as the whole title. Otherwise the title is "About"
        // plus the suffix from getGymOrTrainerSuffix. The company icon is used when the trainer's
        // features enable trainers.
        cellList.add(UserProfileItem(if (newAbootKey.isNullOrBlank()) app.resources.getString(R.string.about) + " " + getGymOrTrainerSuffix(trainerCompany) else newAbootKey, if(trainerCompany?.features?.trainers == true) R.drawable.ic_profile_company  else R.drawable.ic_profile_trainer, R.drawable.ic_more, ProfileSection.TRAINER_PROFILE.ordinal, bottomBar = true))

        val trainerOfUser = UserRepository.getCurrentUser()?.user

        val isAboutTrainerEnabled = trainerCompany?.features?.aboutTrainer == true

        // The assigned-trainer row needs both a non-empty trainer_id on the user and the
        // aboutTrainer feature; either one alone adds nothing.
        if (!trainerOfUser?.trainer_id.isNullOrEmpty() && isAboutTrainerEnabled) {
            cellList.add(UserProfileItem(app.resources.getString(R.string.about) + " " + trainerOfUser?.trainer_name, R.drawable.ic_profile_trainer, R.drawable.ic_more, ProfileSection.ASSIGN_TRAINER_PROFILE.ordinal, bottomBar = true))
        }

        val resourceForProfile = UserRepository.getCurrentUser()?.isResourceEnabledForProfile()
        if (resourceForProfile != null){
            // A resource that has no localized title falls back to the RESOURCES display value.
            cellList.add(UserProfileItem(resourceForProfile.getOnlyTitleLocalized()?: ExploreTabType.RESOURCES.displayValue, R.drawable.ic_profile_resource, R.drawable.ic_more, ProfileSection.EXPLORE_RESOURCE.ordinal, bottomBar = true))
        }


        // Explore Plans and Order History are added as a pair, and only when the trainer has
        // payment_enabled_android_v2 set to true.
        if (trainerCompany?.payment_enabled_android_v2 == true) {
            cellList.add(UserProfileItem(app.keyToString("explorePlans",R.string.explorePlansTitle), R.drawable.ic_explore, R.drawable.ic_more, ProfileSection.EXPLORE_PLANS.ordinal, topDivider = true))
            cellList.add(UserProfileItem(app.resources.getString(R.string.order_history), R.drawable.ic_manage_sub, R.drawable.ic_more, ProfileSection.ORDER_HISTORY.ordinal))
        }
        // Manage Subscription needs the current purchase to be in subscription mode and the
        // trainer to enable subscription management.
        if(trainerOfUser?.currPurchase?.pack?.mode==PackPaymentMode.SUBSCRIPTION.value){
            val currentTrainer = TrainerRepository.getTrainer()
            if(currentTrainer!=null && currentTrainer.isManageSubscriptionEnabled()){
                cellList.add(UserProfileItem(app.keyToString("manageSubscription",R.string.manageSubscription), R.drawable.ic_manage_sub, R.drawable.ic_more, ProfileSection.MANAGE_SUBSCRIPTION.ordinal, topDivider = true))
            }
        }
        // The last item of a section shows no bottom bar
        cellList.last().let {
            // The type check leaves the row unchanged if the last cell is anything other than a
            // UserProfileItem.
            if (it is UserProfileItem)
                it.bottomBar = false
        }
        cellList.add(SeparatorCell(25, allSpace = true))
        cellList.add(UserProfileItem(app.keyToString("rateApp",R.string.rateApp), R.drawable.ic_star, R.drawable.ic_more, ProfileSection.RATE_APP.ordinal))
        cellList.add(UserProfileItem(app.keyToString("tellFriend",R.string.tellFriend), R.drawable.ic_shareapp, R.drawable.ic_more, ProfileSection.SHARE.ordinal, bottomBar = true))
        if (trainerCompany?.features?.feedBack?.channels?.isNotEmpty() == true)
            cellList.add(UserProfileItem(app.resources.getString(R.string.giveFeedback), R.drawable.ic_trainer_feedback, R.drawable.ic_more, ProfileSection.FEEDBACK.ordinal, bottomBar = false))

        // When the feedback row is absent, the Share row, which was created with bottomBar true,
        // is now the last row and gets its bar cleared here.
        cellList.last().let {
            if (it is UserProfileItem)
                it.bottomBar = false
        }

        cellList.add(SeparatorCell(25, allSpace = true))

        // Change Password appears only when the stored preference marks the login as
        // email-and-password based.
        if(isPasswordBasedEmail())
            cellList.add(UserProfileItem(app.keyToString("changePassword",R.string.changePassword), R.drawable.ic_change_password, R.drawable.ic_more, ProfileSection.CHANGE_PASSWORD.ordinal, bottomBar = true))
        cellList.add(UserProfileItem(app.keyToString("logout",R.string.logout), R.drawable.ic_logout, R.drawable.ic_more_dots, ProfileSection.LOGOUT.ordinal, topDivider = false, bottomBar = false))


        val noFB=TrainerRepository.getTrainer()?.trainer?.features?.noFb
        // The common-app flag takes priority. Otherwise a noFb value that is null or false shows
        // the powered-by text, and only noFb == true shows the app name.
        val adminView = if(appPrefernce.isCommonApp()) app.resources.getString(R.string.fitbudd_for_client) else if(noFB != true) app.resources.getString(R.string.powered_by_fitbud) else app.resources.getString(R.string.app_name)

        cellList.add(UserProfileFooter(ProfileFooter(adminView, rightText = app.getString(R.string.version_data, "2.3.06"))))
        // A snapshot copy is posted, so later clears and additions do not alter what observers
        // already hold.
        _profileListLiveData.postValue(DataState.Success(cellList.toList()))
    }

    /**
     * Returns the trainer's profile name when it is not blank. A missing name falls back to the
     * gym or trainer word, chosen by the trainers feature, and a null trainer always gives the
     * trainer word.
     */
    private fun getGymOrTrainerSuffix(trainerCompany: Trainer?): String {
        return if (trainerCompany != null) {
          if(trainerCompany.profile?.name.isNullOrBlank().not()){
              trainerCompany.profile?.name ?: ""
          }else{
              if(trainerCompany?.features?.trainers == true) app.resources.getString(R.string.gym) else app.resources.getString(R.string.trainer)
          }
        } else {
            app.resources.getString(R.string.trainer)
        }
    }

    /**
     * Runs on the IO dispatcher and posts the result only after UserRepository.logout returns;
     * postValue makes the update from a background thread valid.
     */
    fun doUserLogout() {
        viewModelScope.launch(Dispatchers.IO) {
            UserRepository.logout(app)
            _logoutLiveData.postValue(Resource(true))
        }
    }

    /**
     * After a successful revoke, the stored token is cleared by saving null. On failure the token
     * is left in place and false is posted.
     */
    fun disconnectFitBit() {
        launch {
            when (FitBitApiManager.revokeUserAccessToken()) {
                is Result.Success -> {
                    FitBitApiManager.saveUserAccessToken(null)
                    _fitBitDisconnected.postValue(Event(true))
                }
                is Result.Failure -> {
                    _fitBitDisconnected.postValue(Event(false))
                }
            }
        }
    }


    /**
     * The list is rebuilt first and the active-plan source is attached afterward. The first build
     * can therefore see no active plan, and the plan observer rebuilds the list once the plan
     * arrives. Null or unsuccessful resources are ignored.
     */
    inner class UserObserver : Observer<Resource<UserWrap>> {
        override fun onChanged(user: Resource<UserWrap>?) {
            if (user?.isSuccessful() == true) {
                setupView()
                val data = PlanRepository.activePlan()

                data?.let {
                    _profileListLiveData.addSource(it, planObserver)
                }

            }
        }
    }

    /**
     * Every successful plan emission rebuilds the whole list and header state through setupView.
     */
    inner class PlanObserver : Observer<Resource<PlanWrap>> {
        override fun onChanged(plan: Resource<PlanWrap>?) {
            if (plan?.isSuccessful() == true) {
                setupView()
            }
        }
    }

    /**
     * Trainer changes rebuild too, because the trainer's feature flags decide which rows are
     * shown.
     */
    inner class TrainerObserver : Observer<Resource<TrainerWrap>> {
        override fun onChanged(trainer: Resource<TrainerWrap>?) {
            if (trainer?.isSuccessful() == true) {
                setupView()
            }
        }
    }

    inner class StaffObserver : Observer<Resource<StaffWrap>> {
        override fun onChanged(staff: Resource<StaffWrap>?) {
            if (staff?.isSuccessful() == true) {
                setupView()
            }
        }
    }

    /**
     * A null start date returns the noActivePlan text. A non-null eDate takes precedence for the
     * end. Otherwise the end is the start plus duration - 1 days, so the range is inclusive: a
     * duration of 30 ends on the 30th day, and a duration of 1 ends on the start day.
     */
    private fun getDateRange(date: String?, duration: Int, eDate: String?): String {
        date ?: return app.getString(R.string.noActivePlan)
        val calendar = Calendar.getInstance()
        calendar.time = DateHelper.getDate(date, "yyyyMMdd")

        val startDate = DateHelper.parseDate(DateHelper.getDate(date, "yyyyMMdd"), "dd MMM")
        calendar.add(Calendar.DATE, duration - 1)

        return "$startDate - ${
        if (eDate != null) {
            DateHelper.parseDate(DateHelper.getDate(eDate, "yyyyMMdd"), "dd MMM yyyy")
        } else DateHelper.parseDate(calendar.time, "dd MMM yyyy")
        }"
    }

    private fun setPlanStatus() {
        // Today is formatted as yyyyMMdd so that checkIfPlanActive can compare it with the user's
        // endDate as a plain number.
        val currentDate = SimpleDateFormat("yyyyMMdd").format(Date())
        val user = UserRepository.getCurrentUser()?.user

        val plan = PlanRepository.getActivePlan()
        if (plan != null) {
            // Empty if the active plan carries no startDate; getPlanState later parses this
            // value unless it is empty, so it must be set before createCellList runs.
            startDate = plan.plan?.startDate ?: ""
            val isSubscriptionPlan = user?.currPurchase?.pack?.mode == PackPaymentMode.SUBSCRIPTION.value
            val planState = PlanRepository.getActivePlan()?.plan?.planState
                    ?: PlanState.Inactive.value
            // The takeIf chain checks the cases in order: Activated if checkIfPlanActive is true,
            // then Inactive if planState equals the inactive value ignoring case, and Expired in
            // every other case. A null planState defaults to the inactive value, so it becomes
            // Inactive.
            currentPlanState = (checkIfPlanActive(planState, user?.endDate, currentDate, isSubscriptionPlan)).takeIf { it }?.let {
                PlanState.Activated
            } ?: (planState.equals(PlanState.Inactive.value, true)).takeIf { it }?.let {
                PlanState.Inactive
            } ?: PlanState.Expired
        }else{
            // Without an active plan, an expired status on the user wins. A user with neither a
            // current purchase nor an assigned plan must purchase. Any other user is treated as
            // pending.
            currentPlanState = when {
                (user?.current_plan_status == PlanState.Expired.value) -> PlanState.Expired
                (user?.currPurchase == null && user?.plan_assign == null) -> PlanState.ShouldPurchase
                else -> PlanState.Inactive
            }
        }
    }

    /**
     * Subscriptions depend only on planState. Other plans also need endDate, read as a yyyyMMdd
     * number, to be on or after today; a null endDate counts as 0, so that check fails.
     */
    private fun checkIfPlanActive(planState: String, endDate: String?, nowDate: String, isSubscriptionPlan: Boolean): Boolean {
        return if (isSubscriptionPlan) {
            planState.equals(PlanState.Activated.value, true)
        } else {
            planState.equals(PlanState.Activated.value, true) && (endDate?.toSafeLong()
                    ?: 0L) >= nowDate.toLong()
        }
    }


    /**
     * The title of the current purchase takes precedence over the title of the assigned plan.
     * "Custom Plan" is returned when neither exists or the chosen pack has no title.
     */
    fun getPlanName(): String {
        val user = UserRepository.getCurrentUser()
        return if (UserRepository.isInitialized() && user?.user?.currPurchase != null) {
            user.user?.currPurchase?.pack?.title ?: "Custom Plan"
        } else if (UserRepository.isInitialized() && user?.user?.plan_assign != null) {
            user.user?.plan_assign?.pack?.title ?: "Custom Plan"
        } else {
            "Custom Plan"
        }
    }

    /**
     * Called by every observer, so the status and the list are always recomputed together from the
     * repositories' values at that moment.
     */
    fun setupView() {
        setPlanStatus()
        createCellList()
    }

    /**
     * For subscriptions the text depends on the subscription status: Active shows the trial end
     * when trialing with a billing date, then the renewal date if anything was paid, and otherwise
     * the start date; PastDue shows the renewal due date; Cancelled shows an ended or ends date.
     * Non-subscription plans use getDateRange. A null user gives an empty string.
     */
    fun getPlanDateRange(): String {
        val user = UserRepository.getCurrentUser()
        return user?.run {
            return if (user.user.currPurchase?.pack?.mode == PackPaymentMode.SUBSCRIPTION.value) {
                if (user.user.subscription?.status == SubscriptionStatus.Active.value) {
                    if (user.user.trial?.billingDate != null && user.user.trial?.status == TrialStatus.TRIALING.value) {

                        app.resources.getString(R.string.trialEnds) + " - " + (DateHelper.parseDate(user.user.trial?.billingDate?.convertISODate(), "dd MMM yyyy") ?: "")
                    } else
                        if ((user.user.subscription?.lastPaid) != null) app.resources.getString(R.string.planRenews) + " - " + (DateHelper.parseDate(user.user.subscription?.renewsOn?.convertISODate(), "dd MMM yyyy") ?: "")
                        else app.resources.getString(R.string.planStarts) + " - " + (DateHelper.parseDate(user.user.subscription?.renewsOn?.convertISODate(), "dd MMM yyyy") ?: "")

                } else if (user.user.subscription?.status == SubscriptionStatus.PastDue.value) {
                    app.resources.getString(R.string.renewalDue) + " - " + (DateHelper.parseDate(user.user.subscription?.renewsOn?.convertISODate(), "dd MMM yyyy") ?: "")

                } else if (user.user.subscription?.status == SubscriptionStatus.Cancelled.value) {
                    val date = DateHelper.getDate(user.user.endDate ?: "", "yyyyMMdd")

                    // The check compares against the current moment, including the time of day,
                    // not against a whole calendar day.
                    if (date.after(Date())) {
                        app.resources.getString(R.string.ends_on, DateHelper.parseDate(date, "dd MMM yyyy") ?: "")
                    } else {
                        app.resources.getString(R.string.ended_on, DateHelper.parseDate(date, "dd MMM yyyy") ?: "")
                    }
                } else if ((user.user.endDate?.toSafeLong() ?: 0L) >= (DateHelper.parseDate(Date(), "yyyyMMdd")?.toLong()
                                ?: 0L)) {
                    // An end date equal to today's yyyyMMdd number still satisfies >=, so it shows
                    // "ends on" and not "ended on".
                    app.resources.getString(R.string.ends_on, DateHelper.parseDate(DateHelper.getDate(user.user.endDate
                            ?: "", "yyyyMMdd"), "dd MMM yyyy") ?: "")
                } else {
                    app.resources.getString(R.string.ended_on, DateHelper.parseDate(DateHelper.getDate(user.user.endDate
                            ?: "", "yyyyMMdd"), "dd MMM yyyy") ?: "")
                }
            } else {
                getDateRange(user.user.startDate, getDurationToShow(), user.user.endDate)
            }
        } ?: ""

    }

    /**
     * Returns the user's duration type with the duration from UserRepository, or ("", 0) when
     * there is no current user.
     */
    fun getPlanDuration(): Pair<String, Int> {
        val user = UserRepository.getCurrentUser()
        return user?.run {
            return Pair(user.user.durationType ?: "", getDurationToShow())
        } ?: Pair("", 0)
    }

    /**
     * Any state without a branch, such as ShouldPurchase, maps to an empty string.
     */
    fun getPlanStatus(): String {
        return when (currentPlanState) {
            PlanState.Inactive -> app.getString(R.string.pendingActivation)
            PlanState.Activated -> app.getString(R.string.activePlan)
            PlanState.Expired -> app.keyToString("planCompletedTitle",R.string.completedPlan)
            else -> ""
        }
    }

    /**
     * The pack source is attached only while the mediator holds no value, so calls made after a
     * result has been posted do nothing.
     */
    fun getPackLiveData() {
        val cLiveData = _packLiveData.value

        if (cLiveData == null) {
            PackRepository.getPackList()?.let {
                _packLiveData.addSource(it) { result: Resource<List<PackWrap>> ->
                    if (result.isSuccessful()) {
                        // On success the pack list is reduced to a single flag by prepareList; on
                        // failure the error is converted to a failure state.
                        _packLiveData.postValue(DataState.Success(prepareList(result.data())))
                    } else {
                        _packLiveData.postValue(result.error().toFailureDataState())
                    }
                }
            }
        }
    }

    /**
     * Returns true only if at least one pack is active and has at least one active price option.
     * For example, one inactive pack plus one active pack whose options are all inactive gives
     * false, and a null list gives false.
     */
    private fun prepareList(packs: List<PackWrap>?): Boolean {
        packs ?: return false

        val filteredList = packs.filter {
            it.pack.active == true && !(it.pack.price_opts == null || it.pack.price_opts.isNullOrEmpty())
        }

        val list = filteredList.filter {
            !(it.pack.price_opts.isNullOrEmpty() || it.pack.price_opts?.filter { it.active() }.isNullOrEmpty())
        }

        return list.size > 0
    }

    /**
     * A value snapshot of the header: planState holds the display text from getPlanState, not a
     * PlanState value.
     */
    data class UserProfileHeaderDetails(
            var userName: String = "",
            var email: String = "",
            var duration: Int = 0,
            var durationType: String = "",
            var dateRange: String = "",
            val picUrl: String? = "",
            val imageData: String? = "",
            val downloadRef: StorageReference? = null,
            var planState: String? = null
    )
    /**
     * Reads the user_email_password_based preference, which defaults to false when it is absent.
     */
    fun isPasswordBasedEmail() = appPrefernce.getSharedPrefs().getBoolean("user_email_password_based", false)
    fun getDurationToShow(): Int {
        return UserRepository.getDurationToShow()
    }
}
