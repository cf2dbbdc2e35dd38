/*
 * Binds order-history rows in a RecyclerView through an adapter delegate. The delegate claims any
 * Cell that is an OrderItemCell, inflates the cell_order_history layout and hands the item to the
 * view holder. The holder reads everything from the nested order's pack and fills four text views:
 * plan title, price with currency symbol, a "duration · payment mode" line and a localized
 * purchase date. Each bind writes all four fields that exist in the layout, so a recycled row
 * never keeps the previous order's text.
 */
package com.seltafen.fitness.modules.profile.view.delegate.orderhistorydelegate

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.orderhistorycell.OrderItemCell
import com.seltafen.fitness.modules.profile.utils.DurationType
import com.seltafen.fitness.support.extension.toDoubleOrInt
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.CurrencyUtil
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.convertISOZoneDate
import com.seltafen.repository.data.PackPaymentMode
import com.seltafen.repository.data.SubscriptionDurationType
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class OrderHistoryDelegate(
) : AbsListItemAdapterDelegate<OrderItemCell, Cell, OrderHistoryDelegate.OrderItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): OrderItemViewHolder {
        // Passing parent with attachToRoot false applies the XML layout params but leaves
        // attaching the row to RecyclerView.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_order_history, parent, false)
        return OrderItemViewHolder(view)
    }

    override fun onBindViewHolder(
        item: OrderItemCell,
        holder: OrderItemViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so partial-change notifications rebind the whole row.
        holder.bind(item)
    }

    /**
     * Only the runtime type decides ownership; the list and position are unused, so every
     * OrderItemCell gets this layout.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is OrderItemCell
    }

    class OrderItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(orderItemCell: OrderItemCell) {
            itemView.apply {
                findViewById<AppCompatTextView>(R.id.plan_name)?.text = orderItemCell.order.order.pack?.title
                // Text is currency symbol, a space, then the amount. When discount_enabled is true
                // the discounted price is shown, falling back to the regular price if it is null.
                // With no currency the text starts with a space. If the whole chain is null, the
                // string template prints "null" as the amount.
                findViewById<AppCompatTextView>(R.id.plan_price)?.text = "${orderItemCell.order.order.pack?.currency?.let { CurrencyUtil.getCurrencySymbol(it) } ?: ""} ${
                    if (orderItemCell.order.order.pack?.discount_enabled == true) {
                        orderItemCell.order.order.pack?.discounted_price?.toDoubleOrInt() ?: orderItemCell.order.order.pack?.price?.toDoubleOrInt()
                    } else {
                        orderItemCell.order.order.pack?.price?.toDoubleOrInt()
                    }
                }"

                findViewById<AppCompatTextView>(R.id.plan_duration)?.text = getDurationString(orderItemCell)
                // Cleared first so a recycled row shows nothing when the date is missing or throws
                // while parsing; the text is set only after a successful conversion.
                findViewById<AppCompatTextView>(R.id.plan_purchase)?.text = ""
                try {
                    orderItemCell.order.order.date?.convertISOZoneDate()?.let {
                        // The date is shown as a two-digit day, short month name and four-digit
                        // year inside the localized "purchased on" string.
                        findViewById<AppCompatTextView>(R.id.plan_purchase)?.text = context.getString(R.string.order_history_purchased_on, DateHelper.format(it, "dd MMM yyyy"))
                    }
                } catch (ex: Exception) {
                    // Unparseable purchase date: leave the field empty
                }
            }
        }

        /**
         * Builds "<duration> · <payment mode>". Subscription packs take a label from
         * subs_duration_type. Every other pack shows a count derived from duration, followed by
         * the raw duration_type.
         */
        private fun getDurationString(orderItemCell: OrderItemCell): CharSequence {
            var planDurationType = ""

            // Mode is matched ignoring case here, while the payment-mode label below needs an
            // exact match.
            if (orderItemCell.order.order.pack != null && orderItemCell.order.order.pack?.mode.equals(
                    PackPaymentMode.SUBSCRIPTION.value,
                    true
                )
            ) {
                // A subscription type not listed here leaves the duration part empty, so the text
                // begins with the separator.
                when (orderItemCell.order.order.pack?.subs_duration_type) {
                    SubscriptionDurationType.WEEK.value -> {
                        planDurationType = itemView.context.getString(R.string.weekly)
                    }
                    SubscriptionDurationType.WEEK_6.value -> {
                        val weekString = itemView.context.resources.getString(R.string.weekly)
                        // The six-week and yearly-style labels capitalize their string, but the
                        // two- and six-month labels use the monthly string as is.
                        planDurationType = "6 ${weekString.capitalize()}"
                    }
                    SubscriptionDurationType.MONTH.value -> {
                        val monthlyString = itemView.context.resources.getString(R.string.monthly)
                        planDurationType = monthlyString.capitalize()
                    }
                    SubscriptionDurationType.MONTH_2.value -> {
                        val monthlyString = itemView.context.resources.getString(R.string.monthly)
                        planDurationType = "2 $monthlyString"
                    }
                    SubscriptionDurationType.MONTH_6.value -> {
                        val monthlyString = itemView.context.resources.getString(R.string.monthly)
                        planDurationType = "6 $monthlyString"
                    }
                    SubscriptionDurationType.QUARTER.value -> {
                        val quarterString = itemView.context.resources.getString(R.string.quaterly)
                        planDurationType = quarterString.capitalize()
                    }
                    SubscriptionDurationType.YEAR.value -> {
                        val monthlyString = itemView.context.resources.getString(R.string.yearly)
                        planDurationType = monthlyString.capitalize()
                    }
                }
            } else {
                var duration = ""
                // Duration is treated as a day count: it is shown directly for days, divided by 7
                // for weeks and by 30 for months. An unknown type leaves the number empty.
                when (orderItemCell.order.order.pack?.duration_type) {
                    DurationType.DAYS.value -> {
                        duration = (orderItemCell.order.order.pack?.duration?.toString()
                            ?: "")
                    }
                    DurationType.WEEK.value -> {
                        duration = (orderItemCell.order.order.pack?.duration?.div(7)?.toString()
                            ?: "")
                    }
                    DurationType.MONTH.value -> {
                        duration = (orderItemCell.order.order.pack?.duration?.div(30)?.toString()
                            ?: "")
                    }
                }
                // The space and raw duration_type are appended for every type, so a null type
                // yields " null".
                duration += " "
                duration =
                    "$duration${orderItemCell.order.order.pack?.duration_type}"
                planDurationType = duration
            }
            // Only the one-time and subscription values get a display label; any other mode leaves
            // the part after the separator empty.
            var planPriceType = ""
            if (orderItemCell.order.order.pack?.mode == PackPaymentMode.ONE_TIME.value) {
                planPriceType = PackPaymentMode.ONE_TIME.displayValue
            } else if (orderItemCell.order.order.pack?.mode == PackPaymentMode.SUBSCRIPTION.value) {
                planPriceType = PackPaymentMode.SUBSCRIPTION.displayValue
            }

            // TextUtils.concat joins the parts with a space-padded middle dot.
            return TextUtils.concat(
                planDurationType,
                " \u00b7 ",
                planPriceType
            )
        }
    }
}
