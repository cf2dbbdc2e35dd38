/*
 * Runs the intro screen. viewInitialization builds a vertical list with one IntroAdapter, which
 * sends every card callback back to this fragment. It then subscribes to the trainer, Vimeo, plan,
 * pack, sku, booking, name, loader and read-more streams for the life of the view, and calls
 * fetchIntroPrograms last. Card clicks turn into deep links, onboarding, the plan purchase screen,
 * live sessions, Instagram profiles, fragments stacked in fl_content, or in-place FAQ toggling.
 */
package com.seltafen.fitness.intro.fragments

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.FAQItemCell
import com.seltafen.fitness.intro.IntroAboutMeCell
import com.seltafen.fitness.intro.IntroHeaderCell
import com.seltafen.fitness.intro.IntroItemCell
import com.seltafen.fitness.intro.IntroProgramsCell
import com.seltafen.fitness.intro.IntroProgramsItemCell
import com.seltafen.fitness.intro.IntroType
import com.seltafen.fitness.intro.IntroVideoCell
import com.seltafen.fitness.intro.IntroViewModel
import com.seltafen.fitness.intro.TestimonialItemCell
import com.seltafen.fitness.intro.TransformationItemCell
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.modules.home.cell.homeActivity.SessionHomeCell
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.modules.purchase.viewmodel.PlanPurchaseViewModel
import com.seltafen.fitness.profile.TrainerProfileFragment
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.chat.VIDEO_URL
import com.seltafen.fitness.ui.chat.VideoPlayerActivity
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.home.cardView.adapter.HomeCardAdapter
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.livesession.LiveSessionActivity
import com.seltafen.fitness.ui.onboarding.OnBoardingActivity
import com.seltafen.fitness.ui.onboarding.RC_ON_BOARDING
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.planpurchase.adapter.PlanPurchaseAdapter
import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import com.seltafen.fitness.modules.purchase.cell.PlanPurchaseCell
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.util.AnalyticsUtils

/**
 * Discovery page shown on the home tab to users who should be upsold (leads, expired plans):
 * trainer banner and video, programs and plans to buy, ways to reach the trainer, stories and
 * FAQs.
 */
