/*
 * Drives the home screen. It loads the active plan, derives a plan state from the plan and the
 * current user, and then either fills a day-by-day ViewPager and calendar or shows an error layout
 * for that state. Plan data flows from the view model's plan LiveData into checkPlanData, which
 * sets currentPlanState, feeds parsePlanData for active or grace plans and lets updatePlanView
 * pick the screen. A date can be selected through the calendar, the Today button, a date-change
 * broadcast or a swipe, and each route keeps the pager, the calendar, the header text and the view
 * model's day index in step. Some buttons observe view model LiveData and act only on the first
 * result behind a listen flag.
 */
package com.seltafen.fitness.ui.home.cardView

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.ExploreFavoriteActivity
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.home.calendar.CalendarEventListener
import com.seltafen.fitness.modules.home.calendar.FitnessCalendarView
import com.seltafen.fitness.modules.home.view.AbstractHomePagerFragment
import com.seltafen.fitness.modules.home.viewmodel.PlanDataResource
import com.seltafen.fitness.modules.profile.utils.DurationType
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.toSafeLong
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.addDays
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.home.adapter.HomeViewPagerAdapter
import com.seltafen.fitness.ui.livesession.LiveSessionActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.onboarding.RC_ON_BOARDING
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PackPaymentMode
import com.seltafen.repository.data.Plan
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.data.SubscriptionDurationType
import com.seltafen.repository.data.WeekTag
import com.seltafen.repository.data.pageableDuration
import com.seltafen.repository.util.AnalyticsUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.seltafen.fitness.ui.R as UiR
import com.phytgurl.app.R as AppR

const val CHAT_MESSAGE_COUNT_EXCEEDED = "99+"

/**
 * Caps badge text: 150 gives 99+, while 99 stays 99.
 */
fun Long.messageCountString(): String {
    return if (this > 99) CHAT_MESSAGE_COUNT_EXCEEDED else "$this"
}

