/*
 * Shows one day's nutrition intake (calories, protein, fat and carbs) against the targets
 * suggested for that day of the week, and offers tiles that open the meal plan, the supplements
 * and recipe browsing. Two LiveData streams from the view model feed the screen: the week stream
 * supplies targets, ProgressBar maxima and which tiles appear, and the day-wise stream supplies
 * what was eaten. The two paths share state through lastDayWiseWrap and through the ProgressBar
 * max values, which the intake path reads to compute calories left. The arguments bundle built by
 * newInstance selects the data to load and is also forwarded to every activity launched from here.
 */
package com.seltafen.fitness.nutrition.fragments

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.activities.BrowseRecipeActivity
import com.seltafen.fitness.nutrition.activities.MealPlanActivity
import com.seltafen.fitness.nutrition.vms.NutritionOverviewViewModel
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.getScreenWidth
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.components.DayWiseWrap
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.Meals
import com.seltafen.repository.data.proteinPercentage
import com.seltafen.repository.data.carbsPercentage
import com.seltafen.repository.data.fatPercentage
import com.seltafen.repository.util.ConfigUtils
import kotlin.math.abs
import kotlin.math.roundToInt

class NutritionOverviewFragment : BaseFragment<NutritionOverviewViewModel>() {
    /**
     * LazyThreadSafetyMode.NONE skips synchronization, so the first access must come from a single
     * thread; here every access happens in view callbacks and observers on the main thread.
     */
    override val viewModel: NutritionOverviewViewModel by lazy(LazyThreadSafetyMode.NONE, NutritionOverviewViewModelProvider(this, null, null))

    /**
     * Caches the most recent day-wise data, including null, so setSuggestedMealData can replay it
     * once the targets and ProgressBar maxima are in place.
     */
    private var lastDayWiseWrap: DayWiseWrap? = null

    override fun getLayoutRes() = R.layout.fragment_nutrition_overview

    /**
     * Relies on requireView(), so it must run only after the fragment's view exists; it styles the
     * header, builds the three tiles, then starts observing data.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        val gradient = ConfigUtils.getMealColors()
        val topView: ConstraintLayout = requireView().findViewById(R.id.topView)
        // The config meal colours fill the top area as a gradient running from top-right to
        // bottom-left.
        topView.background = ViewUtils.getGradientDrawable(gradient, GradientDrawable.Orientation.TR_BL)
        // The tiles get their default icons and titles here; modifyMealAndSupplementTabHeader
        // later changes titles, widths and visibility once the week data shows what is suggested.
        setMealTabHeader()
        setSupplementTabHeader()
        setBrowseRecipeHeader()
        // Without arguments, no data is observed and the date label keeps its layout text.
        arguments?.let {
            // Missing keys fall back to an empty reference, an empty date and day index 0.
            val weekDocReference = it.getString("weekDocReference", "")
            val selectedDate = it.getString("selectedDate", "")
            val dayIndex = it.getInt("dayIndex", 0)
            // The week observer sets the suggested targets, including the ProgressBar max values.
            // The day-wise observer computes "left" from those maxes, and the week observer
            // reapplies the latest day data after setting them.
            viewModel.getWeekWrap(weekDocReference, dayIndex).observe(viewLifecycleOwner, SuggestedMealWeekObserver(dayIndex, this))
            viewModel.getDayWise(selectedDate).observe(viewLifecycleOwner, Observer { data -> setDayWiseWrapData(data) })
            // An empty date leaves the date label unchanged instead of formatting an empty string.
            if (selectedDate.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvDate).text = DateHelper.getFormattedDate(selectedDate, getString(R.string.today), getString(R.string.yesterday))
            }
        }
        val backButton: AppCompatImageView = requireView().findViewById(R.id.backButton)
        backButton.setOnClickListener { activity?.onBackPressed() }
        // Tapping this view opens the meal plan in its non-supplement mode, the same as the meal
        // tile.
        val ivFoodAte: AppCompatTextView = requireView().findViewById(R.id.ivFoodAte)
        ivFoodAte.setOnClickListener {
            launchMealPlan(false)
        }
    }

    /**
     * The isSupplement flag selects between meal and supplement content in MealPlanActivity; the
     * meal and supplement tiles pass false and true.
     */
    private fun launchMealPlan(isSupplement: Boolean) {
        val intent = Intent(activity, MealPlanActivity::class.java)
        arguments?.let { bundle ->
            bundle.putBoolean("key_is_supplement", isSupplement)
            bundle.putBoolean("key_can_add", true)
            intent.putExtras(bundle)
        }
        startActivity(intent)
        // The slide animation is applied right after startActivity so it covers this transition.
        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }

