/*
 * Shows one explore meal plan as a list of cells and lets the user either buy access or add the
 * plan to a schedule. viewInitialization first runs setupView, which passes the schedule id and
 * the explore-lock flag to the shared view model and builds the list. It then wires the back and
 * purchase buttons and finally observes the view model. Each new cell list fills the adapter and
 * sets the purchase button, and a true value on the date-picker stream opens a UTC-bound date
 * picker whose choice is written back to the view model. Each decision re-reads the current user's
 * explore-lock state from UserRepository, and that state chooses between purchase, a
 * pending-activation popup and scheduling.
 */
package com.seltafen.fitness.explore

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.MealPlanDetailAdapter
import com.seltafen.fitness.explore.cell.DetailTitleCell
import com.seltafen.fitness.explore.cell.MealFoodInfoCell
import com.seltafen.fitness.explore.dialog.MealPlanDateDialogFragment
import com.seltafen.fitness.explore.viewmodel.MealPlanDetailViewModel
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.nutrition.activities.RC_FOOD_DETAILS
import com.seltafen.fitness.nutrition.adapters.FoodListAdapter
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.CalendarExtension.addField
import com.seltafen.fitness.support.extension.CalendarExtension.materialCalenderMillis
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.dumpError
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.support.utils.SimpleCalenderDayValidator
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.data.LaunchSource
import com.seltafen.fitness.ui.planpurchase.PlanPurchaseActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.planLoggableEndDate
import com.seltafen.repository.util.AnalyticsUtils
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import kotlin.math.max
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MealPlanDetailFragment : BaseFragment<MealPlanDetailViewModel>(), FragmentNavigation,
    MealPlanDetailAdapter.MealPlanDetailInteractionListener, FoodListAdapter.OnCellActionListener {
    /**
     * Null until setupRecyclerView runs, so the observers and the scroll listener reach it through
     * safe calls.
     */
    var mListAdapter: MealPlanDetailAdapter? = null

    companion object {
        const val EXPLORE_ITEM_CELL = "explore_item_cell"
        /**
         * The schedule id is stored under EXPLORE_ITEM_CELL and read back in setupView; source may
         * be null and is compared in setupPurchaseView to decide whether the purchase bar stays
         * visible.
         */
        fun newInstance(scheduleId: String, source: String?): MealPlanDetailFragment {
            val fragment = MealPlanDetailFragment()
            val bundle = Bundle()
            bundle.putString(EXPLORE_ITEM_CELL, scheduleId)
            bundle.putString("bundle_launch_source", source)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_meal_plan_details
    }

    /**
     * Order matters: setupView needs the view to find the RecyclerView, and the observers are
     * attached last, after the adapter they feed exists.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupView()
        setupListener()
        setupViewModelObserver()
    }

    /**
     * Koin's sharedViewModel takes the instance from the host activity's scope, so fields such as
     * mPickedDate live as long as the activity, not just this fragment.
     */
    override val viewModel: MealPlanDetailViewModel by sharedViewModel()

    override fun statusBarColor(): Int {
        return R.color.title_view_background
    }

    private fun setupViewModelObserver() {
        viewModel.loader.observe(viewLifecycleOwner, EventObserver {
            Visibility(it, requireView().findViewById<ProgressBar>(R.id.loader))
        })
        // Visibility is given true for the purchase layout before setupPurchaseView runs, so the
        // schedule-launch case can still pass false to it right after.
        viewModel.mCellListLive.observe(viewLifecycleOwner, EventObserver {
            mListAdapter?.updateItems(it)
            Visibility(true, requireView().findViewById(R.id.layoutPurchase))
            setupPurchaseView()
        })

        viewModel.mScheduleMealPlanResponseLive.observe(viewLifecycleOwner, EventObserver {

        })

        // Only a true event opens the picker; false events are ignored.
        viewModel.mDialogDatePickerLive.observe(viewLifecycleOwner, EventObserver {
            if (it) {
                openDatePickerDialog()
            }
        })
    }

    private fun setupView() {
        // The lock flag is taken once here for the view model; later checks read UserRepository
        // again rather than reuse this value.
        val exploreViewLocked = UserRepository.getCurrentUser()?.isExploreLocked() == true
        arguments?.getString(EXPLORE_ITEM_CELL)?.let {
            viewModel.setExploreCell(
                it,
                exploreViewLocked
            )
        }

        setupRecyclerView()
    }


    /**
     * Locked users get the purchase label. Unlocked users get the add-to-schedule label, and when
     * launched from the meal schedule the layout is given false for visibility while the label is
     * still set.
     */
    private fun setupPurchaseView() {
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true) {
            requireView().findViewById<View>(R.id.layoutPurchase).findViewById<AppCompatButton>(R.id.btnPurchase).setText(getString(R.string.purchaseButton))
        }
        else
        {
            if (arguments?.getString("bundle_launch_source") == LaunchSource.EXPLORE_MEAL_SCHEDULE.value) {
                Visibility(false, requireView().findViewById(R.id.layoutPurchase))
            }
            requireView().findViewById<View>(R.id.layoutPurchase).findViewById<AppCompatButton>(R.id.btnPurchase).setText(getString(R.string.addToSchedule))
        }
    }


    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        mListAdapter = MealPlanDetailAdapter(this, this)
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mListAdapter

        // Once the list scrolls past the top cells, show the title in a solid header
        requireView().findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstCompletelyVisibleItemPosition =
                    layoutManager.findFirstCompletelyVisibleItemPosition()

                // findFirstCompletelyVisibleItemPosition returns -1 when no item fits fully on
                // screen, so a single cell taller than the list also takes the transparent branch
                // below. The solid header only appears once position 2 or later is the first fully
                // visible item.
                if (firstCompletelyVisibleItemPosition > 1) {
                    // The header title comes from the first DetailTitleCell in the adapter;
                    // without one, the header stays in its transparent style even when scrolled.
                    val dataItem =
                        mListAdapter?.items?.filterIsInstance<DetailTitleCell>()?.getOrNull(0)
                    if (dataItem != null) {

                        requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                            dataItem.text?.trim()?.toString()
                        Visibility(true, requireView().findViewById<AppCompatTextView>(R.id.tv_title))
                        requireView().findViewById<ConstraintLayout>(R.id.cv_header)
                            .setBackgroundColor(resources.getColor(R.color.white))
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back)
                            .setImageResource(R.drawable.ic_back_black)
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
                            context?.getDrawableWithTheme(
                                R.drawable.circular_background_theme,
                                R.style.Custom_View_Theme_WhiteWhite
                            )
                    } else {
                        Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_title))
                        requireView().findViewById<ConstraintLayout>(R.id.cv_header)
                            .setBackgroundColor(resources.getColor(R.color.transparent))
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back)
                            .setImageResource(R.drawable.ic_back_white)
                        requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
                            context?.getDrawableWithTheme(
                                R.drawable.circular_background_theme,
                                R.style.Custom_View_Theme_Black50
                            )
                    }
                } else {
                    Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_title))
                    requireView().findViewById<ConstraintLayout>(R.id.cv_header)
                        .setBackgroundColor(resources.getColor(R.color.transparent))
                    requireView().findViewById<AppCompatImageView>(R.id.iv_back)
                        .setImageResource(R.drawable.ic_back_white)
                    requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
                        context?.getDrawableWithTheme(
                            R.drawable.circular_background_theme,
                            R.style.Custom_View_Theme_Black50
                        )
                }

            }
        })

        // Sets the same transparent header, white back icon and dark circular background as the
        // scroll listener's top-of-list branch, so the header is consistent before the first
        // scroll event.
        Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_title))
        requireView().findViewById<ConstraintLayout>(R.id.cv_header)
            .setBackgroundColor(resources.getColor(R.color.transparent))
        requireView().findViewById<AppCompatImageView>(R.id.iv_back)
            .setImageResource(R.drawable.ic_back_white)
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).background =
            context?.getDrawableWithTheme(
                R.drawable.circular_background_theme,
                R.style.Custom_View_Theme_Black50
            )
    }

    private fun setupListener() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setSafeOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<View>(R.id.layoutPurchase).findViewById<AppCompatButton>(R.id.btnPurchase)
            .setSafeOnClickListener {
                checkPurchaseState()
            }

    }

    /**
     * Three outcomes: a locked user allowed to see purchase goes to PlanPurchaseActivity, a locked
     * user who is not gets the pending-activation popup, and an unlocked user gets the schedule
     * date dialog.
     */
    private fun checkPurchaseState() {
        if (UserRepository.getCurrentUser()?.isExploreLocked() == true) {
            if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
                openPlanPurchase()
            } else {
                DialogPopup.setTitle(getString(R.string.pendingActivation))
                    .setMessage(getString(R.string.exploreContentSelectMessage))
                    .isCancellable(true)
                    .setNegativeButtonText(getString(R.string.okay)) {
                    }.show(childFragmentManager)
            }
        } else {
            openScheduleDateDialog()
        }
    }

    /**
     * Shown on the parent fragment manager, not childFragmentManager, so it is not a child of this
     * fragment.
     */
    private fun openScheduleDateDialog() {
        MealPlanDateDialogFragment().show(
            parentFragmentManager,
            MealPlanDateDialogFragment::class.java.name
        )
    }

    private fun openPlanPurchase() {
        AnalyticsUtils.logEvent(
            "screen_launched_explore_plans", hashMapOf(
                "source" to "app"
            )
        )
        // The planFromExplore extra is set to true for every launch from this screen.
        val intent = Intent(requireActivity(), PlanPurchaseActivity::class.java)
        intent.putExtra("planFromExplore", true)
        startActivity(intent)
    }


    private fun openDatePickerDialog() {
        // All calendars here use UTC because MaterialDatePicker works with UTC-midnight
        // milliseconds; local zones could otherwise shift the bounds or the picked day by one.
        val startCalender = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val planStartDate =
            PlanRepository.getActivePlan()?.plan?.startDate?.toLongOrNull() ?: 0L
        val currentDate =
            DateHelper.getCurrentDate("yyyyMMdd").toLongOrNull()
                ?: 0L
        // yyyyMMdd strings parsed as Long sort in date order, because year, month and day digits
        // go from most to least significant, so max picks the later of plan start and today. A
        // missing or non-numeric plan start becomes 0, so today wins.
        val date = max(planStartDate, currentDate)
        startCalender.time = DateHelper.parse("yyyyMMdd", date.toString())
        val endCalender = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The end bound starts as a copy of the start and is then either replaced or moved
        // forward.
        endCalender.timeInMillis = startCalender.timeInMillis

        val planEndDate = PlanRepository.getActivePlan()?.plan?.let { plan ->
            plan.planLoggableEndDate()
        }

        if (planEndDate != null) {
            endCalender.time = DateHelper.parse("yyyyMMdd", planEndDate)
        } else {
            // Without a loggable end date the range is the user's duration in days after the
            // start; for example, a duration of 30 sets the end 30 days after the start. A missing
            // duration adds 0, leaving a one-day range.
            endCalender.addField(Calendar.DAY_OF_YEAR, UserRepository.getCurrentUser()?.user?.duration ?: 0)
        }

        val builder = MaterialDatePicker.Builder.datePicker()
        val constraintsBuilder = CalendarConstraints.Builder()
        constraintsBuilder.setStart(startCalender.materialCalenderMillis())
        constraintsBuilder.setEnd(endCalender.materialCalenderMillis())
        constraintsBuilder.setOpenAt(startCalender.materialCalenderMillis())
        // The validator takes the same two calendars, so it works on the same window as setStart
        // and setEnd.
        constraintsBuilder.setValidator(
            SimpleCalenderDayValidator(
                startCalender,
                endCalender
            )
        )
        builder.setCalendarConstraints(constraintsBuilder.build())
            .setTitleText(getString(R.string.select_start_date))
            .setTheme(R.style.MaterialCalendarTheme)
        val picker = builder.build()
        picker.show(childFragmentManager, picker.toString())
        // Listeners are added right after show; they are in place before the user can press a
        // button.
        picker.addOnPositiveButtonClickListener(object : MaterialPickerOnPositiveButtonClickListener<Long> {
            override fun onPositiveButtonClick(selectedDate: Long) {
                val selectedCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                selectedCalendar.timeInMillis = selectedDate
                // The selection is formatted in UTC so the stored yyyyMMdd string is the day the
                // user tapped, not the day before or after in the device's zone.
                viewModel.mPickedDate =
                    DateHelper.format(
                        (selectedCalendar as GregorianCalendar).time,
                        "yyyyMMdd",
                        TimeZone.getTimeZone("UTC")
                    )
                dumpError("" + selectedDate)
            }
        })

        // MaterialDatePicker runs its positive-button listeners before dismissing, so this reopens
        // the schedule dialog on confirm and on cancel. On confirm, mPickedDate is already set
        // when the dialog reopens.
        picker.addOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                openScheduleDateDialog()
            }
        })
    }

    override fun onFoodClicked(cell: MealFoodInfoCell) {
    }

    /**
     * Only FoodItemCell selections are handled; other cell types do nothing.
     */
    override fun onCellSelected(cell: Cell) {
        when (cell) {
            is FoodItemCell -> {
                // Same three-way lock check as checkPurchaseState, except the unlocked path opens
                // food details instead of the schedule dialog.
                if (UserRepository.getCurrentUser()?.isExploreLocked() == true) {
                    if (UserRepository.getCurrentUser()?.showExplorePurchase() == true) {
                        openPlanPurchase()
                    } else {
                        DialogPopup.setTitle(getString(R.string.pendingActivation))
                            .setMessage(getString(R.string.exploreContentSelectMessage))
                            .isCancellable(true)
                            .setNegativeButtonText(getString(R.string.okay)) {

                            }.show(childFragmentManager)
                    }
                } else {
                    val intent = Intent(activity, FoodDetailActivity::class.java)

                    // This is the fragment's own arguments bundle, not a copy, so the food, date,
                    // source and category keys stay in the arguments. The extras also carry
                    // EXPLORE_ITEM_CELL and bundle_launch_source. With null arguments the intent
                    // goes out with no extras.
                    val bundle: Bundle? = arguments
                    bundle?.putParcelable("key_food_item", cell.food)
                    bundle?.putString(
                        "key_selected_date",
                        DateHelper.getCurrentDate("yyyyMMdd")
                    )
                    bundle?.putString("source", LaunchSource.EXPLORE.value)
                    bundle?.putString("key_selected_category", cell.category)
                    if (bundle != null) intent.putExtras(bundle)
                    // Started for a result under RC_FOOD_DETAILS.
                    startActivityForResult(intent, RC_FOOD_DETAILS)
                }
            }
        }
    }

    override fun onCellLongPress(cell: Cell) {

    }
}
