/*
 * Shows a form for entering body measurements: either every measurement or a single one picked by
 * its key, and optionally prefilled from an existing graph log entry so that entry can be edited
 * or deleted. onViewCreated reads the arguments and sets up the header, the date row and the list,
 * then wires the listeners and LiveData observers before it asks the view model for the cells. The
 * observer writes the old value into the matching cell and hands the list to ProgressFormAdapter.
 * Save sends the entries to the view model only when at least one input holds a usable value, and
 * a completion signal closes the screen. Results from the body fat calculator sheet come back
 * through onCalculated into the Body_Fat cell.
 */
package com.seltafen.fitness.ui.checkin.view

import android.app.DatePickerDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.view.AbstractAddMeasurementFragment
import com.seltafen.fitness.modules.progress.cell.GraphLogCell
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.NumberFormatter
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericDelegates.FormCellListener
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.fragments.BodyFatCalculatorFragment
import com.seltafen.fitness.ui.progress.adapter.ProgressFormAdapter
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.SUBTYPES
import com.seltafen.repository.data.planEndDate
import org.koin.android.ext.android.inject
import java.util.Calendar
import java.util.Date

class AddMeasurementFragment : AbstractAddMeasurementFragment(), View.OnClickListener, FormCellListener {
    companion object {
        /**
         * Both arguments may be null: a null measurement means the form lists all measurement
         * cells, and a non-null log puts the screen in edit mode for that entry.
         */
        fun newInstance(measurement: String? = null, log: GraphLogCell? = null): AddMeasurementFragment {
            val fragment = AddMeasurementFragment()
            val arg = Bundle()
            arg.putString("measurement", measurement)
            arg.putParcelable("graph_log", log)
            fragment.arguments = arg
            return fragment
        }
    }

    /**
     * Firestore key of the single measurement being shown, or null for the full form; read from
     * arguments in setupView.
     */
    private var mSelectedMeasurementKey: String? = null
    private var mMeasurementAdapter: ProgressFormAdapter? = null

    private val preference by inject<SharedPreferences>()