    /**
     * Renders the day's intake. All values are rounded to whole units before display and
     * comparison, so 0.4 g of protein counts as 0. Null data, or data with no macro, only updates
     * the cache and leaves the views as they are.
     */
    private fun setDayWiseWrapData(dayWiseWrap: DayWiseWrap?) {
        lastDayWiseWrap = dayWiseWrap
        dayWiseWrap?.dayWise?.macro?.apply {
            val tvCalories: AppCompatTextView = requireView().findViewById(R.id.tvCalories)
            tvCalories.text = calories.roundToInt().format()
            val tvProtein: AppCompatTextView = requireView().findViewById(R.id.proteinProText)
            tvProtein.text = protein.roundToInt().format()
            val tvFat: AppCompatTextView = requireView().findViewById(R.id.fatProText)
            tvFat.text = fat.roundToInt().format()
            val tvCarbs: AppCompatTextView = requireView().findViewById(R.id.carbsProText)
            tvCarbs.text = carbs.roundToInt().format()
            // The unit labels are made visible only once real intake data arrives.
            Visibility(true, requireView().findViewById(R.id.caloriesNotation), requireView().findViewById(R.id.proteinNotation), requireView().findViewById(R.id.fatNotation), requireView().findViewById(R.id.carbsNotation))
            // The placeholder view for each macro is hidden only when its rounded value is above
            // zero. A rounded value of 0 shows the placeholder.
            requireView().findViewById<View>(R.id.vWorkoutProteinProgressBar).visibility = if (protein.roundToInt() > 0) View.GONE else View.VISIBLE
            requireView().findViewById<View>(R.id.vWorkoutCarbsProgressBar).visibility = if (carbs.roundToInt() > 0) View.GONE else View.VISIBLE
            requireView().findViewById<View>(R.id.vWorkoutFatProgressBar).visibility = if (fat.roundToInt() > 0) View.GONE else View.VISIBLE
            requireView().findViewById<View>(R.id.vWorkoutCalsProgressBar).visibility = if (calories.roundToInt() > 0) View.GONE else View.VISIBLE
            // Percentages are capped at 100, so overeating a macro still reads as at most 100%.
            val proteinPercent = minOf(100.0, proteinPercentage())
            val carbsPercent = minOf(100.0, carbsPercentage())
            val fatPercent = minOf(100.0, fatPercentage())
            // Progress uses the same rounded grams as the labels, against the max set by
            // setSuggestedMealData; without an assigned meal every bar reads 0.
            requireView().findViewById<ProgressBar>(R.id.proteinProgress).progress = if (viewModel.isMealAssigned) protein.roundToInt() else 0
            requireView().findViewById<ProgressBar>(R.id.carbsProgress).progress = if (viewModel.isMealAssigned) carbs.roundToInt() else 0
            requireView().findViewById<ProgressBar>(R.id.fatProgress).progress = if (viewModel.isMealAssigned) fat.roundToInt() else 0
            Visibility(viewModel.isMealAssigned, requireView().findViewById(R.id.vWorkoutProteinProgressBar), requireView().findViewById(R.id.proteinProgress), requireView().findViewById(R.id.vWorkoutCarbsProgressBar),
                    requireView().findViewById(R.id.carbsProgress), requireView().findViewById(R.id.vWorkoutFatProgressBar), requireView().findViewById(R.id.fatProgress))
            // The percentage is appended in a different place depending on the mode: after the
            // gram unit when no meal is assigned, and after the macro name when one is.
            if (!viewModel.isMealAssigned) {
                requireView().findViewById<AppCompatTextView>(R.id.proteinNotation).text = TextUtils.concat(getString(R.string.nutrition_gram), spannablePercentText(proteinPercent))
                requireView().findViewById<AppCompatTextView>(R.id.fatNotation).text = TextUtils.concat(getString(R.string.nutrition_gram), spannablePercentText(fatPercent))
                requireView().findViewById<AppCompatTextView>(R.id.carbsNotation).text = TextUtils.concat(getString(R.string.nutrition_gram), spannablePercentText(carbsPercent))
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.proteinText).text = TextUtils.concat(getString(R.string.protein), spannablePercentText(proteinPercent))
                requireView().findViewById<AppCompatTextView>(R.id.fatText).text = TextUtils.concat(getString(R.string.fat), spannablePercentText(fatPercent))
                requireView().findViewById<AppCompatTextView>(R.id.carbText).text = TextUtils.concat(getString(R.string.carb), spannablePercentText(carbsPercent))
            }
            requireView().findViewById<ProgressBar>(R.id.calsProgress).progress = if (viewModel.isMealAssigned) calories.roundToInt() else 0
            // Example: a max of 2000 and 1500 kcal eaten gives left = 500, shown as "500 Left".
            // Eating 2300 kcal gives -300, which falls to the last branch. With a max of 0 (no
            // targets yet) and intake above 0, left is negative and no branch changes the label.
            val left = requireView().findViewById<ProgressBar>(R.id.calsProgress).max - calories.roundToInt()
            if (left > 0) {
                Visibility(true, requireView().findViewById(R.id.tvCaloriesLeft))
                requireView().findViewById<AppCompatTextView>(R.id.tvCaloriesLeft).text = "${left.format()} Left"
            } else if (calories.roundToInt() == 0) {
                Visibility(false, requireView().findViewById(R.id.tvCaloriesLeft))
            } else if (requireView().findViewById<ProgressBar>(R.id.calsProgress).max > 0) {
                // The overeating note comes from the trainer's app config strings; the
                // extra-calories line is shown only if that note is non-empty and the nutrition
                // config enables showExtraCalories.
                val noteText = TrainerRepository.getTrainer()?.trainer?.appConfig?.stringsConfig?.get("overeatCaloriesText")
                val showExtra = !noteText.isNullOrEmpty() && TrainerRepository.getTrainer()?.trainer?.appConfig?.nutrition?.showExtraCalories == true
                Visibility(showExtra, requireView().findViewById(R.id.tvCaloriesLeft))
                // abs turns the overshoot into a positive number; for example, -300 becomes "300"
                // followed by the note.
                requireView().findViewById<AppCompatTextView>(R.id.tvCaloriesLeft).text = "${abs(left).format()} $noteText"
            }
        }
    }

    /**
     * Builds the bold " • N%" suffix for a macro label. A percent of exactly 0.0 yields an empty
     * sequence, so the label is left without a suffix. The bold span covers the whole suffix,
     * including the bullet.
     */
    private fun spannablePercentText(percent: Double): CharSequence {
        return if (percent == 0.0) ""
        else SpannableString(" ${getString(R.string.bullet)} ${percent.format(0)}%")
                .apply { setSpan(StyleSpan(Typeface.BOLD), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    /**
     * Applies the suggested targets for dayIndex and decides which tiles appear. It does nothing
     * when weekWrap or its days are null, so the previous targets stay on screen.
     */
    internal fun setSuggestedMealData(dayIndex: Int, weekWrap: WeekWrap?) {
        weekWrap?.let {
            if (it.week?.days != null) {
                val meals = it.getMeals(dayIndex)
                val supplements = it.getSupplements(dayIndex)
                val isMealPresent = hasSuggestedMeal(meals)
                val isSupplementPresent = hasSuggestedSupplement(supplements)
                // This runs before the macro check, so the tile layout follows the suggested meals
                // and supplements even when the meals carry no macros.
                modifyMealAndSupplementTabHeader(isMealPresent, isSupplementPresent)
                Visibility(isMealPresent, requireView().findViewById(R.id.vWorkoutProteinProgressBar), requireView().findViewById(R.id.proteinProgress), requireView().findViewById(R.id.vWorkoutFatProgressBar),
                        requireView().findViewById(R.id.carbsProgress), requireView().findViewById(R.id.vWorkoutCarbsProgressBar), requireView().findViewById(R.id.fatProgress))
                val macros = meals?.macros
                // Suggested macros become both the "max" labels and the ProgressBar maxima that
                // setDayWiseWrapData uses for progress and for calories left.
                if (macros != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvMaxCalories).text = getString(R.string.text_secondaryCals, macros.calories.roundToInt().format())
                    requireView().findViewById<AppCompatTextView>(R.id.proteinMaxText).text = getString(R.string.text_secondaryCals, macros.protein.roundToInt().format())
                    requireView().findViewById<AppCompatTextView>(R.id.fatMaxText).text = getString(R.string.text_secondaryCals, macros.fat.roundToInt().format())
                    requireView().findViewById<AppCompatTextView>(R.id.carbsMaxText).text = getString(R.string.text_secondaryCals, macros.carbs.roundToInt().format())
                    requireView().findViewById<ProgressBar>(R.id.proteinProgress).max = macros.protein.roundToInt()
                    requireView().findViewById<ProgressBar>(R.id.carbsProgress).max = macros.carbs.roundToInt()
                    requireView().findViewById<ProgressBar>(R.id.fatProgress).max = macros.fat.roundToInt()
                    requireView().findViewById<ProgressBar>(R.id.calsProgress).max = macros.calories.roundToInt()
                    // This shows the full target as remaining before intake is known.
                    // setDayWiseWrapData replaces it with day data, reapplied here if it already arrived.
                    requireView().findViewById<AppCompatTextView>(R.id.tvCaloriesLeft).text = "${macros.calories.roundToInt().format()} Left"
                    // The three macro bars are shown again after the earlier visibility call hid
                    // them when no first-group meal items exist.
                    Visibility(true, requireView().findViewById(R.id.proteinProgress), requireView().findViewById(R.id.carbsProgress), requireView().findViewById(R.id.fatProgress))
                    // If no day data has arrived yet, the cached value is null and this call only
                    // stores null again.
                    setDayWiseWrapData(lastDayWiseWrap)
                } else {
                    // Without macros there is no target, so the bars and the left label are hidden
                    // and every bar is reset to 0.
                    Visibility(false, requireView().findViewById(R.id.vWorkoutCalsProgressBar), requireView().findViewById(R.id.tvCaloriesLeft), requireView().findViewById(R.id.proteinProgress), requireView().findViewById(R.id.carbsProgress),
                            requireView().findViewById(R.id.fatProgress))
                    requireView().findViewById<ProgressBar>(R.id.proteinProgress).progress = 0
                    requireView().findViewById<ProgressBar>(R.id.carbsProgress).progress = 0
                    requireView().findViewById<ProgressBar>(R.id.fatProgress).progress = 0
                    requireView().findViewById<ProgressBar>(R.id.calsProgress).progress = 0
                    // A calorie max of 0 means later intake gives a negative left while the max >
                    // 0 check fails, so the hidden left label is not updated.
                    requireView().findViewById<ProgressBar>(R.id.calsProgress).max = 0
                }
            }
        }
    }

    // Only the first meal group decides whether anything is suggested
    private fun hasSuggestedMeal(meals: Meals?) = meals?.groups?.firstOrNull()?.foodItems?.isNotEmpty() == true

    /**
     * Applies the same first-group rule as hasSuggestedMeal, but checks that group's supplements
     * list instead of its food items.
     */
    private fun hasSuggestedSupplement(meals: Meals?) = meals?.groups?.firstOrNull()?.supplements?.isNotEmpty() == true

    private fun setMealTabHeader() {
        // The three tiles share one included layout, so each one looks up its own iv_left_drawable
        // and tv_title inside its include.
        val inclayout: View = requireView().findViewById(R.id.incMeals)
        inclayout.findViewById<AppCompatImageView>(R.id.iv_left_drawable).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_meal_plan))
        inclayout.findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.mealPlanTitle)
        inclayout.setOnClickListener { launchMealPlan(false) }
    }

    private fun setSupplementTabHeader() {
        val inclayout: View = requireView().findViewById(R.id.incSupplements)
        inclayout.findViewById<AppCompatImageView>(R.id.iv_left_drawable).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_supplements))
        inclayout.findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.supplementsTitle)
        inclayout.setOnClickListener { launchMealPlan(true) }
    }

    private fun setBrowseRecipeHeader() {
        // Unlike the meal tiles, this tile forwards the arguments unchanged, adds no flags and
        // sets no transition animation.
        val inclayout: View = requireView().findViewById(R.id.incBrowseRecipe)
        inclayout.findViewById<AppCompatImageView>(R.id.iv_left_drawable).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_browse_recipe))
        inclayout.findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.browseRecipesTitle)
        inclayout.setOnClickListener {
            val intent = Intent(activity, BrowseRecipeActivity::class.java)
            arguments?.let { bundle -> intent.putExtras(bundle) }
            startActivity(intent)
        }
    }

    /**
     * Lays out the meal, supplement and browse-recipe tiles. A tile that is shown alone is widened
     * to the screen width minus dimen_20, at a height of dimen_50. The "view ..." titles are used
     * only when a single tile is present and recipe browsing is hidden.
     */
    private fun modifyMealAndSupplementTabHeader(isMealPresent: Boolean, isSupplementPresent: Boolean) {
        val h = resources.getDimensionPixelOffset(R.dimen.dimen_50)
        val margin = resources.getDimensionPixelOffset(R.dimen.dimen_20)
        val w = getScreenWidth() - margin
        Visibility(viewModel.showBrowseRecipe(), requireView().findViewById(R.id.incBrowseRecipe))
        when {
            // exactly one of meals / supplements is present
            isMealPresent xor isSupplementPresent -> {
                // When recipe browsing is shown, the single present tile sits beside the recipe
                // tile, so it keeps its short title and default width.
                if (viewModel.showBrowseRecipe()) {
                    requireView().findViewById<View>(R.id.incMeals).findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.mealPlanTitle)
                    requireView().findViewById<View>(R.id.incSupplements).findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.supplementsTitle)
                } else {
                    requireView().findViewById<View>(R.id.incMeals).findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.viewMealPlan)
                    requireView().findViewById<View>(R.id.incSupplements).findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.viewSupplements)
                    if (isMealPresent) {
                        val mealLayoutParams = LinearLayout.LayoutParams(w, h)
                        requireView().findViewById<View>(R.id.incMeals).layoutParams = mealLayoutParams
                    }
                    if (isSupplementPresent) {
                        val supplementLayoutParams = LinearLayout.LayoutParams(w, h)
                        requireView().findViewById<View>(R.id.incSupplements).layoutParams = supplementLayoutParams
                    }
                }
            }
            // With no meals or supplements, only the recipe tile can remain, so it gets the full
            // width.
            !isMealPresent && !isSupplementPresent -> {
                val browseRecipeLayoutParams = LinearLayout.LayoutParams(w, h)
                requireView().findViewById<View>(R.id.incBrowseRecipe).layoutParams = browseRecipeLayoutParams
            }
            // Reached only when both meals and supplements are present; with recipe browsing shown
            // as well, this block changes nothing and the tiles keep their current titles.
            !viewModel.showBrowseRecipe() -> {
                requireView().findViewById<View>(R.id.incMeals).findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.mealPlanTitle)
                requireView().findViewById<View>(R.id.incSupplements).findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.supplementsTitle)
            }
        }
        // Visibility is applied last, after titles and widths are set. Each tile is shown only if
        // its content exists, and its divider follows it.
        Visibility(true, requireView().findViewById(R.id.v_border_horizontal))
        Visibility(isMealPresent, requireView().findViewById(R.id.incMeals), requireView().findViewById(R.id.mealDivider))
        Visibility(isSupplementPresent, requireView().findViewById(R.id.incSupplements), requireView().findViewById(R.id.supplementDivider))
    }

    override fun statusBarParsedColor(): Int? = ConfigUtils.getMealColor()

    override fun statusBarColor() = R.color.measurement_start_color

    companion object {

        /**
         * The bundle keys must match those read in viewInitialization. The same bundle later
         * receives the meal-plan flags and is forwarded as intent extras.
         */
        fun newInstance(weekDocReference: String, selectedDate: String, dayIndex: Int): NutritionOverviewFragment {
            val fragment = NutritionOverviewFragment()
            val bundle = Bundle()
            bundle.putString("weekDocReference", weekDocReference)
            bundle.putString("selectedDate", selectedDate)
            bundle.putInt("dayIndex", dayIndex)
            fragment.arguments = bundle
            return fragment
        }
    }
}
