/*
 * Shows the order history screen on top of AbstractOrderHistoryFragment and fills it through that
 * class's hooks. viewInitialization sets up the header, the order list and the explore-plans
 * button. onOrderHistoryResponse switches between a placeholder and the list and builds the list's
 * cells. showErrorDialog shows the error alert. While attached, the host's bottom navigation is
 * hidden, so the host must be a HomeActivity.
 */
package com.seltafen.fitness.ui.userprofile.orderhistory

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.cell.orderhistorycell.OrderItemCell
import com.seltafen.fitness.modules.profile.cell.orderhistorycell.OrderPreviousItemCell
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractOrderHistoryFragment
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R as UIR
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.userprofile.adapter.OrderHistoryAdapter
import com.seltafen.repository.components.OrderWrap
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.util.AnalyticsUtils

class OrderHistoryFragment : AbstractOrderHistoryFragment() {
    override fun viewInitialization(view: View) {
        // setupView runs after the base setup and reads views through requireView(), so it needs
        // the fragment's view to exist already.
        super.viewInitialization(view)
        setupView()
    }

    /**
     * Both this cast and the one in onDetach need a HomeActivity host; any other activity throws
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as HomeActivity).showBottomNavigation()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_order_history
    }

    companion object {
        fun getInstance(): OrderHistoryFragment {
            return OrderHistoryFragment()
        }
    }

    /**
     * Stays null until setupView runs, and onOrderHistoryResponse uses a safe call, so a response
     * that arrives before then updates nothing.
     */
    var mAdapter: OrderHistoryAdapter? = null
    private fun setupView() {
        requireView().findViewById<View>(R.id.header).findViewById<TextView>(
            UIR.id.tvHeaderText
        ).text = getString(
            UIR.string.order_history
        )
        Visibility(
            false,
            requireView().findViewById<View>(R.id.header).findViewById(UIR.id.ivSearch)
        )
        (requireView().findViewById<View>(R.id.header).findViewById<View>(UIR.id.ivClose) as ImageView).setImageDrawable(
            resources.getDrawable(
                R.drawable.back
            )
        )
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(UIR.id.ivClose)
            .setOnClickListener { activity?.onBackPressed() }
        (requireView().findViewById<View>(R.id.header).findViewById<View>(UIR.id.ivClose) as ImageView).setVisibility(
            View.VISIBLE
        )

        val rvOrder = requireView().findViewById<RecyclerView>(R.id.rvOrder)
        rvOrder.layoutManager = LinearLayoutManager(rvOrder.getContext())
        mAdapter = OrderHistoryAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvOrder).adapter = mAdapter


        val btnExplore: AppCompatButton =
            requireView().findViewById<AppCompatButton>(R.id.btn_explore_plans)
        // Logs the explore-plans launch with source "app" before opening PlanPurchaseActivity.
        btnExplore.setSafeOnClickListener {
            AnalyticsUtils.logEvent(
                "screen_launched_explore_plans",
                hashMapOf("source" to "app")

            )
            startActivity(Intent(requireActivity(), PlanPurchaseActivity::class.java))
        }


    }

    override fun onOrderHistoryResponse(data: List<OrderWrap>?) {
        // A null or empty list shows the placeholder and hides the list. Any orders do the
        // reverse.
        if (!data.isNullOrEmpty()) {
            Visibility(
                false,
                requireView().findViewById(R.id.layout_placeholder)
            )
            Visibility(
                true,
                requireView().findViewById(R.id.rvOrder)
            )

            // With no current user the adapter is left unchanged, even though the list was already
            // made visible above.
            val user = UserRepository.getCurrentUser()?.user
            if (user != null) {
                // With an active plan the first order stays on top, so the "previous" cell goes after it
                val addExtraCell =
                    if (user.currPurchase == null || user.current_plan_status == PlanState.Expired.value) 0 else 1

                // Each order becomes one OrderItemCell, kept in the order the response gives.
                val orderList = data.map<OrderWrap, Cell> {
                    OrderItemCell(it)
                }.toMutableList()

                // The "previous" cell is added only when there is more than one order. With three
                // orders and an active plan, addExtraCell is 1, giving [order0, previous, order1,
                // order2]. With no current purchase or an expired plan it is 0, giving [previous,
                // order0, order1, order2].
                if (data.size > 1) {
                    orderList.add(
                        addExtraCell,
                        OrderPreviousItemCell()
                    )
                }
                mAdapter?.update(orderList)
            }

        } else {
            Visibility(
                true,
                requireView().findViewById(R.id.layout_placeholder)
            )
            Visibility(
                false,
                requireView().findViewById(R.id.rvOrder)
            )
        }
    }

    /**
     * The alert can't be cancelled, and its single positive button runs an empty action.
     */
    override fun showErrorDialog() {
        DialogPopup.setTitle(getString(UIR.string.alert))
            .setMessage(getString(R.string.error_message)).isCancellable(false)
            .setPositiveButtonText(getString(UIR.string.okay)) {
            }.show(childFragmentManager)
    }

}