    /**
     * Entry being edited; when non-null the date is locked and the delete icon is shown.
     */
    private var mMeasurementOldValue: GraphLogCell? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_add_measurement
    }

    /**
     * The order matters: setupView reads the arguments and creates the adapter, which the
     * observers and the cell request below rely on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).hideBottomNavigation()
        setupView()
        setListeners()
        setupViewModelObserver()
        viewModel.getMeasurementCellList(mSelectedMeasurementKey)
    }

    /**
     * set recycler view adapter and init the UI
     * @method method to set the adapter
     */
    private fun setupView() {
        mSelectedMeasurementKey = arguments?.getString("measurement")
        mMeasurementOldValue = arguments?.getParcelable<Parcelable>("graph_log") as? GraphLogCell
        val params = requireView().findViewById<RecyclerView>(R.id.rv_measurements).layoutParams as ConstraintLayout.LayoutParams
        // The full form gets a 30 dimension top margin above the list, while a single measurement
        // gets none.
        if (mSelectedMeasurementKey == null) {
            params.topMargin = requireContext().resources.getDimensionPixelOffset(R.dimen.dimen_30)
        } else {
            params.topMargin = requireContext().resources.getDimensionPixelOffset(R.dimen.dimen_0)
        }
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
        // Edit mode only: reveal the delete icon and grey out the date, whose click listener is
        // also left unset in setListeners.
        mMeasurementOldValue?.let {
            requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatImageView>(R.id.iv_end).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.layout_date).findViewById<AppCompatEditText>(R.id.tvKeyValue).setTextColor(resources.getColor(R.color.text_disable_color))
        }
        // The icon is set in every mode, but it is visible only when the branch above runs.
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatImageView>(R.id.iv_end).setImageResource(R.drawable.ic_delete)
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatTextView>(R.id.tv_title).text = getString(R.string.add_measurement_entry)

        requireView().findViewById<View>(R.id.layout_date).findViewById<AppCompatTextView>(R.id.tvKeyName).text = getString(R.string.date)
        requireView().findViewById<View>(R.id.layout_date).findViewById<AppCompatEditText>(R.id.tvKeyValue).isClickable = true
        setupRecyclerView()
        val currentDate = Calendar.getInstance()
        // The date from the existing entry is parsed with the same "dd MMM yyyy" pattern used to
        // display it; without an entry the date stays at today.
        mMeasurementOldValue?.date?.let {
            val myFormat = "dd MMM yyyy"
            val date = DateHelper.getDate(it, myFormat)
            currentDate.time = date
        }
        requireView().findViewById<View>(R.id.layout_date).findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(DateHelper.parseDate(currentDate.time, "dd MMM yyyy"))
        // The view model keeps this date, and openDatePickerDialog later starts the picker from
        // it.
        viewModel.setSelectedDate(currentDate)
    }

    /**
     * @method setup click listeners on back, save, date and delete
     */
    private fun setListeners() {
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        val nextBtn = requireView().findViewById<AppCompatButton>(R.id.btn_save)
        nextBtn.setOnClickListener(this)
        // The date picker is wired only when a new entry is being created, so an edited entry
        // keeps its original date.
        if (mMeasurementOldValue == null) {
            requireView().findViewById<View>(R.id.layout_date).findViewById<AppCompatEditText>(R.id.tvKeyValue).setSafeOnClickListener {
                openDatePickerDialog()
            }
        }
        // The delete icon is visible only in edit mode, so this click normally fires only there.
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatImageView>(R.id.iv_end).setSafeOnClickListener {
            viewModel.deleteMeasurement(mSelectedMeasurementKey ?: "")
        }
    }

    /**
     * @method we have a observer , which observe the list data and reflect the changes to view
     */
    private fun setupViewModelObserver() {
        viewModel.getMeasurementLiveData().observe(viewLifecycleOwner, {
            if (mMeasurementOldValue != null) {
                // the old value holds the number followed by its unit after a space
                val index = if (mMeasurementOldValue?.value?.indexOf(" ") == -1) mMeasurementOldValue?.value?.length else mMeasurementOldValue?.value?.indexOf(" ")
                val userInputCell = it.find { data ->
                    data is UserInputCell && data.firestoreKey == mSelectedMeasurementKey
                } as UserInputCell?
                userInputCell?.let {
                    // The value is set before setData below, so the first bind already shows the
                    // old number.
                    userInputCell.value = mMeasurementOldValue?.value?.substring(0, index ?: 0)?.trim() ?: ""
                }
            }
            // In single measurement mode, the header title is replaced by the label of the
            // matching cell.
            if (mSelectedMeasurementKey != null) {
                val userInputCell = it.find { data ->
                    data is UserInputCell && data.firestoreKey == mSelectedMeasurementKey
                } as UserInputCell?
                userInputCell?.key?.let {
                    requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatTextView>(R.id.tv_title).text = it
                }
            }
            mMeasurementAdapter?.setData(it)
        })

        viewModel.isValidated().observe(viewLifecycleOwner, {
            showToast(it)
        })

        // Only a true value closes the screen; false is ignored.
        viewModel.isMeasurementChangeComplete().observe(viewLifecycleOwner, {
            if (it) {
                activity?.onBackPressed()
            }
        })
    }

    /**
     * @method responsible to init recycler view
     */
    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_measurements).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mMeasurementAdapter = ProgressFormAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rv_measurements).adapter = mMeasurementAdapter
    }

    /**
     * open date picker dialog
     */
    private fun openDatePickerDialog() {
        val myCalendar = Calendar.getInstance()
        // The picker opens on the date currently held by the view model, not on today.
        myCalendar.time = viewModel.mSelectedDate.time

        // This listener updates both the view model and the visible text, so the two stay in step.
        val date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth

            viewModel.setSelectedDate(myCalendar)
            requireView().findViewById<View>(R.id.layout_date).findViewById<AppCompatEditText>(R.id.tvKeyValue).setText(
                    DateHelper.parseDate(myCalendar.time, "dd MMM yyyy"))
        }
        if (context != null) {
            val dataPickerDialog = DatePickerDialog(context!!, date, myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH])
            // Plan dates are stored as "yyyyMMdd" strings.
            val planStart = PlanRepository.getActivePlan()?.plan?.startDate?.let {
                DateHelper.getDate(it, "yyyyMMdd")
            }
            if (planStart != null) {
                // The lower bound is the earlier of the plan start and now, so a plan that starts
                // in the future still allows today; with no active plan, only dates from today on
                // can be picked.
                dataPickerDialog.datePicker.minDate = if (planStart.before(Date())) planStart.time else Date().time
            } else {
                dataPickerDialog.datePicker.minDate = Date().time
            }
            val planEnd = PlanRepository.getActivePlan()?.plan?.let { it.planEndDate() }?.let {
                DateHelper.getDate(it, "yyyyMMdd")
            }
            // The upper bound is the plan end when it can be derived, otherwise now; with no plan
            // at all, the picker is limited to today.
            if (planEnd != null) {
                dataPickerDialog.datePicker.maxDate = planEnd.time
            } else {
                dataPickerDialog.datePicker.maxDate = Date().time
            }

            dataPickerDialog.show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> activity?.onBackPressed()

            R.id.btn_save -> {
                // The entries are valid when any input cell holds a non-empty string other than
                // "0". For example, "", "0" and "85" pass because of "85". The check compares text
                // only, so "0.0" also passes.
                var isValid = false
                mMeasurementAdapter?.items?.forEach { cell ->
                    if (cell is UserInputCell && cell.value.isNullOrEmpty().not() && cell.value != "0")
                        isValid = true
                }
                if (isValid) {
                    KeyboardUtil.hideKeyboard(requireActivity())
                    viewModel.saveMeasurements()
                } else {
                    // The message depends on whether a single measurement or the full form is
                    // shown.
                    Toast.makeText(activity, if (mSelectedMeasurementKey != null) R.string.measurement_required else R.string.atleast_one_measurement_required, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onImageClicked(cell: Cell) {
        KeyboardUtil.hideKeyboard(requireActivity())
        // The sheet opens with the profile gender and whatever body values are already known, and
        // its result returns through onCalculated.
        BodyFatCalculatorFragment.newInstance(UserRepository.getCurrentUser()?.user?.profile?.gender, getBodyFatPrefilledData()).show(parentFragmentManager, BodyFatCalculatorFragment.TAG)
    }

    /**
     * To get data which is entered by user to pre fill in the body fat calculator sheet
     */
    private fun getBodyFatPrefilledData(): HashMap<SUBTYPES, Double?> {
        // Height always goes into the map, even when the profile has none and the value is null.
        val data = hashMapOf<SUBTYPES, Double?>(Pair(SUBTYPES.HEIGHT, UserRepository.getCurrentUser()?.user?.profile?.height))
        (listOf(
            Pair(SUBTYPES.HIPS, "hip_value"),
            Pair(SUBTYPES.WAIST, "waist_value"),
            Pair(SUBTYPES.NECK, "neck_value"),
        ))
            .forEach { pair ->
                if (!data.containsKey(pair.first) && preference.getString(pair.second, "")?.toDoubleOrNull() != null) {
                    // Hips, waist and neck are added only when their stored preference string
                    // parses as a number; any other value leaves the key out of the map.
                    data[pair.first] = preference.getString(pair.second, "")?.toDoubleOrNull() ?: 0.0
                }
            }
        return data
    }

    override fun onItemClick(fileName: String, cell: Cell, position: Int) {
    }

    private fun closeActivity() {
        activity?.onBackPressed()
    }


    override fun onKeyboardNextClicked(position: Int, cell: UserInputCell) {
        // A position equal to itemCount minus 2 is treated as the last input and closes the
        // keyboard. Otherwise focus moves to the EditText two layout positions ahead. If that row
        // is not currently laid out, findViewHolderForLayoutPosition returns null and nothing
        // happens.
        if (position == (mMeasurementAdapter?.itemCount ?: 0) - 2) {
            KeyboardUtil.hideKeyboard(requireActivity())
        } else {
            (requireView().findViewById<RecyclerView>(R.id.rv_measurements).findViewHolderForLayoutPosition(position + 2))?.itemView?.findViewById<EditText>(R.id.etValueText)?.requestFocus()
        }
    }

    override fun onTextChange(changedText: String, cell: Cell) {

    }

    fun onCalculated(value: String, data: HashMap<SUBTYPES, Double>) {
        // An empty result, or one that localeDouble cannot turn into a number, leaves the form
        // unchanged.
        val doubleValue = if (!value.isEmpty()) value.localeDouble() else null
        if (doubleValue != null) {
            setBodyFatPercentage(value)
        }
    }

    private fun setBodyFatPercentage(value: String) {
        mMeasurementAdapter?.items?.forEach {
            // The match on the key ignores case; only the first matching cell is updated and
            // refreshed, and the return ends the loop there.
            if (it is UserInputCell && it.firestoreKey.equals("Body_Fat" ,ignoreCase = true)) {
                // The value is reformatted through NumberFormatter, so the cell shows the app's
                // number format rather than the raw string from the calculator.
                it.value = NumberFormatter.formatNumber(value.localeDouble())
                mMeasurementAdapter?.items?.indexOf(it)?.let { index ->
                    mMeasurementAdapter?.notifyItemChanged(index)
                }
                return
            }
        }
    }
}
