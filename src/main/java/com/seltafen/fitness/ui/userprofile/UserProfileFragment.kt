/*
 * Drives the user profile screen: a header showing name, email, photo or initials and the current
 * plan, above a list of cells whose taps open the matching screen, dialog or external app.
 * viewInitialization builds an empty adapter and ties logout and Fitbit results from the view
 * model to observers; onGetProfileListResponse then fills the header from the view model and swaps
 * in the list. Account actions such as Google Fit or Fitbit disconnect and logout confirm through
 * DialogPopup and report back through LiveData or the event bus. From onStart until onDestroy the
 * fragment listens on FitnessEventBus and asks the view model to rebuild the screen whenever a
 * FitnessEvent arrives, including the one it posts itself after a Google Fit disconnect.
 */
package com.seltafen.fitness.ui.userprofile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.account.FeedbackChannelsDialog
import com.seltafen.fitness.explore.ExploreActivity
import com.seltafen.fitness.modules.profile.enums.ProfileSection
import com.seltafen.fitness.modules.profile.utils.DurationType
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractUserProfileFragment
import com.seltafen.fitness.modules.profile.viewmodel.UserProfileViewModel.UserProfileHeaderDetails
import com.seltafen.fitness.profile.TrainerProfileFragment
import com.seltafen.fitness.support.common.BaseEventClass
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.loadCircularImage
import com.seltafen.fitness.support.glide.LocalStorageFile
import com.seltafen.fitness.support.utils.initials
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.FitbitResultActivity
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.data.FitnessEvent
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.SplashActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.userprofile.aboutTrainer.AboutTrainerFragment
import com.seltafen.fitness.ui.userprofile.adapter.UserProfileAdapter
import com.seltafen.fitness.ui.userprofile.changePassword.ChangePasswordFragment
import com.seltafen.fitness.ui.userprofile.connectedapp.ConnectedAppFragment
import com.seltafen.fitness.ui.userprofile.orderhistory.OrderHistoryFragment
import com.seltafen.fitness.ui.userprofile.profileQuestionnaire.ProfileQuestionnaireFragment
import com.seltafen.fitness.ui.userprofile.trackmeasurements.MeasurementTargetFragment
import com.seltafen.fitness.ui.userprofile.unitsystem.UnitSystemFragment
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreTabType
import com.seltafen.repository.data.FeedbackChannel
import com.seltafen.repository.data.PackPaymentMode
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.data.SubscriptionDurationType
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.util.AnalyticsUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the adapter's click listener, so every row tap lands in setOnCellClick with the row's
 * section number.
 */
