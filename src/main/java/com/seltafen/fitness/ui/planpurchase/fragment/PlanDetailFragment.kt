/*
 * Shows one plan's detail screen. When the base class delivers the pack's cells through
 * onPackResponse, three things happen: the first banner cell is taken out of the list and loaded
 * into the header image; the first plan cell is drawn as price pills above the list; every
 * remaining non-plan cell goes to the RecyclerView adapter. If the payment gateway disables
 * subscriptions, only one-time options are kept. Tapping any option logs analytics and asks the
 * shared planPurchaseViewModel for a user token to begin checkout.
 */
package com.seltafen.fitness.ui.planpurchase.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.analytics.FacebookAnalytics
import com.seltafen.fitness.modules.analytics.FacebookEvent
import com.seltafen.fitness.modules.purchase.cell.PlanHeaderImageCell
import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import com.seltafen.fitness.modules.purchase.cell.PlanPurchaseCell
import com.seltafen.fitness.modules.purchase.cell.bottomLeft
import com.seltafen.fitness.modules.purchase.cell.bottomRight
import com.seltafen.fitness.modules.purchase.cell.topLeft
import com.seltafen.fitness.modules.purchase.cell.topRight
import com.seltafen.fitness.modules.purchase.view.AbstractPlanDetailFragment
import com.seltafen.fitness.support.extension.PlaceHolderVariant
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.planpurchase.adapter.PlanDetailAdapter
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.PackPaymentMode
import com.seltafen.repository.util.AnalyticsUtils

import kotlinx.android.synthetic.main.fragment_pack_details.view.*

class PlanDetailFragment : AbstractPlanDetailFragment(), FragmentNavigation, PlanDetailAdapter.PackDetailInteractionListener {