class HomePagerFragment : AbstractHomePagerFragment(), FragmentNavigation,
    View.OnClickListener, CalendarEventListener {

    /**
     * Gates the booking observer. It is set on tap and cleared by the first success or failure, so
     * later emissions, and the extra observer each tap adds, do nothing.
     */
    private var listenBookingChanges = false
    /**
     * Same gate for the pack observer set up by the explore-plans buttons.
     */
    private var listenPackChanges = false
    /**
     * Created in setViewPager. The force-update observer and parsePlanData both use it, so
     * setViewPager has to run before them.
     */
    internal lateinit var homeViewPagerAdapter: HomeViewPagerAdapter
    /**
     * Plan start as an eight-digit yyyyMMdd string. It is compared as text with currentDate, which
     * keeps date order because both have a fixed width.
     */
    internal var startDate: String? = null
    private var dotDataAvailable: Boolean = false
    /**
     * Set in parsePlanData only when the plan has a start date and a preferred plan duration
     * exists. onDateSelected reads it with !!, and page-index and date conversions are relative to
     * it.
     */
    internal var planStartDate: Date? = null
    /**
     * Today as yyyyMMdd, taken once in viewInitialization.
     */
    internal var currentDate: String? = null
    /**
     * Starts as Inactive and is reassigned by checkPlanData; onDateSelected reads it to hide the
     * Today button during grace.
     */
    private var currentPlanState: PlanState = PlanState.Inactive


    /**
     * Moves to today's page when the system date rolls over, but only once a plan start is known.
     * It is registered in onResume and unregistered in onPause, so the two must stay paired.
     */
    private val dateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            planStartDate?.let {
                val currentDate = DateHelper.getCurrentDate("yyyyMMdd")
                movePageToDate(currentDate)
            }
        }
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        (activity as? HomeActivity)?.changeBottomNavigationAppearance(R.id.launcher_home)

        // Listeners and the pager adapter are set up before the observers, which touch the adapter
        // as data arrives.
        setListeners()
        setViewPager()
        setObservers()

        currentDate = DateHelper.getCurrentDate("yyyyMMdd")

        val pBar = requireView().findViewById<ProgressBar>(R.id.progress_bar)
        pBar.visibility = View.VISIBLE

        // Jumps to the page for today, counted in days from the plan start.
        requireView().findViewById<AppCompatTextView>(R.id.tvToday).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.viewpager).currentItem =
                getIndexFromDate(DateHelper.parseDate(Date(), "yyyyMMdd")!!)
        }

        // Observes plan, dot and force-update data; the plan observer drives everything through
        // checkPlanData.
        getActivePlanData()
    }

    private fun setObservers() {
        viewModel.getOnUserUpdate().observe(viewLifecycleOwner, Observer {
            // The tv_date tag holds the last date passed to onDateSelected, and a user update
            // re-renders the header for that date. The -1 index is not read by onDateSelected.
            val date = requireView().findViewById<AppCompatTextView>(R.id.tv_date).tag as? String
            if (date != null) {
                onDateSelected(-1, date)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        context?.registerReceiver(
            dateChangeReceiver,
            IntentFilter(Intent.ACTION_DATE_CHANGED)
        )
    }

    override fun onPause() {
        super.onPause()
        context?.unregisterReceiver(dateChangeReceiver)
    }

    private fun getActivePlanData() {
        viewModel.getPlanLiveData().observe(viewLifecycleOwner, Observer { planResource ->
            checkPlanData(planResource)
        })
        viewModel.getDotLiveData().observe(viewLifecycleOwner, Observer { dotDataResource ->

            if (dotDataResource.isSuccessful) {

                if (dotDataAvailable) {
                    val view = requireView().findViewById<FitnessCalendarView>(R.id.calendar_view)
                    view.setData(
                        (viewModel.getCurrentDayIndex() / 7) + 1,
                        planStartDate!!,
                        viewModel.getPlanLiveData().value?.data()?.plan?.planDuration
                            ?: viewModel.getPlanLiveData().value?.data()?.plan?.weeks?.size?.times(7) ?: 0,
                        dotDataResource.data()?.dotList,
                        childFragmentManager
                    )

                    dotDataAvailable = true
                }

                // Calendar dots are refreshed only once today has reached the plan start. Both
                // strings are yyyyMMdd, so text comparison gives date order.
                if (currentDate != null && startDate != null && currentDate!! >= startDate!!) {
                    val view = requireView().findViewById<FitnessCalendarView>(R.id.calendar_view)
                    view.changeCalendarData(
                        dotDataResource.data()?.index,
                        dotDataResource.data()?.dotList
                    )
                }
            }
        })

        viewModel.getAppForceUpdate().observe(viewLifecycleOwner, Observer {
            if (it) showForceUpdateDialog()
            // Runs on every emission, whether or not the dialog is shown. This is the call that
            // brings counts set by setData without notification into the pager.
            homeViewPagerAdapter.notifyDataSetChanged()
        })
    }

    private fun checkPlanData(planResource: Resource<PlanDataResource?>?) {
        val user = UserRepository.getCurrentUser()?.user
        // nowDate is today as yyyyMMdd; it is later compared as a number with the user's end date
        // and parsed back for the grace check.
        val nowDate = SimpleDateFormat("yyyyMMdd").format(Date())

        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

        // With no plan resource, the state comes from the user alone. An expired status wins, then
        // no purchase with no assignment means ShouldPurchase, and anything else is Inactive. The
        // early return skips the analytics events below.
        if (planResource == null) {
            currentPlanState =
                if (user?.current_plan_status == PlanState.Expired.value) PlanState.Expired
                else if (user?.currPurchase == null && user?.plan_assign == null)
                    PlanState.ShouldPurchase
                else PlanState.Inactive
            updatePlanView(currentPlanState, null)
            viewModel.checkForProgramSelector(true)
            return
        }
        if (planResource.isSuccessful) {
            // A plan with no start date yet is taken as not activated, so nothing below reads an
            // unset startDate.
            startDate = planResource.data()?.plan?.startDate
            // Subscriptions are judged by plan state alone; other packs also need an end date that
            // is not before today.
            val subsPlan = user?.currPurchase?.pack?.mode == PackPaymentMode.SUBSCRIPTION.value
            val currentPlanExpiryDate = user?.endDate
            val plan_state = planResource.data()?.plan?.planState?.takeIf { startDate != null } ?: PlanState.Inactive.value

            if (checkIfPlanActive(
                    plan_state, currentPlanExpiryDate, nowDate, subsPlan
                )
            ) {
                currentPlanState = PlanState.Activated
                parsePlanData(planResource)
                AnalyticsUtils.logEvent("plan_available")
            } else if (
                plan_state.equals(PlanState.Inactive.value, true)
            ) {
                currentPlanState = PlanState.Inactive
            } else {
                // Grace is counted from the plan start. A 28-day plan with 3 grace days ends 31
                // days after the start: if that is still after today the plan is InGrace and its
                // days are shown, otherwise it is Expired. A grace of 0 always gives Expired.
                val graceLeft =
                    TrainerRepository.getTrainer()?.trainer?.appConfig?.planGracePeriod ?: 0
                val planDuration = planResource.data()?.plan?.let { it.pageableDuration() } ?: 0
                // startDate is non-null here, because a null start already turned plan_state into
                // the Inactive value.
                startDate?.let {
                    val planEndDate = DateHelper.addDays(
                        it,
                        planDuration + graceLeft
                    )
                    if (graceLeft > 0 && planEndDate.time > DateHelper.getDate(
                            nowDate,
                            "yyyyMMdd"
                        ).time
                    ) {
                        currentPlanState = PlanState.InGrace
                        parsePlanData(planResource)
                    } else {
                        currentPlanState = PlanState.Expired
                    }
                }
            }
            // Runs on every successful load, whatever state results.
            viewModel.checkPlanStickyNotification(
                planResource.data()?.plan,
                subsPlan,
                currentPlanState
            )
            viewModel.checkForProgramSelector(true)
        } else {
            // On failure currentPlanState keeps its previous value, and the screen below is
            // redrawn for it.
            Toast.makeText(requireActivity(), "Error occurred", Toast.LENGTH_LONG).show()
        }

        AnalyticsUtils.logEvent(
            "screen_launched_home",
            hashMapOf("home_page_type" to currentPlanState.value)
        )

        AnalyticsUtils.logEvent(
            "screen_view",
            hashMapOf(
                Pair("screen_name", "home")
            )
        )

        updatePlanView(currentPlanState, planResource.data()?.plan)
    }

    private fun checkIfPlanActive(
        planState: String?,
        currentPlanExpiryDate: String?,
        nowDate: String,
        subsPlan: Boolean
    ): Boolean {
        // The elvis binds before >=, so a missing end date counts as 0 and fails the check. A null
        // plan state never matches Activated.
        return if (subsPlan) planState.equals(
            PlanState.Activated.value,
            true
        )
        else planState.equals(
            PlanState.Activated.value, true
        ) && (currentPlanExpiryDate?.toSafeLong() ?: 0L >= nowDate.toLong())
    }

    private fun parsePlanData(planResource: Resource<PlanDataResource?>) {

        // The adapter threshold is weekThresholdLimit plus one. With the default of 1, pages carry
        // data through the end of the week after the current one.
        val additionalDays =
            (TrainerRepository.getTrainer()?.trainer?.appConfig?.weekThresholdLimit ?: 1) + 1
        planResource.data()?.plan?.let { plan ->
            viewModel.getPlanReference()?.let {
                // The adapter is fed only when a plan reference and week ids exist, and without
                // notification, so the pager catches up on the next notifyDataSetChanged.
                plan.weeks?.let { weeks ->
                    homeViewPagerAdapter.setData(
                        plan.pageableDuration(),
                        weeks,
                        viewModel.getCurrentDayIndex(),
                        false,
                        additionalDays
                    )
                }
            }
        }

        if (planResource.data()?.plan?.startDate != null && PlanRepository.getPreferredPlanDuration() != null) {
            planStartDate =
                DateHelper.getDate(
                    planResource.data()?.plan?.startDate!!,
                    "yyyyMMdd"
                )

            planResource.data()?.plan?.let {
                // index is the pageable length in days, so the last valid day is index - 1.
                val index = it.pageableDuration()
                // Clamps to the last plan day. With 28 days and a current index of 30, calDay is
                // 27, giving week 27 / 7 + 1 = 4 and weekday 27 % 7 = 6.
                val calDay =
                    if (viewModel.getCurrentDayIndex() > index - 1) index - 1 else viewModel.getCurrentDayIndex()
                val view = requireView().findViewById<FitnessCalendarView>(R.id.calendar_view)
                view.setData(
                    (calDay / 7) + 1,
                    planStartDate!!,
                    index,
                    planResource.data()?.dotList,
                    childFragmentManager
                )
                onDateSelected(
                    calDay % 7,
                    getDateFromIndex(calDay)
                )
            }

        }
    }

    private fun updatePlanView(currentPlanState: PlanState, plan: Plan?) {
        // Live-session visibility is set before explore visibility in every state, because
        // setupExploreFavVisibility reads the live-session icons.
        when (currentPlanState) {
            PlanState.Activated -> {
                planAssigned()
                setupLiveSessionVisibility(true)
                setupExploreFavVisibility(true)
            }
            PlanState.InGrace -> {
                planAssigned()
                setupLiveSessionVisibility(false)
                setupExploreFavVisibility(true)
            }
            PlanState.Inactive -> {
                // With no current user, the Inactive state leaves the error layout's contents
                // unchanged.
                UserRepository.getCurrentUser()?.let { userWrap ->
                    if (!userWrap.isOnboardingComplete())
                        incompleteOnboarding(userWrap, plan)
                    else
                        planInactive(userWrap, plan)
                }
                setupLiveSessionVisibility(false)
                setupExploreFavVisibility(true)
            }
            PlanState.Expired -> {
                planCompleted()
                setupLiveSessionVisibility(false)
                setupExploreFavVisibility(true)
            }
            PlanState.ShouldPurchase -> {
                planNotAssigned()
                setupLiveSessionVisibility(false)
                setupExploreFavVisibility(true)
            }
            else -> {
            }
        }
    }

    /**
     * Fills the error layout for an Inactive plan whose onboarding is unfinished, and points its
     * button at onboarding.
     */
    private fun incompleteOnboarding(user: UserWrap?, plan: Plan?) {
        val view = requireView().findViewById<View>(R.id.layout_error)
        view.visibility = View.VISIBLE

        if (user != null) {
            // A subscription with a known duration type gets subscription wording; everything else
            // shows the user's plan length.
            if (user.user.currPurchase?.pack?.mode == PackPaymentMode.SUBSCRIPTION.value && plan != null && !plan.subs_duration_type.isNullOrEmpty()) {
                applySubPlanDurationType(user, plan)
            } else {
                applyPlanDurationType(user)
            }

            // Both dates are yyyyMMdd read as numbers, and a missing date counts as 0. A today
            // later than the stored start picks the Scheduled start label.
            val currentDate = DateHelper.parseDate(Date(), "yyyyMMdd")?.toLongOrNull() ?: 0L
            val dbDate = user.user.startDate?.toLongOrNull() ?: 0L
            val planStartString = if (currentDate > dbDate) {
                "Scheduled start"
            } else getString(R.string.planStarts)
            view.findViewById<AppCompatTextView>(R.id.tv_start_date).text =
                "$planStartString - ${DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", user.user.startDate)}"

        } else {
            // Without a user, the no-active-plan text is drawn at 80% size and the start date is
            // cleared.
            view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text =
                SpannableString(getString(R.string.noActivePlan)).apply {
                    setSpan(
                        RelativeSizeSpan(0.8f),
                        0,
                        length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }

            view.findViewById<AppCompatTextView>(R.id.tv_start_date).text = ""
        }

        view.findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(R.drawable.ic_incomplete_onboard)
        view.findViewById<AppCompatTextView>(R.id.tv_subtitle).visibility = View.VISIBLE
        view.findViewById<AppCompatTextView>(R.id.tv_title).text = activity?.keyToString(
            "completeOnboardingTitle",
            UiR.string.completeProfilePlaceholderTitle
        )
        view.findViewById<AppCompatTextView>(R.id.tv_subtitle).text = activity?.keyToString(
            "completeOnboardingSubtitle",
            UiR.string.completeProfilePlaceholderDescription
        )
        view.findViewById<AppCompatButton>(R.id.btn_retry).visibility = View.VISIBLE
        view.findViewById<AppCompatButton>(R.id.btn_retry).text = activity?.keyToString(
            "completeOnboarding",
            UiR.string.completeProfile
        )
        // Replaces the chat listener that setListeners put on btn_retry, so in this state the
        // button opens onboarding.
        view.findViewById<AppCompatButton>(R.id.btn_retry).setOnClickListener {
            openOnBoarding()
        }
    }

    /**
     * Builds the same header as incompleteOnboarding, then adds a start message and the error
     * image through the binders below.
     */
    private fun planInactive(user: UserWrap?, plan: Plan?) {
        val view = requireView().findViewById<View>(R.id.layout_error)
        view.visibility = View.VISIBLE

        if (user != null) {
            if (user.user.currPurchase?.pack?.mode == PackPaymentMode.SUBSCRIPTION.value
                && plan != null && !plan.subs_duration_type.isNullOrEmpty()
            ) {
                applySubPlanDurationType(user, plan)
            } else {
                applyPlanDurationType(user)
            }

            val currentDate = DateHelper.parseDate(Date(), "yyyyMMdd")?.toLongOrNull() ?: 0L
            val dbDate = user.user.startDate?.toLongOrNull() ?: 0L
            val planStartString = if (currentDate > dbDate) {
                "Scheduled start"
            } else getString(R.string.planStarts)
            view.findViewById<AppCompatTextView>(R.id.tv_start_date).text =
                "$planStartString - ${DateHelper.formatDate("yyyyMMdd", "dd MMM yyyy", user.user.startDate)}"

        } else {
            view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text =
                SpannableString(getString(R.string.noActivePlan)).apply {
                    setSpan(
                        RelativeSizeSpan(0.8f),
                        0,
                        length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }

            view.findViewById<AppCompatTextView>(R.id.tv_start_date).text = ""
        }

        // All three binders are built up front, and exactly two run in each case: one message and
        // the error image.
        val planInactiveErrorImage = PlanInactiveErrorImageBinder(view)
        val planInactiveNoStart = PlanNotAssignedMessageBinder(view, this, user, plan)
        val planInactiveDaysLeft = PlanStartsInDaysMessageBinder(view, this, user, plan)

        // A positive difference between the start date and today selects the days-left message.
        // Zero or a negative value, meaning the plan starts today or has already started, selects
        // the no-start message. The error image is applied in both cases.
        if (user?.user != null) {
            val days = DateHelper.getDaysDifference(
                user.user.startDate,
                DateHelper.getCurrentDate("yyyyMMdd"),
                "yyyyMMdd"
            )

            if (days > 0) {
                planInactiveDaysLeft.invoke(days)
            } else {
                planInactiveNoStart.invoke()
            }

            planInactiveErrorImage.invoke()
        } else {
            planInactiveNoStart.invoke()
            planInactiveErrorImage.invoke()
        }
    }

    /**
     * Builds the expired-plan screen: plan length and date range on top, then purchase or chat
     * actions chosen by the payments flag.
     */
    private fun planCompleted() {
        val view = requireView().findViewById<View>(R.id.layout_error)
        view.visibility = View.VISIBLE

        view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text =
            SpannableString(
                activity?.keyToString(
                    "planCompletedTitle",
                    R.string.completedPlan
                )
            )
                .apply {
                    setSpan(
                        RelativeSizeSpan(0.8f),
                        0,
                        length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }


        // Length and start come from the repository's active plan, not from the resource passed to
        // checkPlanData.
        val durationType = PlanRepository.getActivePlan()?.plan?.durationType
        val durValue = PlanRepository.getActivePlan()?.plan?.planDuration
        // Days map straight to the plural, while weeks divide by 7 and months by 30 using integer
        // division, so 84 days as WEEK gives 12 and 90 as MONTH gives 3. An unknown type joins the
        // number and type with no space, and a null length there leaves the text null.
        val durationText = when {
            durationType == DurationType.DAYS.value -> {
                view.resources.getQuantityString(
                    R.plurals.day_data_plurals,
                    durValue ?: 0,
                    (durValue ?: 0).toString()
                )
            }
            durationType == DurationType.WEEK.value -> {
                view.resources.getQuantityString(
                    R.plurals.week_data_plurals,
                    (durValue ?: 0) / 7,
                    ((durValue ?: 0) / 7).toString()
                )
            }
            durationType == DurationType.MONTH.value -> {
                view.resources.getQuantityString(
                    R.plurals.month_data_plurals,
                    (durValue ?: 0) / 30,
                    ((durValue ?: 0) / 30).toString()
                )
            }
            else -> {
                durValue?.let { it.toString() + durationType }
            }
        }

        // The line reads length, bullet, then date range, and stays null when durationText is
        // null.
        view.findViewById<AppCompatTextView>(R.id.tv_start_date).text = durationText?.let {
            val bullet = " ${getString(R.string.bullet)} "
            it + bullet + getDateRange(
                PlanRepository.getActivePlan()?.plan?.startDate,
                PlanRepository.getActivePlan()?.plan?.planDuration ?: 0
            )
        }
        view.findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
        view.findViewById<AppCompatTextView>(R.id.tv_subtitle).visibility = View.VISIBLE
        view.findViewById<AppCompatButton>(R.id.btn_retry).visibility = View.VISIBLE
        view.findViewById<AppCompatTextView>(R.id.tv_title).text =
            activity?.keyToString(
                "planCompletedErrorTitle",
                UiR.string.planCompletedErrorTitle
            )

        // When the trainer has its own logo, the splash logo is shown tinted grey; the other
        // branch clears any tint left from that case.
        if (TrainerRepository.getTrainer()?.overrideAppLogo() == true) {
            view.findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(UiR.drawable.ic_splash_logo)
            view.findViewById<AppCompatImageView>(R.id.iv_error).setColorFilter(
                ContextCompat.getColor(view.context, UiR.color.fd_dark_grey),
                PorterDuff.Mode.SRC_IN
            )
        } else {
            view.findViewById<AppCompatImageView>(R.id.iv_error).setImageResource(R.drawable.ic_no_progress)
            view.findViewById<AppCompatImageView>(R.id.iv_error).clearColorFilter()
        }

        // With Android payments enabled the button checks for purchasable packs; otherwise it
        // opens chat.
        if (TrainerRepository.getTrainer()?.trainer?.payment_enabled_android_v2 == true) {
            view.findViewById<AppCompatTextView>(R.id.tv_subtitle).text =
                activity?.keyToString(
                    "planCompletedSubtitle",
                    R.string.sub_title_home_plan_complete_purchase
                )
            view.findViewById<AppCompatButton>(R.id.btn_retry).text =
                activity?.keyToString(
                    "explorePlans",
                    R.string.explorePlansTitle
                )
            view.findViewById<AppCompatButton>(R.id.btn_retry).setOnClickListener {
                AnalyticsUtils.logEvent(
                    "screen_launched_explore_plans",
                    hashMapOf("source" to "app")
                )
                // The flag must be set before checkActivePacks, so its observer acts on the first
                // result.
                listenPackChanges = true
                checkActivePacks()
            }
        } else {
            view.findViewById<AppCompatTextView>(R.id.tv_subtitle).text =
                activity?.keyToString(
                    "planCompletedSubtitleNoPacks",
                    UiR.string.planCompletedSubtitleNoPacks
                )
            view.findViewById<AppCompatButton>(R.id.btn_retry).text =
                activity?.keyToString("getInTouch", UiR.string.getInTouch)
            view.findViewById<AppCompatButton>(R.id.btn_retry).setOnClickListener {
                openChatUpdatedFragment()
            }
        }
    }

    private fun planAssigned() {
        val view = requireView().findViewById<View>(R.id.layout_error)
        view.visibility = View.GONE
    }

    private fun planNotAssigned() {
        val view = requireView().findViewById<View>(R.id.layout_error)
        view.visibility = View.VISIBLE

        // Same layout as the completed screen, but with no-active-plan wording, an empty date
        // line, and purchase or chat actions chosen by the payments flag.
        view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text =
            SpannableString(getString(R.string.noActivePlan))
                .apply {
                    setSpan(
                        RelativeSizeSpan(0.8f),
                        0,
                        length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
        view.findViewById<AppCompatTextView>(R.id.tv_start_date).text = ""

        view.findViewById<AppCompatTextView>(R.id.tv_subtitle).visibility = View.VISIBLE
        view.findViewById<AppCompatButton>(R.id.btn_retry).visibility = View.VISIBLE

        if (TrainerRepository.getTrainer()?.trainer?.payment_enabled_android_v2 == true) {
            view.findViewById<AppCompatTextView>(R.id.tv_title).text =
                activity?.keyToString(
                    "purchasePlanToGetStarted",
                    R.string.title_home_no_plan_purchase_purchase
                )
            view.findViewById<AppCompatTextView>(R.id.tv_subtitle).text =
                activity?.keyToString(
                    "purchasePlanToGetStartedSubtitle",
                    UiR.string.purchasePlanToGetStartedSubtitle
                )
            view.findViewById<AppCompatButton>(R.id.btn_retry).text =
                activity?.keyToString(
                    "explorePlans",
                    R.string.explorePlansTitle
                )
            view.findViewById<AppCompatButton>(R.id.btn_retry).setOnClickListener {
                AnalyticsUtils.logEvent(
                    "screen_launched_explore_plans",
                    hashMapOf("source" to "app")
                )
                listenPackChanges = true
                checkActivePacks()
            }
        } else {
            view.findViewById<AppCompatTextView>(R.id.tv_title).text =
                activity?.keyToString(
                    "purchasePlanToGetStartedNoPacks",
                    R.string.noActivePlan
                )
            view.findViewById<AppCompatTextView>(R.id.tv_subtitle).text =
                activity?.keyToString(
                    "purchasePlanToGetStartedSubtitleNoPacks",
                    UiR.string.planCompletedSubtitleNoPacks
                )
            view.findViewById<AppCompatButton>(R.id.btn_retry).text =
                activity?.keyToString("getInTouch", UiR.string.getInTouch)
            view.findViewById<AppCompatButton>(R.id.btn_retry).setOnClickListener {
                openChatUpdatedFragment()
            }
        }
    }

    private fun applySubPlanDurationType(
        user: UserWrap,
        plan: Plan
    ) {
        val view = requireView().findViewById<View>(R.id.layout_error)

        val subscription = getString(R.string.subscription)
        val weeklyText = getString(R.string.weekly).capitalize()
        val monthlyText = getString(R.string.monthly).capitalize()
        val quarterlyText = getString(UiR.string.quarterly).capitalize()
        val yearlyText = getString(R.string.yearly).capitalize()

        // Each known subscription type gets a label such as 6, the weekly text and the
        // subscription word; an unknown type falls back to the plain plan length.
        when (plan.subs_duration_type) {
            SubscriptionDurationType.WEEK.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text = "$weeklyText $subscription"
            }
            SubscriptionDurationType.WEEK_6.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text = "6 $weeklyText $subscription"
            }
            SubscriptionDurationType.MONTH.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text = "$monthlyText $subscription"
            }
            SubscriptionDurationType.MONTH_2.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text = "2 $monthlyText $subscription"
            }
            SubscriptionDurationType.MONTH_6.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text = "6 $monthlyText $subscription"
            }
            SubscriptionDurationType.QUARTER.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text = "$quarterlyText $subscription"
            }
            SubscriptionDurationType.YEAR.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text = "$yearlyText $subscription"
            }
            else -> {
                applyPlanDurationType(user)
            }
        }

    }

    private fun applyPlanDurationType(user: UserWrap) {
        val view = requireView().findViewById<View>(R.id.layout_error)

        // getDurationToShow is in days. So 20 days as WEEK shows 20 / 7 = 2, 45 days as MONTH
        // shows 1, and an unknown type prints the days followed by the raw type.
        when (user.user.durationType) {
            DurationType.DAYS.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text =
                    view.resources.getQuantityString(
                        R.plurals.day_data_plurals,
                        viewModel.getDurationToShow(), viewModel.getDurationToShow().toString()
                    )
            }
            DurationType.WEEK.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text =
                    view.resources.getQuantityString(
                        R.plurals.week_data_plurals,
                        viewModel.getDurationToShow() / 7, (viewModel.getDurationToShow() / 7).toString()
                    )
            }
            DurationType.MONTH.value -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text =
                    view.resources.getQuantityString(
                        R.plurals.month_data_plurals,
                        viewModel.getDurationToShow() / 30, (viewModel.getDurationToShow() / 30).toString()
                    )
            }
            else -> {
                view.findViewById<AppCompatTextView>(R.id.tv_plan_duration).text =
                    viewModel.getDurationToShow().toString() + " " + user.user.durationType
            }
        }
    }

    private fun checkUpcomingBooking() {
        // Each call adds another observer, and all of them check listenBookingChanges. The first
        // one to see a Success or Failure opens the screen and clears the flag, so the rest do
        // nothing.
        viewModel.getUpcomingLiveSessionBooking().observe(viewLifecycleOwner, Observer { dataState ->
            if (listenBookingChanges) {
                when (dataState) {
                    is DataState.Success -> {
                        listenBookingChanges = false
                        // data is the upcoming-booking flag; on failure the screen opens with the
                        // default false.
                        openLiveSession(dataState.data)
                    }
                    is DataState.Failure -> {
                        listenBookingChanges = false
                        openLiveSession()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun openLiveSession(hasUpcomingBooking: Boolean = false) {
        val intent = Intent(requireActivity(), LiveSessionActivity::class.java)
        intent.putExtra("booking_available", hasUpcomingBooking)
        startActivity(intent)
    }

    private fun checkActivePacks() {

        // getPackLiveData is called before the observer is attached. A Success with true opens
        // plan purchase, while false or a failure opens chat.
        viewModel.getPackLiveData()
        viewModel.packLiveData.observe(viewLifecycleOwner, Observer { dataState ->
            if (listenPackChanges) {
                when (dataState) {
                    is DataState.Success -> {
                        listenPackChanges = false
                        if (dataState.data)
                            openPackActivity()
                        else
                            openChatUpdatedFragment()
                    }
                    is DataState.Failure -> {
                        listenPackChanges = false
                        openChatUpdatedFragment()
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Negative indices clamp to day 0, and index 9 gives the start date plus nine days as
     * yyyyMMdd. The result is an empty string when no date comes back.
     */
    private fun getDateFromIndex(currentDayIndex: Int): String {
        return DateHelper.parseDate(
            planStartDate?.addDays(
                if (currentDayIndex < 0) 0 else currentDayIndex
            ),
            "yyyyMMdd"
        ) ?: ""
    }

    private fun setListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.ivCalendar).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivExploreFav).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivLiveSession).setOnClickListener(this)
        requireView().findViewById<FitnessCalendarView>(R.id.calendar_view).setCalendarEventListener(this)
        // This default retry listener opens chat; the plan-state screens replace it with their
        // own.
        requireView().findViewById<View>(R.id.layout_error)
            .findViewById<AppCompatButton>(R.id.btn_retry).setOnClickListener(this)
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Swipes and every change of current item, including movePageToDate and the Today
            // button, pass through here and keep the view model's day index and the calendar on
            // the visible page.
            override fun onPageSelected(position: Int) {
                viewModel.setCurrentDayIndex(position)
                requireView().findViewById<FitnessCalendarView>(R.id.calendar_view).onPageChanged(position)
            }
        })
    }

    private fun setViewPager() {
        // Keeps one page alive on each side, while the adapter resumes only the current one. The
        // child FragmentManager makes each day page a child of this fragment, and HomeFragment
        // relies on that for its tracker dialog.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 1
        homeViewPagerAdapter = HomeViewPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = homeViewPagerAdapter
    }

    private fun setupLiveSessionVisibility(saveShown: Boolean) {
        val liveSession = requireView().findViewById<AppCompatImageView>(R.id.ivLiveSession)
        // The header and the error layout each have a live-session icon, and both are always set
        // to the same state.
        val errorLiveSession = requireView().findViewById<View>(R.id.layout_error)
            .findViewById<AppCompatImageView>(R.id.ivLiveSession)
        if (saveShown) {
            // The icons show when the trainer has video calling and the user's plan includes
            // calls, or when there are bookings. saveShown false hides both regardless.
            if ((TrainerRepository.getTrainer()?.trainer?.features?.video_calling == true &&
                        UserRepository.getCurrentUser() != null &&
                        UserRepository.getCurrentUser()?.user != null &&
                        UserRepository.getCurrentUser()?.user?.vid_call != null &&
                        UserRepository.getCurrentUser()?.user?.vid_call!!.includes_calls) ||
                viewModel.bookingCount > 0
            ) {
                liveSession.visibility = View.VISIBLE
                errorLiveSession.visibility = View.VISIBLE
            } else {
                liveSession.visibility = View.GONE
                errorLiveSession.visibility = View.GONE
            }
        } else {
            liveSession.visibility = View.GONE
            errorLiveSession.visibility = View.GONE
        }

    }

    private fun setupExploreFavVisibility(show: Boolean) {
        val exploreFav = requireView().findViewById<AppCompatImageView>(R.id.ivExploreFav)
        // Explore is never shown while either live-session icon is visible; otherwise it needs
        // explore to be enabled and unlocked for the user.
        if (requireView().findViewById<View>(R.id.layout_error)
                .findViewById<AppCompatImageView>(R.id.ivLiveSession).visibility == View.VISIBLE ||
            requireView().findViewById<AppCompatImageView>(R.id.ivLiveSession).visibility == View.VISIBLE
        ) {
            Visibility(false, exploreFav)
        } else if (show) {
            // Nothing changes while no user is loaded
            if (UserRepository.getCurrentUser() != null) {
                if (UserRepository.getCurrentUser()?.isExploreEnabled() == true && UserRepository.getCurrentUser()?.isExploreLocked() == false) {
                    Visibility(true, exploreFav)
                } else Visibility(false, exploreFav)
            }
        } else Visibility(false, exploreFav)
    }

    override fun onClick(v: View?) {
        // The calendar icon toggles the calendar's visibility. The live-session icon sets its
        // listen flag before observing, so the first booking result is acted on.
        when (v?.id) {
            AppR.id.ivExploreFav -> openExploreFav()
            AppR.id.ivCalendar -> {
                val calendarView = requireView().findViewById<FitnessCalendarView>(R.id.calendar_view)
                if (calendarView.visibility == View.VISIBLE) {
                    calendarView.visibility = View.GONE
                } else {
                    calendarView.visibility = View.VISIBLE
                }
            }
            AppR.id.btn_retry -> {
                openChatUpdatedFragment()
            }
            AppR.id.ivLiveSession -> {
                listenBookingChanges = true
                checkUpcomingBooking()
            }
        }
    }

    private fun openExploreFav() {
        val intent = Intent(requireContext(), ExploreFavoriteActivity::class.java)
        startActivity(intent)
    }

    private fun openPackActivity() {
        startActivity(Intent(requireActivity(), PlanPurchaseActivity::class.java))
    }

    /**
     * Logs the click, then navigates through HomeActivity's deep-link handling; the cast needs
     * HomeActivity as the host.
     */
    internal fun openChatUpdatedFragment() {
        AnalyticsUtils.logEvent(
            "click_chat_button"
        )
        (activity as HomeActivity).navigateToDeepLink("fitbud://home/chat")
    }

    private fun openOnBoarding() {
        val onBoardingIntent = Intent(activity, OnBoardingActivity::class.java)
        // The result returns through onActivityResult, which re-runs checkPlanData.
        startActivityForResult(onBoardingIntent, RC_ON_BOARDING)
    }

    override fun onStart() {
        super.onStart()
        (activity as HomeActivity).showBottomNavigation()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_home_pager

    override fun onBookingCountUpdated(bookingCount: Int?) {
        // The elvis binds before >, so a null count is treated as 0. The icon is allowed with any
        // bookings or with an Activated active plan.
        val visibilityRequired =
            bookingCount ?: 0 > 0 || PlanRepository.getActivePlan()?.plan?.planState == PlanState.Activated.value
        setupLiveSessionVisibility(visibilityRequired)
        setupExploreFavVisibility(true)

        val scheduleSessions = requireView().findViewById<AppCompatTextView>(R.id.tvScheduleSessions)
        val errorScheduleSessions = requireView().findViewById<View>(R.id.layout_error)
            .findViewById<AppCompatTextView>(R.id.tvScheduleSessions)
        // Both badges show only for a positive count, and their text is set even when hidden.
        scheduleSessions.isVisible = bookingCount ?: 0 > 0
        errorScheduleSessions.isVisible = bookingCount ?: 0 > 0
        scheduleSessions.text = bookingCount.toString()
        errorScheduleSessions.text = bookingCount.toString()
    }

    override fun updateChatIconVisibility(chaticonVisibility: Boolean) {}

    override fun updateTotalMessages(unreadCount: Long) {}

    override fun getPlanData() {

    }

    override fun onDateSelected(index: Int, date: String) {
        // Today is offered only outside grace, when another date is selected and today has reached
        // the plan start. planStartDate must already be set.
        requireView().findViewById<AppCompatTextView>(R.id.tvToday).toggleVisibility(
            currentPlanState != PlanState.InGrace
                    && DateHelper.getCurrentDate(
                "yyyyMMdd"
            ) != date
                    && Date().time >= (planStartDate!!.time)
        )

        val dateView = requireView().findViewById<AppCompatTextView>(R.id.tv_date)
        val weekView = requireView().findViewById<AppCompatTextView>(R.id.tv_week)
        // Compared before the tag is overwritten, so dateChanged is true only when a different
        // date is selected.
        val dateChanged = dateView.tag != date
        dateView.tag = date

        // With week tags, the header shows the date and the week and day text. Without them, it
        // shows the date and either Today or the weekday name.
        if (hasWeekTags(
                DateHelper.parse(
                    "yyyyMMdd",
                    date
                )
            )
        ) {
            if (DateHelper.getCurrentDate("yyyyMMdd") == date) {
                val day =
                    DateHelper.formatDate("yyyyMMdd", "dd MMM", date)
                weekView.text =
                    "${getString(R.string.today).capitalize(Locale.getDefault())}, $day"
            } else {
                weekView.text =
                    DateHelper.formatDate(
                        "yyyyMMdd",
                        "EEE, dd MMM",
                        date
                    )
            }
            var masterName = getWeekText(date)
            // Master names are appended only when the user's calendar config asks for them and
            // uses master week tags.
            if (UserRepository.getCurrentUser()?.getCalConfig()?.masterName == true &&
                UserRepository.getCurrentUser()?.getCalConfig()?.weekTag == WeekTag.MASTER.value
            ) {
                PlanRepository.getActivePlan()?.run {
                    val catalogId =
                        this.getMasterInfoForDate(
                            DateHelper.parse(
                                "yyyyMMdd",
                                date
                            )
                        )?.id
                    if (catalogId != null) {
                        // isFetchingCatalog is cleared only when the selection has moved to a new
                        // date.
                        if (dateChanged) {
                            viewModel.isFetchingCatalog = false
                        }
                        // A cached name is appended after a bullet. Otherwise a fetch for the
                        // catalog id starts and the plain week text is shown.
                        val name = viewModel.getMasterNameMap()[catalogId]
                        if (name != null) {
                            masterName = "${getWeekText(date)} ${getString(R.string.bullet)} $name"
                        } else {
                            viewModel.fetchCatalogById(catalogId)
                        }
                    }
                }
            }

            dateView.text = masterName
        } else {
            weekView.text =
                DateHelper.formatDate(
                    "yyyyMMdd",
                    "dd MMM",
                    date
                )
            dateView.text =
                if (DateHelper.getCurrentDate("yyyyMMdd") == date) {
                    getString(R.string.today).capitalize(Locale.getDefault())
                } else
                    DateHelper.formatDate(
                        "yyyyMMdd",
                        "EEEE",
                        date
                    )
        }

        // Runs last, so the pager follows the header. When the page actually changes,
        // onPageSelected updates the day index and the calendar.
        movePageToDate(date)
    }

    /**
     * Formats the week and day of a date within the active plan, and returns an empty string when
     * there is no active plan.
     */
    private fun getWeekText(date: String): String {
        PlanRepository.getActivePlan().let {
            if (it != null) {
                // The day index comes from master info when present, otherwise from the days
                // between the date and the plan start.
                val day =
                    it.getMasterInfoForDate(
                        DateHelper.parse(
                            "yyyyMMdd",
                            date
                        )
                    )?.dayIndex ?: DateHelper.getDaysDifference(
                        date,
                        it.plan.startDate,
                        "yyyyMMdd"
                    )
                // Day 10 gives week 10 / 7 + 1 = 2, and day 10 - 7 + 1 = 4 within that week.
                val week = (day / 7) + 1
                return "${getString(R.string.weekTitle)} $week ${getString(R.string.bullet)} ${getString(
                    R.string.dayTitle
                )} ${day - ((week - 1) * 7) + 1}"
            }
        }
        return ""
    }

    private fun hasWeekTags(date: Date): Boolean {
        // Without a calendar config LEGACY applies, which always has tags. MASTER needs master
        // info for the date and the date to be assigned.
        val tagEnabled =
            UserRepository.getCurrentUser()?.getCalConfig()?.weekTag
                ?: WeekTag.LEGACY.value
        return when (tagEnabled) {
            WeekTag.NONE.value -> {
                false
            }
            WeekTag.LEGACY.value -> {
                true
            }
            WeekTag.MASTER.value -> {
                PlanRepository.getActivePlan()?.getMasterInfoForDate(date) != null && PlanRepository.getActivePlan()?.isDateUntilAssigned(
                    date
                ) == true
            }
            else -> false
        }
    }

    private fun movePageToDate(date: String) {
        val pager = requireView().findViewById<ViewPager>(R.id.viewpager)
        // Skips the jump when the pager is already on that page; false switches pages without
        // smooth scrolling.
        if (pager.currentItem != getIndexFromDate(date)) {
            pager.setCurrentItem(getIndexFromDate(date), false)
        }
    }

    private fun getIndexFromDate(date: String): Int {
        // The page index is the display-day difference between the date and the plan start.
        val index =
            CheckInUtils.getDisplayDaysDifference(date, DateHelper.parseDate(planStartDate, "yyyyMMdd"), "yyyyMMdd")
        return index
    }

    /**
     * The range includes both ends, so a 28-day plan runs from the start to the start plus 27
     * days. A null start returns the no-active-plan text.
     */
    private fun getDateRange(date: String?, duration: Int): String {
        date ?: return getString(R.string.noActivePlan)

        val calendar = Calendar.getInstance()
        calendar.time = DateHelper.getDate(
            date,
            "yyyyMMdd"
        )
        val start = DateHelper.parseDate(calendar.time, "dd MMM")
        calendar.add(Calendar.DAY_OF_MONTH, duration - 1)
        return "$start - ${DateHelper.parseDate(calendar.time, "dd MMM yyyy")}"
    }

    private fun showForceUpdateDialog() {
        // Not cancellable, so the button is the only way out; it finishes the host activity and
        // then opens the store page.
        DialogPopup.setTitle(getString(UiR.string.force_update_title))
            .setMessage(getString(UiR.string.force_update_message))
            .setPositiveButtonText(getString(UiR.string.force_update_btn_name)) {
                activity?.finish()
                openPlayStore()
            }
            .isCancellable(false)
            .show(childFragmentManager)
    }

    private fun openPlayStore() {
        val uri =
            Uri.parse("market://details?id=" + "com.example.fitnessapp")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        // Tries the store app first and falls back to the web page when no activity handles the
        // market link.
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "http://play.google.com/store/apps/details?id=" + "com.example.fitnessapp"
                    )
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-evaluates with the plan value currently held; a null value takes the user-only branch
        // in checkPlanData.
        if (requestCode == RC_ON_BOARDING) {
            checkPlanData(viewModel.getPlanLiveData().value)
        }
    }

    override fun onWeekChanged(weekNumber: Int) {}
}