class UserProfileFragment : AbstractUserProfileFragment(),
    UserProfileAdapter.OnCellClickListener, FragmentNavigation {


    /**
     * Created in viewInitialization; onGetProfileListResponse writes to it, so that response must
     * not arrive before the view is initialised or the lateinit access throws.
     */
    private lateinit var rvAdapter: UserProfileAdapter
    /**
     * Raised by the explore-plans and change-password branches; nothing in this class lowers it
     * again.
     */
    private var listenPackChanges = false
    override fun getLayoutRes(): Int {
        return R.layout.fragment_user_profile
    }

    override fun statusBarColor(): Int {
        return com.seltafen.fitness.ui.R.color.black_profile_header
    }

    /**
     * Matches the tapped section against ProfileSection ordinals, so the adapter must send an
     * ordinal, not a position; a number matching no ordinal does nothing. Screen branches replace
     * the content of fl_content with the same three flags, using the host as a BaseActivity, so
     * the cast throws if the fragment is detached or hosted elsewhere.
     */
    override fun setOnCellClick(section: Int) {
        if (section == ProfileSection.MEASUREMENTS.ordinal) {
            AnalyticsUtils.logEvent("me_click_measurement_targets")
            addFragments(
                activity as BaseActivity<*>,
                MeasurementTargetFragment.getInstance(),
                R.id.fl_content,
                true,
                replaceFragment = true,
                animation = true
            )
        } else if (section == ProfileSection.SETTINGS.ordinal) {
            AnalyticsUtils.logEvent("me_click_unit_system")
            addFragments(
                activity as BaseActivity<*>,
                UnitSystemFragment(),
                R.id.fl_content,
                true,
                replaceFragment = true,
                animation = true
            )
        } else if (section == ProfileSection.MY_PROFILE.ordinal) {
            AnalyticsUtils.logEvent("me_click_my_profile")
            addFragments(
                activity as BaseActivity<*>,
                ProfileQuestionnaireFragment.getInstance(),
                R.id.fl_content,
                true,
                replaceFragment = true,
                animation = true
            )
        } else if (section == ProfileSection.TRAINER_PROFILE.ordinal) {
            (activity as HomeActivity?)!!.hideBottomNavigation()
            AnalyticsUtils.logEvent("me_click_about_trainer")
            // Navigation happens only when a trainer is cached; with none, the tap ends after the
            // analytics event.
            if (TrainerRepository.getTrainer() != null) {
                addFragments(
                    activity as BaseActivity<*>,
                    TrainerProfileFragment(),
                    R.id.fl_content,
                    true,
                    replaceFragment = true,
                    animation = true
                )
            }
        } else if (section == ProfileSection.ASSIGN_TRAINER_PROFILE.ordinal) {
            // Unlike most branches, this one logs no analytics event before navigating.
            addFragments(
                activity as BaseActivity<*>,
                AboutTrainerFragment.getInstance(true),
                R.id.fl_content,
                true,
                replaceFragment = true,
                animation = true
            )
        } else if (section == ProfileSection.RATE_APP.ordinal) {
            AnalyticsUtils.logEvent("me_click_rate_app")
            // Rating the app leaves this app entirely; see openPlayStore for the fallback when no
            // store app is installed.
            openPlayStore()
        } else if (section == ProfileSection.GOOGLE_FIT.ordinal) {
            // connect
            checkGoogleFitStatus()
        } else if (section == ProfileSection.FITBIT.ordinal) {
            // Acts as a toggle: connects when Fitbit is not authorised and offers to disconnect
            // when it is.
            checkFitBitStatus()
        } else if (section == ProfileSection.CONNECTED_APPS.ordinal) {
            (activity as HomeActivity?)!!.hideBottomNavigation()
            addFragments(
                activity as BaseActivity<*>,
                ConnectedAppFragment.getInstance(),
                R.id.fl_content,
                true,
                replaceFragment = true,
                animation = true
            )
        } else if (section == ProfileSection.ORDER_HISTORY.ordinal) {
            addFragments(
                activity as BaseActivity<*>,
                OrderHistoryFragment.getInstance(),
                R.id.fl_content,
                true,
                replaceFragment = true,
                animation = true
            )
        } else if (section == ProfileSection.SHARE.ordinal) {
            AnalyticsUtils.logEvent("me_click_share_app")
            // Sharing needs a cached trainer; without one the tap does nothing beyond the
            // analytics event.
            val trainer: TrainerWrap? = TrainerRepository.getTrainer()
            if (trainer != null) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                val shareText: String? = trainer.trainer.app?.shareText
                val dynamicLink: String? =
                    shareText?.replaceFirst("%link%", trainer.trainer.app?.redir ?: "")
                intent.putExtra(Intent.EXTRA_TEXT, dynamicLink)
                intent.type = "text/plain"
                // A null chooser title leaves the title to the system chooser.
                startActivity(Intent.createChooser(intent, null))
            }
        } else if (section == ProfileSection.FEEDBACK.ordinal) {
            val trainer = TrainerRepository.getTrainer()

            // Runs only when every link from trainer to channels is non-null; the channels are
            // copied into a new ArrayList, and a null dialog from instance means nothing is shown.
            trainer?.trainer?.features?.feedBack?.channels?.let { data ->
                val arrayList = arrayListOf<FeedbackChannel>()
                arrayList.addAll(data)
                val dialog = FeedbackChannelsDialog.instance(arrayList)

                dialog?.show(parentFragmentManager, FeedbackChannelsDialog::class.java.simpleName)
            }

        } else if (section == ProfileSection.EXPLORE_RESOURCE.ordinal) {

            // The explore_type extra carries the RESOURCES value, which tells ExploreActivity
            // which tab to show.
            startActivity(Intent(requireContext(), ExploreActivity::class.java).also {
                it.putExtra("explore_type", ExploreTabType.RESOURCES.value)
            })
        } else if (section == ProfileSection.LOGOUT.ordinal) {
            AnalyticsUtils.logEvent("me_click_logout")
            showLogoutPopup()
        } else if (section == ProfileSection.EXPLORE_PLANS.ordinal) {
            AnalyticsUtils.logEvent("explore_plans")
            AnalyticsUtils.logEvent("screen_launched_explore_plans", hashMapOf("source" to "app"))
            // Both events are logged before the purchase screen opens, and the flag is raised
            // first.
            listenPackChanges = true
            checkActivePacks()
        } else if (section == ProfileSection.MANAGE_SUBSCRIPTION.ordinal) {
            (activity as? HomeActivity)?.apply {
                // Only a HomeActivity host can follow the manage-subscription deep link; any other
                // host ignores the tap.
                DeepLinkNavigator.navigateToDeepLinkDestination(
                    DeepLinkNavigator.getDeepLinkFor("manage-subscription"),
                    this
                )
            }
        } else if (section == ProfileSection.CHANGE_PASSWORD.ordinal) {
            // The flag is raised here too, then bottom navigation is hidden through a non-null
            // HomeActivity cast before the password screen is added.
            listenPackChanges = true
            (activity as HomeActivity?)!!.hideBottomNavigation()
            addFragments(
                activity as BaseActivity<*>,
                ChangePasswordFragment.instance(),
                R.id.fl_content,
                true,
                replaceFragment = true,
                animation = true
            )
        }
    }

    /**
     * When authorised, a "yes" calls viewModel.disconnectFitBit, whose result comes back through
     * fitBitDisconnected to fitBitObserver. Otherwise FitbitResultActivity starts before the
     * browser sign-in, so it sits under the browser and covers this screen, which is why the
     * subscription in onDestroy outlives onStop.
     */
    private fun checkFitBitStatus() {
        if (FitBitApiManager.isAuthorized()) {
            DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.alert))
                .setMessage(
                    getString(
                        com.seltafen.fitness.ui.R.string.disconnectDesc,
                        getString(com.seltafen.fitness.ui.R.string.fitbit)
                    )
                )
                .setPositiveButtonText(getString(com.seltafen.fitness.ui.R.string.yes)) { viewModel.disconnectFitBit() }
                .setNegativeButtonText(getString(com.seltafen.fitness.ui.R.string.no)).show(childFragmentManager)
        } else {
            startActivity(Intent(requireActivity(), FitbitResultActivity::class.java))
            FitBitApiManager.startAuthorizationFlowInBrowser(requireActivity())
        }
    }

    /**
     * A true result shows the disconnected message; false shows the failure message. Both use the
     * same one-button dialog.
     */
    private val fitBitObserver = EventObserver<Boolean> {
        if (it) {
            showOkayConfirmationDialog(getString(R.string.fit_bit_disconnected))
        } else
            showOkayConfirmationDialog(getString(R.string.fit_bit_failed_disconnect))
    }

    /**
     * The only button is the negative one labelled okay, so the dialog just closes.
     */
    private fun showOkayConfirmationDialog(message: String) {
        DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.alert)).setMessage(message)
            .setNegativeButtonText(
                getString(com.seltafen.fitness.ui.R.string.okay)
            ).show(childFragmentManager)
    }

    /**
     * A false status means not connected, so setup starts with GOOGLE_FIT_SETUP_REQUEST_CODE; a
     * true status asks before disconnecting.
     */
    private fun checkGoogleFitStatus() {
        if (!GoogleFitApi.checkGoogleFitStatus(requireActivity())) {
            GoogleFitApi.initializedGoogleFit(requireActivity(), GoogleFitApi.GOOGLE_FIT_SETUP_REQUEST_CODE)
        } else {
            DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.alert))
                .setMessage(
                    getString(
                        com.seltafen.fitness.ui.R.string.disconnectDesc,
                        getString(com.seltafen.fitness.ui.R.string.googleFit)
                    )
                )
                .setPositiveButtonText(getString(com.seltafen.fitness.ui.R.string.yes)) { disconnectGoogleFit() }
                .setNegativeButtonText(getString(com.seltafen.fitness.ui.R.string.no)).show(childFragmentManager)
        }
    }

    /** Disconnect Google Fit. */
    private fun disconnectGoogleFit() {
        // The listener runs once the disconnect task finishes. On success the posted FitnessEvent
        // comes back to receiveFitnessEvent in this fragment, which reruns viewModel.setupView so
        // the list shows the new state; failure only shows a dialog.
        GoogleFitApi.disconnectGoogleFit(requireActivity())
            .addOnCompleteListener {

                if (it.isSuccessful) {
                    DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.alert))
                        .setMessage(getString(com.seltafen.fitness.ui.R.string.google_fit_disconnected))
                        .setNegativeButtonText(getString(com.seltafen.fitness.ui.R.string.okay)).show(childFragmentManager)

                    FitnessEventBus.postEvent(FitnessEvent(FitnessTracker.GOOGLE_FIT))
                } else
                    DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.alert))
                        .setMessage(getString(com.seltafen.fitness.ui.R.string.google_fit_failed_disconnect))
                        .setNegativeButtonText(getString(com.seltafen.fitness.ui.R.string.okay)).show(childFragmentManager)
            }
    }

    /**
     * The Resource value is never read, so any emission, success or error alike, restarts at
     * SplashActivity with CLEAR_TOP and finishes the host activity.
     */
    private val logoutObserver = Observer<Resource<Boolean>> {
        val intent = Intent(requireActivity(), SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        requireActivity().finish()
    }

    private fun openPackActivity() {
        val intent = Intent(requireActivity(), PlanPurchaseActivity::class.java)
        startActivity(intent)
    }

    private fun openPlayStore() {
        // Tries the store app's market scheme first; the flags keep the store out of history and
        // open it as a separate document task, so going back returns here.
        val uri = Uri.parse("market://details?id=com.example.fitnessapp")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.fitnessapp")
                )
            )
        }
    }

    /**
     * Only opens the plan purchase screen; no pack state is checked first.
     */
    private fun checkActivePacks() {
        openPackActivity()
    }

    private fun openChatUpdatedFragment() {
        AnalyticsUtils.logEvent("click_chat_button")
        (activity as HomeActivity?)!!.setBottomNavigationItem(R.id.launcher_chat)
    }

    /**
     * Logout runs only from the positive button; cancel closes the dialog with no further effect.
     */
    private fun showLogoutPopup() {
        DialogPopup.setTitle(getString(R.string.logout))
            .setMessage(getString(com.seltafen.fitness.ui.R.string.logoutConfirmation))
            .setPositiveButtonText(getString(com.seltafen.fitness.ui.R.string.proceed)) { logout() }
            .setNegativeButtonText(getString(com.seltafen.fitness.ui.R.string.cancel)).show(childFragmentManager)
    }

    private fun featureNotReadyPopup() {
        DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.alert))
            .setMessage(getString(com.seltafen.fitness.ui.R.string.feature_not_ready))
            .isCancellable()
            .setNegativeButtonText(getString(com.seltafen.fitness.ui.R.string.okay)).show(childFragmentManager)
    }

    private fun logout() {
        // The Google Fit disconnect task is started but not awaited, so the server logout below
        // begins at once.
        GoogleFitApi.disconnectGoogleFit(requireContext())
        // The outcome of this call returns through logoutLiveData to logoutObserver, which
        // performs the navigation.
        viewModel.doUserLogout()
        AnalyticsUtils.logEvent("logged out")
    }

    /**
     * The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are added again on the next view; the RecyclerView lookups use safe calls, so a missing list
     * view just skips setup.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        (activity as? HomeActivity)?.changeBottomNavigationAppearance(R.id.launcher_profile)
        setBackgroundColor()
        rvAdapter = UserProfileAdapter(emptyList(), this)
        requireView().findViewById<RecyclerView>(R.id.rvUserDetails)?.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvUserDetails)?.adapter = rvAdapter
        viewModel.logoutLiveData.observe(viewLifecycleOwner, logoutObserver)
        viewModel.fitBitDisconnected.observe(viewLifecycleOwner, fitBitObserver)
    }

    /**
     * The header is refreshed from the view model before the list is replaced, and the whole list
     * is rebound with notifyDataSetChanged.
     */
    override fun onGetProfileListResponse(list: List<Cell>) {
        val headerData: UserProfileHeaderDetails = viewModel.getHeaderDetails()
        updateHeaderDetails(headerData)
        AnalyticsUtils.logEvent("screen_view", hashMapOf("screen_name" to "profile_screen"))
        rvAdapter.items = list
        rvAdapter.notifyDataSetChanged()
    }

    override fun onError(errorMessage: String) {
        showLongToast(errorMessage)
    }

    /**
     * For an Expired or ShouldPurchase plan state, the no-plan panel shows only when the user's
     * aplan is null or empty; every other state shows the active-plan panel. For example, Expired
     * with a non-empty aplan still shows the active-plan panel.
     */
    private fun updateHeaderDetails(headerData: UserProfileHeaderDetails) {
        if (viewModel.currentPlanState == PlanState.Expired || viewModel.currentPlanState == PlanState.ShouldPurchase) {
            if (UserRepository.getCurrentUser()?.user?.aplan.isNullOrEmpty()) {
                requireView().findViewById<View>(R.id.no_active_plan).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.active_plan).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.no_active_plan).visibility = View.GONE
                requireView().findViewById<View>(R.id.active_plan).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<View>(R.id.no_active_plan).visibility = View.GONE
            requireView().findViewById<View>(R.id.active_plan).visibility = View.VISIBLE
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvUserName).text = headerData.userName
        requireView().findViewById<AppCompatTextView>(R.id.tvUserEmail).text = headerData.email
        // The plan text views live inside the active_plan layout, so they are filled even when
        // that panel is hidden.
        requireView().findViewById<View>(R.id.active_plan).findViewById<AppCompatTextView>(com.seltafen.fitness.ui.R.id.tvActivePlan).text = viewModel.getPlanStatus()
        requireView().findViewById<View>(R.id.active_plan).findViewById<AppCompatTextView>(com.seltafen.fitness.ui.R.id.tvPlanName).text = viewModel.getPlanName()
        requireView().findViewById<View>(R.id.active_plan).findViewById<AppCompatTextView>(com.seltafen.fitness.ui.R.id.tvPlanExpiry).text = viewModel.getPlanDateRange()

        // Any null along the chain makes the comparison false, so a missing purchase counts as not
        // a subscription.
        val isSubscription: Boolean = UserRepository.getCurrentUser()?.user?.currPurchase?.pack?.mode ==
                PackPaymentMode.SUBSCRIPTION.value
        val subsDurationType: String? =
            PlanRepository.getActivePlan()?.plan?.subs_duration_type

        // Subscription wording needs both a subscription purchase and a non-empty duration type;
        // otherwise the label is worked out from the plan duration.
        if (isSubscription &&
            subsDurationType != null &&
            subsDurationType.isNotEmpty()
        ) {
            applySubPlanDurationValue()
        } else {
            applyPlanDurationValue()
        }

        // Tapping the photo reuses the MY_PROFILE branch, with the same analytics event and
        // questionnaire screen.
        requireView().findViewById<AppCompatImageView>(R.id.ivUserImage).setOnClickListener {
            setOnCellClick(ProfileSection.MY_PROFILE.ordinal)
        }


        // All three avatar views are first passed false; only the photo and the initials views are
        // set again below, so ivUserAvtar keeps this first state.
        Visibility(false, requireView().findViewById<AppCompatImageView>(R.id.ivUserAvtar), requireView().findViewById<AppCompatImageView>(R.id.ivUserImage), requireView().findViewById<AppCompatTextView>(R.id.placeholderInitials))



        // All three fields must be non-null; the !! conversions inside the image branch depend on
        // this check.
        val isImageAvailable: Boolean = headerData.picUrl != null && headerData.imageData != null && headerData.downloadRef != null

        // The two calls pass opposite flags, so the photo view and the initials view always get
        // opposite states.
        Visibility(isImageAvailable, requireView().findViewById<AppCompatImageView>(R.id.ivUserImage))
        Visibility(!isImageAvailable, requireView().findViewById<AppCompatTextView>(R.id.placeholderInitials))

        if (isImageAvailable) {
            requireView().findViewById<AppCompatImageView>(R.id.ivUserImage).loadCircularImage(
                glideStorage = LocalStorageFile(headerData.picUrl!!, headerData.downloadRef!!),
                headerData.imageData
            )

        } else {
            // An empty name leaves whatever text the initials view already had; otherwise at most
            // three initials are taken, as the argument asks.
            if (headerData.userName.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.placeholderInitials).text = headerData.userName.initials(3)
            }
        }


    }

    override fun onStart() {
        super.onStart()
        // Paired with the unsubscribe in onDestroy rather than onStop, so events still arrive
        // while another activity covers the screen.
        FitnessEventBus.subscribe(this)
    }

    /**
     * Stays subscribed while stopped: a Fitbit sign-in posts its event while FitbitResultActivity
     * covers this screen. The subscription ends with the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        FitnessEventBus.unSubscribe(this)
    }

    /**
     * Delivered on the main thread, so the view model call can update the screen; other
     * BaseEventClass types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveFitnessEvent(event: BaseEventClass) {
        if (event is FitnessEvent) {
            viewModel.setupView()
        }
    }

    /**
     * Reads the duration type again from PlanRepository and builds a label from string resources.
     * For example, WEEK_6 gives "6 " plus the capitalised weekly string, a space and the
     * subscription string. A type matching no branch falls back to applyPlanDurationValue.
     */
    private fun applySubPlanDurationValue() {
        val planType: AppCompatTextView =
            requireView().findViewById<View>(R.id.active_plan).findViewById<AppCompatTextView>(com.seltafen.fitness.ui.R.id.tvPlanType)

        val subscriptionValue: String = getString(R.string.subscription)
        val week: String = getString(R.string.weekly).capitalize()
        val month: String = getString(R.string.monthly).capitalize()
        val quarterly: String = getString(com.seltafen.fitness.ui.R.string.quarterly).capitalize()
        val year: String = getString(R.string.yearly).capitalize()
        val subsDurationType: String? =
            PlanRepository.getActivePlan()?.plan?.subs_duration_type

        if (subsDurationType == SubscriptionDurationType.WEEK.value) {
            planType.text = "$week $subscriptionValue"
        } else if (subsDurationType == SubscriptionDurationType.WEEK_6.value) {
            planType.text = "6 $week $subscriptionValue"
        } else if (subsDurationType == SubscriptionDurationType.MONTH.value) {
            planType.text = "$month $subscriptionValue"
        } else if (subsDurationType == SubscriptionDurationType.MONTH_2.value) {
            planType.text = "2 $month $subscriptionValue"
        } else if (subsDurationType == SubscriptionDurationType.MONTH_6.value) {
            planType.text = "6 $month $subscriptionValue"
        } else if (subsDurationType == SubscriptionDurationType.QUARTER.value) {
            planType.text = "$quarterly $subscriptionValue"
        } else if (subsDurationType == SubscriptionDurationType.YEAR.value) {
            planType.text = "$year $subscriptionValue"
        } else {
            applyPlanDurationValue()
        }
    }

    /**
     * The pair's second value is divided by 7 or 30, so it is treated as a day count, with integer
     * division. DAYS with 1 gives the day word, a space and "1"; with 5 it gives " 5 " plus the
     * days word. WEEK with 14 gives "2 " plus the weeks word, while 10 or 6 fall to the singular
     * form with 1 or 0. MONTH with 90 gives "3 " plus the months word. Any other type leaves the
     * label unchanged.
     */
    private fun applyPlanDurationValue() {
        val planDuration = viewModel.getPlanDuration()
        if (planDuration.first == DurationType.DAYS.value) {
            requireView().findViewById<View>(R.id.active_plan)
                .findViewById<AppCompatTextView>(com.seltafen.fitness.ui.R.id.tvPlanType).text =
                if (planDuration.second <= 1) {
                    resources.getString(com.seltafen.fitness.ui.R.string.day) + " " + planDuration.second
                } else
                    " " + planDuration.second + " " + resources.getString(R.string.days)
        } else if (planDuration.first == DurationType.WEEK.value) {
            requireView().findViewById<View>(R.id.active_plan)
                .findViewById<AppCompatTextView>(com.seltafen.fitness.ui.R.id.tvPlanType).text =
                if ((planDuration.second / 7) <= 1) {
                    resources.getString(com.seltafen.fitness.ui.R.string.week) + " " + planDuration.second / 7
                } else
                    (planDuration.second / 7).toString() + " " + resources.getString(R.string.weeks)
        } else if (planDuration.first == DurationType.MONTH.value) {
            requireView().findViewById<View>(R.id.active_plan)
                .findViewById<AppCompatTextView>(com.seltafen.fitness.ui.R.id.tvPlanType).text =
                if ((planDuration.second / 30) <= 1) {
                    resources.getString(com.seltafen.fitness.ui.R.string.month) + " " + planDuration.second / 30
                } else
                    (planDuration.second / 30).toString() + " " + resources.getString(R.string.months)
        }
    }

    private fun setBackgroundColor() {}

}