    companion object {
        /**
         * The path is only stored in the arguments bundle under the key pack_remote_url; nothing
         * in this class reads it back.
         */
        fun newInstance(
            packPath: String
        ): PlanDetailFragment {
            return PlanDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("pack_remote_url", packPath)
                }
            }
        }
    }

    // Stays null until setupView runs. onPackResponse reaches it through a safe call, so cells
    // delivered before that are never shown in the list.
    var mAdapter: PlanDetailAdapter? = null;

    override fun getLayoutRes(): Int = R.layout.fragment_pack_details

    override fun viewInitialization(view: View) {
        // The base class sets itself up first; only then are the adapter and back button wired.
        super.viewInitialization(view)

        setupView()
        setupListener()
    }

    private fun setupView() {
        mAdapter = PlanDetailAdapter(this)
        val context = requireView().rvPack.context
        requireView().rvPack.layoutManager = LinearLayoutManager(context)
        requireView().rvPack.adapter = mAdapter
    }

    private fun setupListener() {
        requireView().ivBack.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setupPlanOptions(plan: PlanPurchaseCell) {
        // Clearing first keeps a repeated response from stacking a second set of pills. The SKUs
        // go to the view model before anything is drawn. Exactly one option takes the single
        // layout; null, empty or two or more options take the multiple path.
        requireView().priceContainer.removeAllViews()
        planPurchaseViewModel.setSKUs(plan)
        if (plan.planOptions?.size == 1) {
            setUpSinglePlanOption(plan)
        } else {
            setUpMultiplePlanOptions(plan)
        }
    }

    private fun setUpMultiplePlanOptions(plan: PlanPurchaseCell) {
        requireView().hsPlanPrice.visibility = View.VISIBLE
        requireView().includePlanPrice.visibility = View.GONE
        // This is the minimum pill width, 65% of the screen; for example, 1080 px gives 702.
        val screenWidth = (getScreenWidth() * 0.65).toInt()

        plan.planOptions?.forEachIndexed { index, planOptionsCell ->
            dump("SkuDetails: ${planOptionsCell.skuDetail}")
            val planView =
                LayoutInflater.from(context).inflate(R.layout.item_plan_option_pill, requireView().priceContainer, false)
            if ((plan.planOptions?.size ?: 0) > 1) {
                // Widen the pill to the minimum width once it has been laid out narrower
                planView.viewTreeObserver.addOnGlobalLayoutListener {
                    // The listener stays registered and runs on every layout pass. It only widens
                    // a pill that is narrower than the minimum, so once the width is set it stops
                    // changing it.
                    if (planView.width < screenWidth) {
                        planView.layoutParams.width = screenWidth
                        planView.requestLayout()
                    }
                }
            }
            val tvTopLeft = planView.findViewById<TextView>(R.id.tvTopLeft)
            tvTopLeft?.text = planOptionsCell.topLeft(requireContext())
            planView.findViewById<TextView>(R.id.tvBottomLeft)?.text = planOptionsCell.bottomLeft(requireContext())
            planView.findViewById<TextView>(R.id.tvTopRight)?.text = planOptionsCell.topRight(requireContext())
            planView.findViewById<TextView>(R.id.tvBottomRight)?.text = planOptionsCell.bottomRight(requireContext())
            val clPlanTag = planView.findViewById<ConstraintLayout>(R.id.pill_container)
            val tvBestPrice = planView.findViewById<TextView>(R.id.bestPriceTV)

            // Only the first option, index 0, can carry the best-value badge, and only when
            // packWrap asks for it.
            if (plan.packWrap.shouldInferBestValue() && index == 0) {
                val trainer = TrainerRepository.getTrainer()
                // Any '#' is stripped and then added back, so "#FF5722" and "FF5722" both parse.
                // The fallback "000000" gives black. A malformed string makes Color.parseColor
                // throw IllegalArgumentException.
                val trainerThemeColor = trainer?.getBestValueColor() ?: "000000"
                (tvBestPrice.background as? GradientDrawable)?.setColor(
                    Color.parseColor("#" + trainerThemeColor.replace(
                        "#",
                        ""
                    ))
                )
                Visibility(true, tvBestPrice)
                tvBestPrice.text = requireContext().keyToString("best_value")
                (clPlanTag.background as GradientDrawable).setStroke(3, Color.parseColor("#${trainerThemeColor.replace("#", "")}"))
            } else {
                // Every other option gets its badge hidden and a 3 px black stroke.
                Visibility(false, tvBestPrice)
                (clPlanTag.background as GradientDrawable).setStroke(3, Color.BLACK)
            }
            // Each pill passes the same plan together with its own option.
            planView.setOnClickListener {
                onPackOptionSelected(plan, planOptionsCell)
            }
            // Pills are added in option order, so the best-value pill comes first.
            requireView().priceContainer?.addView(planView)
        }
    }

    private fun setUpSinglePlanOption (plan: PlanPurchaseCell) {
        // The single layout hides the scrolling row and reuses the included price view. Its option
        // is the first one, which exists because the list size was checked to be 1.
        requireView().hsPlanPrice.visibility = View.GONE
        requireView().layout_option.visibility = View.VISIBLE
        requireView().includePlanPrice.visibility = View.VISIBLE
        plan.planOptions?.get(0)?.let { planOption ->
            requireView().includePlanPrice.findViewById<TextView>(R.id.tvTopLeft).text = planOption.topLeft(requireContext())
            requireView().includePlanPrice.findViewById<TextView>(R.id.tvBottomLeft).text = planOption.bottomLeft(requireContext())
            requireView().includePlanPrice.findViewById<TextView>(R.id.tvTopRight).text = planOption.topRight(requireContext())
            requireView().includePlanPrice.findViewById<TextView>(R.id.tvBottomRight).text = planOption.bottomRight(requireContext())
            // The badge is always hidden here, whatever shouldInferBestValue returns.
            requireView().includePlanPrice.findViewById<TextView>(R.id.bestPriceTV).visibility = View.GONE
            requireView().includePlanPrice.setOnClickListener {
                onPackOptionSelected(plan, planOption)
            }
        }
    }

    override fun onPackResponse(data: MutableList<Cell>) {
        val paymentGateway = planPurchaseViewModel.paymentGateway
        // The options are filtered in place on the cells before anything is drawn. If a plan has
        // only subscription options, its list becomes empty and it takes the multiple path with no
        // pills. If two options become one, it switches to the single layout.
        if (paymentGateway != null && paymentGateway.disableSubscription) {
            data.forEach {
                if(it is PlanPurchaseCell) {
                    it.planOptions = it.planOptions?.filter { it.planOption.mode() == PackPaymentMode.ONE_TIME.value }
                }
            }
        }

        //bannner
        data.filterIsInstance<PlanHeaderImageCell>().let { bannerCells ->
            if (bannerCells.isNotEmpty()) {
                // Only the first banner is removed from the data, which keeps the adapter from
                // drawing it again. Any further banner cells stay in the list.
                data.remove(bannerCells[0])

                requireView().ivBanner.loadImage(
                    bannerCells[0].imageUrl.optimizedImageUrl(), PlaceHolderVariant.BIG, PlaceHolderVariant.BIG
                )
            }
        }

        //plans
        data.filterIsInstance<PlanPurchaseCell>().let {
            if (it.isNotEmpty()) {
                // Only the first plan cell is drawn as pills. All plan cells, including later
                // ones, are excluded from the adapter below.
                setupPlanOptions(it[0])
            }
        }

        //otherCards
        mAdapter?.setData(data.filter { it !is PlanPurchaseCell }.toMutableList())
    }

    // The dialog cannot be cancelled; its OK button has an empty action.
    override fun showErrorDialog(errorMessage: String) {
        DialogPopup
            .setTitle(getString(com.seltafen.fitness.ui.R.string.alert))
            .setMessage(errorMessage)
            .isCancellable(false)
            .setPositiveButtonText(getString(com.seltafen.fitness.ui.R.string.okay)) {
            }
            .show(parentFragmentManager)
    }

    override fun onBackClicked() {
        activity?.onBackPressed()
    }

    // Cells that are not PlanPurchaseCell are ignored silently. When no payment gateway is set,
    // the gateway field is logged as an empty string.
    override fun onPackOptionSelected(cell: Cell, option: PlanOptionsCell) {
        if (cell is PlanPurchaseCell) {
            AnalyticsUtils.logEvent(
                "plan_purchase_started", hashMapOf(
                    "source" to "app",
                    "plan_id" to cell.packWrap.id,
                    "pricing_option_id" to option.planOption.id(),
                    "pricing_option_type" to option.planOption.mode(),
                    "gateway" to (planPurchaseViewModel.paymentGateway?.displayValue ?: "")
                )
            )
            FacebookAnalytics.log(FacebookEvent.InitiateCheckout)
            // Checkout starts from the token request made here, after both analytics events have
            // been logged.
            planPurchaseViewModel.getUserIdToken(option, true)
        }
    }
}
