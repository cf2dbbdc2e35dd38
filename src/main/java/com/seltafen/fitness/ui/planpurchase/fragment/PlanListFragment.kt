/*
 * Shows purchasable plans in a vertical list and sends the user on to a plan's detail screen or to
 * checkout. After viewInitialization has set up the header and adapter, packs arriving through
 * onPackResponse are filtered by the payment gateway's subscription flag and by an optional plan
 * id list from the arguments. The result is either handed to the adapter, opened directly as a
 * single plan's detail, or replaced by an empty state. A failed fetch shows a retry layout that
 * asks the view model for pack data again.
 */
package com.seltafen.fitness.ui.planpurchase.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.analytics.FacebookAnalytics
import com.seltafen.fitness.modules.analytics.FacebookEvent
import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import com.seltafen.fitness.modules.purchase.cell.PlanPurchaseCell
import com.seltafen.fitness.modules.purchase.view.AbstractPlanListFragment
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.planpurchase.adapter.PlanPurchaseAdapter
import com.seltafen.repository.data.PackPaymentMode
import com.seltafen.repository.util.AnalyticsUtils

class PlanListFragment : AbstractPlanListFragment(), View.OnClickListener,
    FragmentNavigation, PlanPurchaseAdapter.PackPurchaseInteractionListener {
    /**
     * Stays null until setupView runs, so the safe call in filterPacksAndSetAdapter does nothing
     * with packs delivered before that.
     */
    var mAdapter: PlanPurchaseAdapter? = null

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        setupListener()
    }

    private fun setupView() {
        // requireView throws when the fragment has no view yet, so these setup helpers only work
        // after the view is created.
        val headerBar = requireView().findViewById<View>(R.id.headerView)
        headerBar.findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE

        requireView().findViewById<View>(R.id.headerView)
            .findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.headerView)
            .findViewById<AppCompatTextView>(R.id.tv_title).text = activity?.keyToString("explorePlans", R.string.explorePlansTitle)

        // The fragment is the adapter's listener, so taps on cells and on pricing options come
        // back to onCellClicked and onPackOptionSelected.
        mAdapter = PlanPurchaseAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvPack).layoutManager =
            LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvPack).context)
        requireView().findViewById<RecyclerView>(R.id.rvPack).adapter = mAdapter
    }

    private fun setupListener() {
        val headerBar = requireView().findViewById<View>(R.id.headerView)
        headerBar.findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    override fun onPackResponse(data: List<Cell>) {
        filterPacksAndSetAdapter(data)
    }

    private fun filterPacksAndSetAdapter(data: List<Cell>) {

        val filteredPacks = filterPacks(data)
        if (filteredPacks.isNotEmpty()) {
            // Missing arguments or a missing key both fall back to false.
            val openDetailIfSingle = arguments?.getBoolean(OPEN_DETAIL_IF_SINGLE, false) ?: false
            // For example, with PLAN_ID_LIST ["a"] and the flag set, the single matching cell
            // opens detail directly and the list is never filled. Two matches would still show the
            // list.
            if (openDetailIfSingle && filteredPacks.size == 1) {
                this.openDetailWithClearStack(filteredPacks[0])
                return
            }
            mAdapter?.setData(filteredPacks)
        } else {
            showNoPackErrorState()
        }
    }

    /**
     * Removes every cell that is not a PlanPurchaseCell whenever at least one filter runs. When
     * neither filter applies, the input list is returned unchanged.
     */
    private fun filterPacks(data: List<Cell>): List<Cell> {
        var filteredList: List<Cell> = data

        //Filter for subscription-disabled gateways: keep only one-time pricing options
        if (viewModel.paymentGateway?.disableSubscription == true) {
            filteredList = filteredList.filter {
                if (it is PlanPurchaseCell) {
                    // Reassigns planOptions on the original cell object, so the trimmed options
                    // stay on the cells the caller passed in. For example, options [subscription,
                    // one-time] become [one-time], and a cell with only subscription options is
                    // dropped.
                    it.planOptions = it.planOptions?.filter { options ->
                        options.planOption.mode() == PackPaymentMode.ONE_TIME.value
                    }
                    it.planOptions?.isNotEmpty() == true
                } else false
            }
        }
        //Filter list if only the passed plan ids are to be shown
        arguments?.getStringArrayList(PLAN_ID_LIST)?.let { idList ->
            filteredList = filteredList.filter { cell ->
                if (cell is PlanPurchaseCell) {
                    // Ids absent from the argument list are excluded; an empty id list therefore
                    // yields no packs and the empty state.
                    idList.contains(cell.packWrap.id)
                } else
                    false
            }
        }

        return filteredList
    }

    private fun showNoPackErrorState() {
        // Uses layout_error, a different layout from the one showErrorDialog fills.
        val errorLayout = requireView().findViewById<View>(R.id.layout_error)
        errorLayout.findViewById<AppCompatTextView>(R.id.tv_title).text =
            requireActivity().keyToString("planNotAvailableTitle", R.string.planNotAvailableTitle)
        errorLayout.findViewById<AppCompatTextView>(R.id.tv_subtitle).text =
            requireActivity().keyToString("planNotAvailableSubtitle", com.seltafen.fitness.ui.R.string.planNotAvailableSubtitle)
        Visibility(true, errorLayout)
    }

    /**
     * Shows an inline layout rather than a dialog, with the plan-unavailable texts and a retry
     * button.
     */
    override fun showErrorDialog(errorMessage: String) {
        val errorLayout = requireView().findViewById<View>(R.id.layoutNoInternet)
        errorLayout.findViewById<AppCompatTextView>(R.id.tvNoInternetTitle).text =
            requireActivity().keyToString("planNotAvailableTitle", R.string.planNotAvailableTitle)
        errorLayout.findViewById<AppCompatTextView>(R.id.tvNoInternetInfo).text =
            requireActivity().keyToString("planNotAvailableSubtitle", com.seltafen.fitness.ui.R.string.planNotAvailableSubtitle)
        errorLayout.findViewById<AppCompatButton>(R.id.btnReload).text =
            getString(com.seltafen.fitness.ui.R.string.retry)
        Visibility(true, errorLayout)
        // Each retry calls getPackLiveData to request packs again. The listener is set anew every
        // time this error is shown.
        errorLayout.findViewById<AppCompatButton>(R.id.btnReload).setSafeOnClickListener {
            viewModel.getPackLiveData()
        }
    }

    override fun onClick(v: View) {
    }

    /**
     * Logs plan_selected with the plan id, then pushes PlanDetailFragment into the container on
     * top of this list. Other cell types are ignored.
     */
    override fun onCellClicked(cell: Cell) {
        if (cell is PlanPurchaseCell) {
            AnalyticsUtils.logEvent(
                "plan_selected",
                hashMapOf(
                    "source" to "app",
                    "plan_id" to cell.packWrap.id
                )
            )
            this@PlanListFragment.startFragment(
                requireActivity() as BaseActivity<*>,
                com.seltafen.fitness.ui.R.id.container,
                PlanDetailFragment.newInstance(cell.packWrap.id)
            )
        }
    }

    /**
     * Differs from onCellClicked only in using startWithClearBackStack. It is reached when
     * filtering leaves exactly one plan and OPEN_DETAIL_IF_SINGLE is set.
     */
    fun openDetailWithClearStack(cell: Cell) {
        if (cell is PlanPurchaseCell) {
            AnalyticsUtils.logEvent(
                "plan_selected",
                hashMapOf(
                    "source" to "app",
                    "plan_id" to cell.packWrap.id
                )
            )
            startWithClearBackStack(
                requireActivity() as BaseActivity<*>,
                com.seltafen.fitness.ui.R.id.container,
                PlanDetailFragment.newInstance(cell.packWrap.id)
            )
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_pack_list
    }

    /**
     * Logs the chosen option's id and mode and the gateway's display value, or an empty string
     * when no gateway is set. It then records InitiateCheckout and asks the view model for a user
     * id token with this option.
     */
    override fun onPackOptionSelected(cell: Cell, option: PlanOptionsCell) {
        if (cell is PlanPurchaseCell) {
            AnalyticsUtils.logEvent(
                "plan_purchase_started",
                hashMapOf(
                    "source" to "app",
                    "plan_id" to cell.packWrap.id,
                    "pricing_option_id" to option.planOption.id(),
                    "pricing_option_type" to option.planOption.mode(),
                    "gateway" to (viewModel.paymentGateway?.displayValue ?: "")
                )
            )
            FacebookAnalytics.log(FacebookEvent.InitiateCheckout)
            viewModel.getUserIdToken(option, true)
        }
    }

    companion object {
        /**
         * These keys are shared by newInstance, which writes them, and by filterPacks and
         * filterPacksAndSetAdapter, which read them.
         */
        const val PLAN_ID_LIST = "plan_list"
        const val OPEN_DETAIL_IF_SINGLE = "open_detail"

        fun newInstance(
            planIdList: ArrayList<String>?=null,
            showDetailIfSingle: Boolean = false
        ): PlanListFragment {
            val fragment = PlanListFragment()
            fragment.arguments = Bundle().apply {
                // A null list is stored as null, so getStringArrayList returns null and the id
                // filter is skipped.
                this.putStringArrayList(PLAN_ID_LIST, planIdList)
                this.putBoolean(OPEN_DETAIL_IF_SINGLE, showDetailIfSingle)
            }
            return fragment
        }
    }
}
