/*
 * Renders a WaterCell as a tappable card inside a RecyclerView list of Cell items. The adapter
 * routes WaterCell items here through isForViewType, onCreateViewHolder inflates the water layout,
 * and onBindViewHolder fills in the texts, goal progress, click handling, shadows, gradient and
 * overlays. Consumed and goal amounts pass through localUnit and formatting, then go to
 * setWaterGoalCompletionProgress, which relies on the viewHolder field that onBindViewHolder
 * assigns first.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.WaterCell
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.addSeparator
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

class WaterDelegate(
    private val onCellClick: (Cell) -> Unit
) :
    AbsListItemAdapterDelegate<WaterCell, Cell, WaterDelagteViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): WaterDelagteViewHolder {
        return WaterDelagteViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.water_delegate, parent, false),
            onCellClick
        )
    }

    /**
     * Claims a list position only by runtime type, so every WaterCell in the list is handled by
     * this delegate.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WaterCell
    }

    /**
     * Holds the holder bound most recently; setWaterGoalCompletionProgress reads its views, so
     * this must be assigned before that method runs.
     */
    private lateinit var viewHolder: WaterDelagteViewHolder
    override fun onBindViewHolder(
        item: WaterCell,
        holder: WaterDelagteViewHolder,
        payloads: MutableList<Any>
    ) {
        viewHolder = holder

        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_water).text =
            item.modelResponse.title


        // A null waterProgressQuantity yields 0.0, so both the progress text and the percentage
        // fall back to zero.
        val consumed = if (item.modelResponse.waterProgressQuantity != null &&
            item.modelResponse.waterProgressQuantity != null
        )
            (item.modelResponse.waterProgressQuantity ?: 0.0).localUnit("water")
        else 0.0


        // The consumed value is formatted with 1 as the digit argument, then localized and given a
        // separator before it is shown.
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_water_progress).text =
            addSeparator(
                localeDouble(format(consumed, 1))
            )

        // A missing totalWaterQuantity makes the goal 0.0, which makes the percentage division
        // throw and leaves the progress at zero.
        val max =
            if (item.modelResponse.totalWaterQuantity != null) (item.modelResponse.totalWaterQuantity ?: 0.0).localUnit("water") else 0.0

        // Without a required or default water goal only the unit is shown and the progress bar is hidden
        if (!item.modelResponse.waterRequired && UserRepository.getCurrentUser()?.user?.defaults?.get(
                "defaultWater"
            ) == null
        ) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_water_goal).text =
                "${"water".localUnit()}"
            Visibility(false, holder.itemView.findViewById<ProgressBar>(R.id.pb_goal_completion))
        } else {
            // Shows the goal through the water_slash string, with the formatted goal and the unit
            // name as its two arguments.
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_water_goal).text =
                holder.itemView.context.getString(
                    com.seltafen.fitness.ui.R.string.water_slash,
                    format(max, 1),
                    "water".localUnit()
                )
            setWaterGoalCompletionProgress(consumed, max)
        }

        holder.itemView.findViewById<CardView>(R.id.cv_water).apply {
            // A click passes a new WaterCell built from this item's model and width, not the bound
            // item itself.
            setOnClickListener {
                onCellClick.invoke(
                    WaterCell(
                        item.modelResponse,
                        item.width
                    )
                )
            }
            // Outline shadow colors exist only from API 28, so elevation and shadow tint are
            // applied only on those devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cardElevation = resources.getDimension(R.dimen.margin_6)
                outlineAmbientShadowColor =
                    ContextCompat.getColor(context, R.color.black_shadow)
                outlineSpotShadowColor =
                    ContextCompat.getColor(context, R.color.black_shadow)
            }
        }

        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_water).apply {
            // Uses the configured water colors running from top right to bottom left, with 12dp
            // converted by dipToPixels as the last argument.
            background = ViewUtils.getGradientDrawable(
                ConfigUtils.getWaterColors(),
                GradientDrawable.Orientation.TR_BL, dipToPixels(context, 12f).toFloat()
            )
        }

        // The pattern icon follows showsHomeCardPattern while the gloss is always shown; the icon
        // drawable is set in both cases.
        Visibility(item.showsHomeCardPattern, holder.itemView.findViewById<AppCompatImageView>(R.id.iv_overlay_icon))
        Visibility(true, holder.itemView.findViewById<AppCompatImageView>(R.id.iv_overlay_gloss))
        holder.itemView.findViewById<AppCompatImageView>(R.id.iv_overlay_icon).setImageDrawable(
            ContextCompat.getDrawable(
                holder.itemView.context,
                R.drawable.ic_water_oultine_white
            )
        )
    }

    private fun setWaterGoalCompletionProgress(waterConsumed: Double, maxWater: Double) {

        Visibility(true, viewHolder.itemView.findViewById<ProgressBar>(R.id.pb_goal_completion))
        try {
            // Example: 1.5 consumed of 2.0 gives 0.75, which scales to 75 and rounds half up to
            // progress 75. For 1 of 3, DECIMAL32 keeps seven digits, so 0.3333333 becomes 33.33333
            // and rounds to 33.
            val completionPercentageBigDecimal = BigDecimal(waterConsumed)
                .divide(BigDecimal(maxWater), MathContext.DECIMAL32)
                .scaleByPowerOfTen(2)
                .setScale(0, RoundingMode.HALF_UP)
            viewHolder.itemView.findViewById<ProgressBar>(R.id.pb_goal_completion)
                .setProgress(completionPercentageBigDecimal.intValueExact())
        } catch (e: ArithmeticException) {
            // A zero goal makes divide throw ArithmeticException, so the bar shows zero instead of
            // the bind failing.
            viewHolder.itemView.findViewById<ProgressBar>(R.id.pb_goal_completion).progress = 0
        }
    }
}
