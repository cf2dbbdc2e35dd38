/*
 * Renders a NutritionCell in a RecyclerView list of Cell items as a card that shows consumed
 * against target calories, protein, carbs and fat. The delegate claims NutritionCell items,
 * inflates the card layout and hands its three callbacks to each holder. On bind, the holder
 * passes the cell's model to getPercentage for the progress bars, sets the text and visibility of
 * each figure, and chooses the card height. When the model has no meals it shows a call-to-action
 * panel; otherwise it posts a thumbnail loader to run after the bind returns.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.cell.homeActivity.NutritionCell
import com.seltafen.fitness.modules.home.model.NutritionModel
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.setVisibility
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlin.math.roundToInt

/**
 * The three callbacks are kept only so they can be passed to every holder this delegate creates.
 */
class NutritionDelegate(private val onCellClick:(cell : Cell) -> Unit ,private val openOnBoardingClick: () -> Unit,private val exploreMealPlanClick: () -> Unit) :
    AbsListItemAdapterDelegate<NutritionCell, Cell, NutritionDelegate.NutritionDelegateViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): NutritionDelegateViewHolder {
        // The layout is inflated with attachToRoot false because the RecyclerView attaches item
        // views itself.
        return NutritionDelegateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.nutrition_delegate, parent, false), onCellClick, openOnBoardingClick,exploreMealPlanClick)
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
            item is NutritionCell

    /**
     * Payloads are ignored, so every bind redraws the whole card from the cell's meals,
     * firstElement and width.
     */
    override fun onBindViewHolder(item: NutritionCell, holder: NutritionDelegateViewHolder, payloads: MutableList<Any>) {
        holder.bind(item , item.meals, item.firstElement, item.width)
    }

    /**
     * Each lookup goes through findViewById on every bind, so views are found by id again for each
     * item shown.
     */
    class NutritionDelegateViewHolder(itemView: View,
                                      private val onClick : ((cell : Cell) -> Unit),private val openOnBoardingClick: () -> Unit,private val exploreMealPlanClick: () -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item is the cell's meals model and may be null; every read below uses safe calls, so
         * a null item shows zeros and no targets.
         */
        fun bind(cell : NutritionCell, item: NutritionModel?, firstElement: Boolean, width: Int) {
            // Takes 30dp off the given width, rounded by adding 0.5 before truncating: at density
            // 3 that is 90 pixels, so a width of 1080 gives 990.
            val finalwidth = width - (itemView.context.resources.displayMetrics.density * 30 + 0.5f).toInt()
            itemView.findViewById<CardView>(R.id.nutritionLayout).requestLayout()
            itemView.findViewById<CardView>(R.id.nutritionLayout).layoutParams.width = finalwidth
            itemView.findViewById<AppCompatTextView>(R.id.nutritionText).text = item?.title
            // The percentage names do not follow the macros: this value is protein, fatPriceCalc
            // is carbs and carbPriceCal is fat.
            val pricePercentage = getPercentage(item?.nutritionProgress?.protein, item?.meals?.macros?.protein)
            itemView.findViewById<ProgressBar>(R.id.proteinProgress)?.progress = pricePercentage
            Visibility(false, itemView.findViewById(R.id.vWorkoutProteinProgressBar))

            val fatPriceCalc = getPercentage(item?.nutritionProgress?.carbs, item?.meals?.macros?.carbs)
            itemView.findViewById<ProgressBar>(R.id.carbsProgress)?.progress = fatPriceCalc
            Visibility(false, itemView.findViewById(R.id.vWorkoutCarbProgressBar))

            val carbPriceCal = getPercentage(item?.nutritionProgress?.fat, item?.meals?.macros?.fat)
            itemView.findViewById<ProgressBar>(R.id.fatProgress)?.progress = carbPriceCal
            Visibility(false, itemView.findViewById(R.id.vWorkoutFatProgressBar))

            val calsPercentage = getPercentage(item?.nutritionProgress?.calories, item?.meals?.macros?.calories)
            itemView.findViewById<ProgressBar>(R.id.calsProgress)?.progress = calsPercentage

            // The flag is true only when the calorie percentage rounds to 0 and a meals entry
            // exists.
            Visibility(((calsPercentage == 0) and (item?.meals != null)), itemView.findViewById(R.id.vWorkoutCalsProgressBar))

            // Shows consumed calories rounded to a whole number, or "0" when any link in the chain
            // is null.
            itemView.findViewById<AppCompatTextView>(R.id.availableCalories).text =
                    item?.nutritionProgress?.calories?.roundToInt()?.format() ?: "0"

            // With macros present, the target shows as a slash value only when it is above zero;
            // with no macros a generic cals label is used instead.
            if (item?.meals?.macros != null) {
                val text = item.meals!!.macros!!.calories
                Visibility((text > 0), itemView.findViewById(R.id.maxCalories))
                itemView.findViewById<TextView>(R.id.maxCalories).text = itemView.context.getString(com.seltafen.fitness.ui.R.string.nutrition_slash_cals, text.roundToInt().format())
            } else {
                Visibility(true, itemView.findViewById(R.id.maxCalories))
                itemView.findViewById<TextView>(R.id.maxCalories).text = itemView.context.getString(R.string.cals)
            }


            itemView.findViewById<TextView>(R.id.proteinConsumed).text =
                    item?.nutritionProgress?.protein?.roundToInt()?.format() ?: "0"
            if (item?.meals?.macros != null) {
                val proteinTarget = item.meals!!.macros!!.protein
                Visibility((proteinTarget > 0), itemView.findViewById(R.id.proteinAssigned))
                // The text is set only for a positive target; the visibility flag on the line
                // above covers the zero case.
                if (proteinTarget > 0)
                    itemView.findViewById<TextView>(R.id.proteinAssigned).text = itemView.context.getString(
                        com.seltafen.fitness.ui.R.string.text_slashValues, proteinTarget.roundToInt().format())
            } else {
                Visibility(false, itemView.findViewById(R.id.proteinAssigned))
            }


            itemView.findViewById<TextView>(R.id.fatConsumed).text =
                    item?.nutritionProgress?.fat?.roundToInt()?.format() ?: "0"
            if (item?.meals?.macros != null) {
                val fatAssigned = item.meals!!.macros!!.fat
                Visibility((fatAssigned > 0), itemView.findViewById(R.id.fatAssigned))
                if (fatAssigned > 0)
                    itemView.findViewById<TextView>(R.id.fatAssigned).text = itemView.context.getString(
                        com.seltafen.fitness.ui.R.string.text_slashValues, fatAssigned.roundToInt().format())
            } else {
                Visibility(false, itemView.findViewById(R.id.fatAssigned))
            }

            itemView.findViewById<TextView>(R.id.carbsConsumed).text =
                    item?.nutritionProgress?.carbs?.roundToInt()?.format() ?: "0"
            if (item?.meals?.macros != null) {
                val carbsAssigned = item.meals!!.macros!!.carbs
                Visibility((carbsAssigned > 0), itemView.findViewById(R.id.carbsAssigned))
                if (carbsAssigned > 0)
                    itemView.findViewById<TextView>(R.id.carbsAssigned).text = itemView.context.getString(
                        com.seltafen.fitness.ui.R.string.text_slashValues, carbsAssigned.roundToInt().format())
            } else {
                Visibility(false, itemView.findViewById(R.id.carbsAssigned))
            }
            // The outline shadow colour setters exist only from API 28, so the elevation and both
            // shadow colours are applied only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                itemView.findViewById<CardView>(R.id.nutritionLayout)
                    .setCardElevation(itemView.resources.getDimension(R.dimen.margin_6))
                itemView.findViewById<CardView>(R.id.nutritionLayout).outlineAmbientShadowColor =
                    ContextCompat.getColor(itemView.context, R.color.black_shadow)
                itemView.findViewById<CardView>(R.id.nutritionLayout).outlineSpotShadowColor =
                    ContextCompat.getColor(itemView.context, R.color.black_shadow)
            }

            // Builds the card background from the configured meal colours, running top right to
            // bottom left with a 12dp corner radius.
            val backgroundShape = ViewUtils.getGradientDrawable(ConfigUtils.getMealColors(), GradientDrawable.Orientation.TR_BL,
                itemView.context.dipToPixels(12f).toFloat())

            Visibility(cell.showsHomeCardPattern, itemView.findViewById(R.id.iv_overlay_icon))
            Visibility(true, itemView.findViewById(R.id.iv_overlay_gloss))

            // isNullOrEmpty treats a null chain and an empty thumbnail string the same way:
            // gradient background and the static nutrition icon.
            if (item?.meals?.thumbnail.isNullOrEmpty()) {
                itemView.findViewById<ConstraintLayout>(R.id.cl_meal).background = backgroundShape
                itemView.findViewById<View>(R.id.gradient_before).visibility = View.GONE
                itemView.findViewById<AppCompatImageView>(R.id.iv_overlay_icon)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_nutrition_outline_white))
            } else {
                itemView.findViewById<View>(R.id.gradient_before).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.cl_meal).background = backgroundShape
                val mealLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_meal)
                // Both branches first set the gradient background; the loader is posted to run on
                // the view's message queue after this bind returns, with the width, item, cell and
                // firstElement it needs.
                mealLayout.post(NutritionMealThumbnailLoader(mealLayout, this, width, item, cell, firstElement))

            }
            itemView.setOnClickListener {
                // Builds a new NutritionCell from item, firstElement and width instead of passing
                // the bound cell on.
                onClick(NutritionCell(item, firstElement, width))
            }
            // Without meals the target panel is shown and the height follows the cell's flags,
            // checked in order: calc target gives a square card (finalwidth 990 gives 990),
            // explore divides by 1.1, and if neither is set the panel is hidden and the height is
            // finalwidth/1.33.
            if (item?.meals==null){
                itemView.findViewById<ConstraintLayout>(R.id.cl_target_calories).setVisibility(true)
                if (cell.showCalcTargetView){
                    itemView.findViewById<AppCompatButton>(R.id.ctaNutrition).text= itemView.context.keyToString("completeProfile", com.seltafen.fitness.ui.R.string.completeProfile)
                    itemView.findViewById<AppCompatTextView>(R.id.inCompleteOnBoardingText).setVisibility(true)
                    itemView.findViewById<AppCompatTextView>(R.id.inCompleteOnBoardingText).text= itemView.context.keyToString("getRecommendedPlanTitle", com.seltafen.fitness.ui.R.string.getRecommendedPlanTitle)
                    itemView.findViewById<CardView>(R.id.nutritionLayout).layoutParams.height=(finalwidth/1f).toInt()
                }else if (cell.showExploreNutritionView){
                    itemView.findViewById<AppCompatTextView>(R.id.inCompleteOnBoardingText).setVisibility(false)
                    itemView.findViewById<AppCompatButton>(R.id.ctaNutrition).text= itemView.context.keyToString("exploreMealPlans", com.seltafen.fitness.ui.R.string.exploreMealPlans)
                    itemView.findViewById<CardView>(R.id.nutritionLayout).layoutParams.height=(finalwidth/1.1f).toInt()
                }else{
                    itemView.findViewById<ConstraintLayout>(R.id.cl_target_calories).setVisibility(false)
                    itemView.findViewById<CardView>(R.id.nutritionLayout).layoutParams.height=(finalwidth/1.33f).toInt()
                }

                // The listener reads the captured cell's flags when clicked, in the same order as
                // above; with neither flag set a click does nothing.
                itemView.findViewById<AppCompatButton>(R.id.ctaNutrition).setOnClickListener{
                    if (cell.showCalcTargetView){
                        openOnBoardingClick()
                    }else if (cell.showExploreNutritionView){
                        exploreMealPlanClick()
                    }
                }
            }
            else{
                // With meals present the panel is always hidden and the card uses the 1.33 ratio,
                // for example 990/1.33 truncates to 744.
                itemView.findViewById<ConstraintLayout>(R.id.cl_target_calories).setVisibility(false)
                itemView.findViewById<CardView>(R.id.nutritionLayout).layoutParams.height=(finalwidth/1.33f).toInt()
            }

        }
    }
}

/**
 * Returns 0 when either value is null or the total is zero, so a missing target never divides by
 * zero. Otherwise it rounds progress/total×100: 45 of 150 gives 30. It is not capped, so 180 of
 * 150 gives 120, and ProgressBar clamps the value to its range when it is set.
 */
fun getPercentage(progress: Double?, total: Double?): Int {
    return if (progress != null && total != null && total != 0.0) {
        ((progress / total) * 100).roundToInt()
    } else {
        0
    }
}
