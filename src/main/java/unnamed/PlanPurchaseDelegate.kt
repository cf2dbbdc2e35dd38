/*
 * Binds purchase-plan cells into card views inside a RecyclerView through an adapter delegate.
 * onBindViewHolder sizes the card and sets its margins according to the horizontal flag. It then
 * hands the cell to the view holder, which fills the title and subtitle, wires the card click to
 * onCellClicked, builds the price pill and loads the pack image. setupPlanOptions empties
 * priceContainer and then fills the single included pill from the first plan option. That pill's
 * click reports the cell and that option to onOptionClicked.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import com.seltafen.fitness.modules.purchase.cell.PlanPurchaseCell
import com.seltafen.fitness.modules.purchase.cell.bottomLeft
import com.seltafen.fitness.modules.purchase.cell.bottomRight
import com.seltafen.fitness.modules.purchase.cell.topLeft
import com.seltafen.fitness.modules.purchase.cell.topRight
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.core.TrainerRepository
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.math.roundToInt

/**
 * Adapter delegate for PlanPurchaseCell items. When no color is passed, it is read from the
 * trainer's best-value colour with '#' stripped, falling back to "000000"; the code later prefixes
 * '#' and parses it. isHorizontal changes both the card sizing and the text line limits.
 */
class PlanPurchaseDelegate(
    val onCellClicked: (Cell) -> Unit,
    val onOptionClicked: (
        Cell, PlanOptionsCell
    ) -> Unit,
    val isHorizontal: Boolean = false,
    // Best-value stroke colour as a hex string without the leading '#'
    val color: String = TrainerRepository.getTrainer()?.getBestValueColor()?.replace("#", "") ?: "000000"
) : AbsListItemAdapterDelegate<PlanPurchaseCell, Cell, PlanPurchaseDelegate.PlanPurchaseViewHolder>() {
    /**
     * This delegate claims a position only when its item is a PlanPurchaseCell, so every other
     * Cell type falls through to other delegates.
     */
    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is PlanPurchaseCell
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the view itself; the
     * parent is still passed so the layout's root params are kept.
     */
    override fun onCreateViewHolder(parent: ViewGroup): PlanPurchaseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cell_pack, parent, false)
        return PlanPurchaseViewHolder(view)
    }

    override fun onBindViewHolder(
        item: PlanPurchaseCell,
        holder: PlanPurchaseViewHolder,
        payloads: MutableList<Any>
    ) {
        val itemView = holder.itemView
        val context = itemView.context
        val marginVSmall = context.resources.getDimensionPixelOffset(R.dimen.dimen_14)
        val marginHorizontal = context.resources.getDimensionPixelOffset(R.dimen.card_margin_start)
        val packageLayoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        // In a horizontal row, unless the cell asks to fill the width, the card is 85% of the
        // screen and the image follows a 1.6 ratio. For example, a 1080 px screen gives a width of
        // 918 and an image height of 918 / 1.6 = 573.75, rounded to 574. The cast requires the
        // root of cell_pack to be a CardView.
        if (isHorizontal && item.fillWidth != true) {
            val width = (getScreenWidth() * 0.85).toInt()
            itemView.layoutParams.width = width
            itemView.findViewById<AppCompatImageView>(R.id.ivPackImage).layoutParams.height =
                (width / 1.6).roundToInt()
            (itemView as CardView).cardElevation = 8f
            packageLayoutParams.setMargins(0, marginVSmall, 0, marginVSmall)
        } else {
            // In vertical lists the card gets card_margin_start on both sides, whereas the
            // horizontal branch sets only vertical margins.
            packageLayoutParams.setMargins(
                marginHorizontal,
                marginVSmall,
                marginHorizontal,
                marginVSmall
            )
        }
        // Reassigning the params makes the view request a layout so the new margins take effect.
        itemView.layoutParams = packageLayoutParams
        holder.bind(item)
    }

    inner class PlanPurchaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(cell: PlanPurchaseCell) {
            // Every bound card gets the same transition name for the pack image.
            ViewCompat.setTransitionName(itemView.findViewById(R.id.ivPackImage), "pack_image")
            // Min and max lines are both 4, so subtitles in a horizontal row take equal height and
            // long titles end in an ellipsis.
            if (isHorizontal) {
                itemView.findViewById<AppCompatTextView>(R.id.tvTitle).setSingleLine()
                itemView.findViewById<AppCompatTextView>(R.id.tvTitle).ellipsize =
                    TextUtils.TruncateAt.END
                itemView.findViewById<AppCompatTextView>(R.id.tvSubTitle).minLines = 4
                itemView.findViewById<AppCompatTextView>(R.id.tvSubTitle).maxLines = 4
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text =
                cell.packWrap.pack.getTitleLocalized()
            itemView.findViewById<AppCompatTextView>(R.id.tvSubTitle).text =
                cell.packWrap.pack.getDescriptionLocalized()
            // The listener is replaced on each bind, so a recycled holder reports the cell it
            // currently shows.
            itemView.setOnClickListener {
                onCellClicked.invoke(cell)
            }
            setupPlanOptions(cell)

            val imageView: AppCompatImageView = itemView.findViewById(R.id.ivPackImage)
            // post defers the load until the current layout pass has applied the height set in
            // onBindViewHolder. When the pack has no image, no load starts.
            imageView.post {
                cell.packWrap.pack.image?.let {
                    imageView.findViewById<AppCompatImageView>(R.id.ivPackImage).loadImagePlaceHolder(
                        url = it.optimizedImageUrl(), placeholder = R.drawable.ic_placeholder_big
                    )
                }
            }
        }

        /**
         * Clearing priceContainer stops a recycled holder from keeping pills added during an
         * earlier bind.
         */
        private fun setupPlanOptions(cell: PlanPurchaseCell) {
            itemView.findViewById<LinearLayout>(R.id.priceContainer).let {
                it.removeAllViews()
            }
            setUpSinglePlanOption(cell)
        }

        /**
         * A whole number such as 12.0 becomes "12". Other values go through format(2), which falls
         * back to an empty string when it returns null; a null input also gives "".
         */
        private fun getDoubleNumber(number: Double?): String {
            if (number != null && number.toString().endsWith(".0")) return number.toString()
                .replace(".0", "")
            return if (number != null) {
                number.format(2) ?: ""
            } else {
                ""
            }
        }

        /**
         * Shows the scrollable pill row and hides the single included pill. Each option is
         * inflated with attachToRoot false and then added explicitly, so a null planOptions leaves
         * the row empty.
         */
        private fun setUpMultiplePlanOptions(cell: PlanPurchaseCell) {

            itemView.findViewById<HorizontalScrollView>(R.id.hsPlanPrice).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.includePlanPrice).visibility = View.GONE


            cell.planOptions?.forEach { option ->
                val planOptionsLayout =
                    LayoutInflater.from(itemView.context).inflate(
                        R.layout.item_plan_option_pill,
                        itemView.findViewById<LinearLayout>(R.id.priceContainer),
                        false
                    )

                // The safe calls let the pill layout leave out any of the four corner labels.
                planOptionsLayout.findViewById<TextView>(R.id.tvTopLeft)
                    ?.setText(option.topLeft(planOptionsLayout.context))

                planOptionsLayout.findViewById<TextView>(R.id.tvBottomLeft)
                    ?.setText(option.bottomLeft(planOptionsLayout.context))

                planOptionsLayout.findViewById<TextView>(R.id.tvTopRight)
                    ?.setText(option.topRight(planOptionsLayout.context))

                planOptionsLayout.findViewById<TextView>(R.id.tvBottomRight)
                    ?.setText(option.bottomRight(planOptionsLayout.context))

                // Each pill's click carries the exact option that the pill renders.
                planOptionsLayout.setOnClickListener {
                    onOptionClicked.invoke(cell, option)
                }
                itemView.findViewById<LinearLayout>(R.id.priceContainer)
                    .addView(planOptionsLayout)
            }
        }

        private fun setUpSinglePlanOption(cell: PlanPurchaseCell) {
            // This is the reverse of the multiple-option path: the scroll row is hidden and the
            // included pill is shown.
            itemView.findViewById<HorizontalScrollView>(R.id.hsPlanPrice).visibility = View.GONE
            itemView.findViewById<View>(R.id.includePlanPrice).visibility = View.VISIBLE
            val pricePill = itemView.findViewById<View>(R.id.includePlanPrice)
            // A null planOptions leaves the pill's texts, stroke and click untouched; a non-null
            // list must hold at least one entry because get(0) is used.
            cell.planOptions?.get(0)?.let { planOption ->
                val context = itemView.context

                pricePill.findViewById<AppCompatTextView>(R.id.tvTopLeft)
                    .setText(planOption.topLeft(context))

                pricePill.findViewById<AppCompatTextView>(R.id.tvBottomLeft)
                    .setText(planOption.bottomLeft(context))

                pricePill.findViewById<AppCompatTextView>(R.id.tvTopRight)
                    .setText(planOption.topRight(context))

                pricePill.findViewById<AppCompatTextView>(R.id.tvBottomRight)
                    .setText(planOption.bottomRight(context))
                // This path hides the best-price label even when a best value is inferred; only
                // the stroke signals it.
                pricePill.findViewById<AppCompatTextView>(R.id.bestPriceTV).visibility = View.GONE

                val margin = itemView.resources.getDimensionPixelOffset(
                    R.dimen.dimen_5
                )
                val marginVertical = itemView.resources.getDimensionPixelOffset(
                    R.dimen.dimen_15
                )
                val constraintLayout =
                    pricePill.findViewById<ConstraintLayout>(R.id.pill_container)
                // The pill container's margins are 5 dimen units horizontally and 15 vertically.
                val layoutParams = constraintLayout.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(
                    margin, marginVertical, margin, marginVertical
                )
                // The stroke is 3 px wide. A best-value pack uses the configured colour, for
                // example "FF5722" parsed as "#FF5722", and any other pack gets black. The cast
                // requires the background to be a GradientDrawable.
                if (cell.packWrap.shouldInferBestValue()) {
                    val strokeColor = Color.parseColor("#$color")
                    (constraintLayout.background as GradientDrawable).setStroke(
                        3,
                        strokeColor
                    )
                } else {
                    (constraintLayout.background as GradientDrawable).setStroke(
                        3,
                        Color.BLACK
                    )
                }
                // Tapping the pill reports the first option, the one whose texts it shows.
                pricePill.setOnClickListener {
                    onOptionClicked.invoke(cell, planOption)
                }
            }
        }
    }
}