class IntroFragment : BaseScopeFragment<IntroViewModel>(), HomeCardAdapter.CellListener, OnCellClickListner,
    IntroAdapter.OnIntroProgramsListener, IntroAdapter.OnIntroConnectListener, IntroAdapter.OnIntroBannerListener,
    IntroAdapter.OnIntroVideoListener, PlanPurchaseAdapter.PackPurchaseInteractionListener {

    /**
     * NONE adds no locking, so these delegates expect every read on the main thread, where
     * fragment callbacks run. The provider runs once, on the first read.
     */
    override val viewModel: IntroViewModel by lazy(LazyThreadSafetyMode.NONE, IntroFragmentViewModelProvider(this, null, null))
    /**
     * This view model is activity-scoped, so other fragments of the same activity see this
     * instance and its plan data.
     */
    private val homeViewModel: HomeActivityViewModel by lazy(LazyThreadSafetyMode.NONE, IntroFragmentHomeViewModelProvider(this, null, null))
    private val purchaseViewModel: PlanPurchaseViewModel by lazy(LazyThreadSafetyMode.NONE, IntroFragmentPurchaseViewModelProvider(this, null, null))

    override fun getLayoutRes(): Int = R.layout.fragment_intro

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        (activity as? HomeActivity)?.changeBottomNavigationAppearance(R.id.launcher_home)
        viewModel.screenWidth = getScreenWidth()

        // The first two arguments are the view lifecycle owner and the activity, and this fragment
        // fills all seven listener slots. The same adapter goes to IntroCellsBinder, so list
        // updates reach the one the RecyclerView shows.
        val adapter = IntroAdapter(viewLifecycleOwner, requireActivity(), this, this, this, this, this, this, this)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            this.adapter = adapter
        }

        // getCurrent may return null, and the safe call then skips the observation. The same holds
        // for the sku and booking sources below.
        TrainerRepository.getCurrent()?.observe(viewLifecycleOwner, IntroTrainerNoOpObserver)
        viewModel.vimeoMediator.observe(viewLifecycleOwner, IntroVimeoConfigNoOpObserver)
        // This runs once per view creation. The binder ties its observation to viewLifecycleOwner,
        // so a recreated view gets a fresh one.
        IntroCellsBinder(this, adapter).invoke()
        homeViewModel.getPlanLiveData().observe(viewLifecycleOwner, IntroPlanNoOpObserver)
        viewModel.packsMediator.observe(viewLifecycleOwner, IntroPacksNoOpObserver)
        purchaseViewModel.skuDetailsLiveData()?.observe(viewLifecycleOwner, IntroSkuDetailsNoOpObserver)
        // Booking updates merge session cards into the same cell list.
        viewModel.getBookings()?.observe(viewLifecycleOwner, Observer { })
        // A null name is formatted as an empty string, and trim removes leading and trailing
        // whitespace from the resulting greeting.
        viewModel.userName().observe(viewLifecycleOwner, Observer {
            view.findViewById<AppCompatTextView>(R.id.tvUserName).text =
                getString(R.string.hello, it.orEmpty()).trim()
        })
        viewModel.loader.observe(viewLifecycleOwner, EventObserver { showLoading(it) })
        // The first value of the pair becomes the dialog title and the second becomes its message.
        // The OK handler is empty.
        viewModel.introVideoReadMoreLD.observe(viewLifecycleOwner, Observer {
            DialogPopup.setTitle(it.first)
                .setMessage(it.second)
                .setPositiveButtonText(getString(R.string.okay)) {}
                .show(childFragmentManager)
        })

        // The header call icon is offered only when the trainer runs video calls.
        view.findViewById<AppCompatImageView>(R.id.ivLiveSession).apply {
            // The icon is shown only when video_calling is exactly true, so a missing trainer,
            // features block or flag hides it. The click listener is attached either way.
            Visibility(TrainerRepository.getTrainer()?.trainer?.features?.video_calling == true, this)
            setOnClickListener { onBookVideoCallClicked() }
        }
        viewModel.fetchIntroPrograms()
    }

    override fun onStart() {
        // Shows the bottom bar on each start, undoing the hideBottomNavigation calls made before
        // the FAQ or trainer profile fragments open.
        super.onStart()
        (activity as? HomeActivity)?.showBottomNavigation()
    }

    /**
     * Returns null when the fragment is detached or hosted by something other than a BaseActivity.
     * Deep links and stacked fragments are then skipped.
     */
    private fun baseActivity() = activity as? BaseActivity<*>

    private fun openDeepLink(link: String?) {
        // Null or empty links end here without any navigation.
        if (link.isNullOrEmpty()) return
        baseActivity()?.let { DeepLinkNavigator.navigateToDeepLinkDestination(link, it) }
    }

    private fun openOnBoarding() {
        startActivityForResult(Intent(requireActivity(), OnBoardingActivity::class.java), RC_ON_BOARDING)
    }

    /**
     * Logs the explore-plans event on every call. planId is attached only when non-null, so
     * openPlans("p1") sends planId p1 and openPlans() sends no extra.
     */
    private fun openPlans(planId: String? = null) {
        AnalyticsUtils.logEvent("screen_launched_explore_plans", hashMapOf("source" to "app"))
        startActivity(Intent(requireActivity(), PlanPurchaseActivity::class.java).apply {
            planId?.let { putExtra("planId", it) }
        })
    }

    //region HomeCardAdapter.CellListener (session cards)
    override fun exploreMealPlanClick() {}

    override fun openOnBoardingClick() = openOnBoarding()

    override fun onCellClick(cell: Cell) {
        // Session cards always open the live session screen with booking_available set to true and
        // their own bookingId. Cell types not listed fall through with no effect.
        when (cell) {
            is SessionHomeCell -> startActivity(
                Intent(requireActivity(), LiveSessionActivity::class.java)
                    .putExtra("booking_available", true)
                    .putExtra("booking_id", cell.bookingId)
            )
            is IntroItemCell -> when (cell.type) {
                // Three item types navigate in-app. Every other type opens cell.url, which
                // openDeepLink drops when it is null or empty.
                IntroType.EXPLORE_PLAN -> openPlans()
                IntroType.COMPLETE_ONBOARDING -> openOnBoarding()
                // The FAQ type hides the bottom bar before starting FAQFragment in fl_content, and
                // onStart shows the bar again.
                IntroType.FAQ -> {
                    (activity as? HomeActivity)?.hideBottomNavigation()
                    baseActivity()?.let { startFragment(it, R.id.fl_content, FAQFragment.instance()) }
                }
                else -> openDeepLink(cell.url)
            }
            is IntroAboutMeCell -> baseActivity()?.let {
                (activity as? HomeActivity)?.hideBottomNavigation()
                startFragment(it, R.id.fl_content, TrainerProfileFragment())
            }
            is TestimonialItemCell -> openInstagram(cell.handle)
            is TransformationItemCell -> openInstagram(cell.handle)
            is FAQItemCell -> {
                // The flag is flipped on the cell itself before updateFaqItem receives it, so the
                // view model sees the new state.
                cell.isExpanded = !cell.isExpanded
                viewModel.updateFaqItem(cell)
            }
        }
    }

    private fun openInstagram(handle: String?) {
        if (handle.isNullOrEmpty()) return
        // Values starting with http open unchanged. Otherwise one leading @ is removed and the
        // rest becomes the Instagram profile path, so "@coach" becomes the path "coach". The
        // prefix check is case-sensitive.
        val url = if (handle.startsWith("http")) handle else "https://www.instagram.com/${handle.removePrefix("@")}"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun loadActivityData(cell: Cell) {}
    //endregion

    //region Programs
    override fun onProgramSelected(item: IntroProgramsItemCell) {
        // Cells without an id do nothing. Otherwise the id is appended to the
        // explore/workout/program path, which getDeepLinkFor turns into a full link.
        item.id?.let { openDeepLink(DeepLinkNavigator.getDeepLinkFor("explore/workout/program/$it")) }
    }

    override fun onPurchaseNowClicked(item: IntroProgramsCell) = openPlans()

    override fun onExploreFreeWorkouts(item: IntroProgramsCell) {
        // trailLink wins whenever it is non-null. An empty trailLink is still chosen over the
        // fallback and is then dropped by openDeepLink, so nothing opens.
        openDeepLink(item.trailLink ?: DeepLinkNavigator.getDeepLinkFor("explore/workout"))
    }
    //endregion

    //region Connect
    override fun onMessageClicked() {
        (activity as? HomeActivity)?.navigateToDeepLink("fitbud://home/chat")
    }

    /**
     * Intro calls are free when the trainer allows it; otherwise the client completes onboarding
     * first.
     */
    override fun onBookVideoCallClicked() {
        if (viewModel.isBookingFree()) {
            // With no session cell, booking_available is false and booking_id is put as a null
            // extra.
            val session = viewModel.getSessionCell()
            startActivity(
                Intent(requireActivity(), LiveSessionActivity::class.java)
                    .putExtra("booking_available", session != null)
                    .putExtra("booking_id", session?.bookingId)
            )
        } else {
            openOnBoarding()
        }
    }
    //endregion

    override fun onBannerButtonClicked(item: IntroHeaderCell) = openDeepLink(item.buttonLink)

    override fun onReadMoreClicked(item: IntroVideoCell) {
        viewModel.introVideoReadMore()
    }

    override fun onVideoClicked(item: IntroVideoCell) {
        // Cells without a url do nothing. The url reaches the player under the VIDEO_URL key.
        val url = item.url ?: return
        startActivity(Intent(requireActivity(), VideoPlayerActivity::class.java).putExtra(VIDEO_URL, url))
    }

    //region Packs
    override fun onCellClicked(cell: Cell) {
        // Only plan cells react. plan_selected is logged with the pack id, and that id then
        // preselects the plan in the purchase screen.
        if (cell is PlanPurchaseCell) {
            AnalyticsUtils.logEvent("plan_selected", hashMapOf("source" to "app", "plan_id" to cell.packWrap.id))
            openPlans(cell.packWrap.id)
        }
    }

    override fun onPackOptionSelected(cell: Cell, option: PlanOptionsCell) {
        // Other cell types are ignored. For a plan cell, the analytics payload carries the pack id
        // plus the chosen option's id and mode.
        if (cell is PlanPurchaseCell) {
            AnalyticsUtils.logEvent(
                "plan_purchase_started",
                hashMapOf(
                    "source" to "app",
                    "plan_id" to cell.packWrap.id,
                    "pricing_option_id" to option.planOption.id(),
                    "pricing_option_type" to option.planOption.mode()
                )
            )
            // SKUs are set from the whole plan cell first, then getUserIdToken runs for the chosen
            // option with true as its second argument.
            purchaseViewModel.setSKUs(cell)
            purchaseViewModel.getUserIdToken(option, true)
        }
    }
    //endregion
}
