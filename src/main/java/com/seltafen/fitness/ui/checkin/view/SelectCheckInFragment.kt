/*
 * Lets the user pick two check-in entries from a list and returns their dates, earliest first, to
 * the fragment that opened it. On creation it reads the two incoming dates from its arguments,
 * sets up the header and list, asks the view model for check-ins, and mirrors the loaded cells
 * into checkInList and the adapter. Two more live-data streams seed the selected indices. Taps on
 * cells go through onOverlayClick, which uses selectedCounter and selectedIndexAfterDate to keep
 * the selection at no more than two cells. The done button runs sendDataBack, which checks the
 * count, orders the two dates and reports them to the target fragment.
 */
package com.seltafen.fitness.ui.checkin.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.delegate.ShareOverlayCell
import com.seltafen.fitness.modules.checkin.models.ShareOverlayModel
import com.seltafen.fitness.modules.checkin.view.AbstractSelectCheckInFragment
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.checkin.adapter.SelectCheckInAdapter
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.util.AnalyticsUtils

class SelectCheckInFragment : AbstractSelectCheckInFragment(), View.OnClickListener,
    SelectCheckInAdapter.ShareOverlayListener {

    companion object {
        /**
         * The argument keys must match those read in getBundleData; sendDataBack writes the same
         * keys as result extras.
         */
        fun newInstance(selectedDateBefore: String, selectedDateAfter: String): SelectCheckInFragment {
            val fragment = SelectCheckInFragment()
            val bundle = Bundle()
            bundle.putString("selectedDateBefore", selectedDateBefore)
            bundle.putString("selectedDateAfter", selectedDateAfter)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val adapter = SelectCheckInAdapter(this)
    private var checkInList: MutableList<Cell> = ArrayList()

    private var selectedDateBefore: String = ""
    private var selectedDateAfter: String = ""

    private var selectedIndexBeforeDate: Int = -1
    private var selectedIndexAfterDate: Int = -1

    /**
     * Number of selected cells. It starts at 2, so the first tap on an unselected cell takes the
     * replace path in onOverlayClick rather than adding a third selection.
     */
    var selectedCounter = 2

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as HomeActivity).hideBottomNavigation()
        getBundleData()
        initHeaderView()
        setAdapter()
        setListeners()

        // Results come back through getCheckInLiveData, observed below, not as a return value.
        viewModel.getCheckInList(selectedDateBefore, selectedDateAfter)

        // No-op observer; keeps the mediator live data active
        viewModel.allCheckInLiveData?.observe(
            viewLifecycleOwner,
            {
            }
        )
        viewModel.getCheckInLiveData().observe(
            viewLifecycleOwner,
            {
                if (it.isSuccessful && it.data() != null) {
                    // checkInList is a new list, but its cells are the same objects as in
                    // it.data(). onOverlayClick and sendDataBack index it by adapter position and
                    // cast every entry to ShareOverlayCell.
                    checkInList = it.data()?.toMutableList()!!
                    adapter.setData(it.data()!!)

                    // The done button stays hidden until a successful load.
                    requireView().findViewById<AppCompatButton>(R.id.btn_done)
                        .visibility = View.VISIBLE

                    AnalyticsUtils.logEvent(
                        "progress_comparison_date_selector_opens",
                        hashMapOf("startDate" to selectedDateBefore, "endDate" to selectedDateAfter, "start_date" to ""
                        ))
                }
            }
        )

        viewModel.getSelectedIndexBeforeDateLiveData().observe(
            viewLifecycleOwner,
            {
                // Seeds the index from the view model; onOverlayClick does not change this value.
                selectedIndexBeforeDate = it
            }
        )

        viewModel.getSelectedIndexAfterDateLiveData().observe(
            viewLifecycleOwner,
            {
                // onOverlayClick later overwrites this value whenever the second selection moves.
                selectedIndexAfterDate = it
            }
        )
    }

    /**
     * Get data from bundle
     */
    private fun getBundleData() {
        arguments?.let {
            selectedDateBefore = it.getString("selectedDateBefore", "")
            selectedDateAfter = it.getString("selectedDateAfter", "")
        }
    }

    /**
     * Set recycler view adapter
     */
    private fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rv_select_check_in).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_select_check_in).adapter = adapter
    }

    /**
     * Initialize header view
     */
    private fun initHeaderView() {
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatTextView>(R.id.tv_title).text = getString(com.seltafen.fitness.ui.R.string.chooseTwoDates)
    }

    /**
     * Set listeners to views
     */
    private fun setListeners() {
        requireView().findViewById<View>(R.id.layout_header).findViewById<AppCompatImageView>(R.id.iv_back)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btn_done).setOnClickListener(this)
    }

    /**
     * Only the back icon and done button are matched, by ids from com.phytgurl.app.R; any other
     * view id does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            com.phytgurl.app.R.id.iv_back -> {
                activity?.onBackPressed()
            }
            com.phytgurl.app.R.id.btn_done -> {
                sendDataBack()
            }
        }
    }

    /**
     * Handles three cases: deselect a selected cell, add a selection while fewer than two are
     * chosen, or move the second selection.
     */
    override fun onOverlayClick(position: Int, shareOverlayModel: ShareOverlayModel) {
        // Tapping an already selected cell clears it and lowers the count, for example from 2 to
        // 1.
        if ((checkInList[position] as ShareOverlayCell).shareOverlayModel.isSelected) {
            (checkInList[position] as ShareOverlayCell).shareOverlayModel.isSelected = false
            adapter.notifyItemChanged(position)
            selectedCounter--
            return
        }
        // With 0 or 1 selected, the tapped cell is selected. Going from 1 to 2 records it as the
        // after-date index.
        if (selectedCounter < 2) {
            (checkInList[position] as ShareOverlayCell).shareOverlayModel.isSelected = true
            adapter.notifyItemChanged(position)
            selectedCounter++
            if(selectedCounter == 2) {
                selectedIndexAfterDate = position
            }
            return
        }
        (checkInList[selectedIndexAfterDate] as ShareOverlayCell).shareOverlayModel.isSelected = false
        adapter.notifyItemChanged(selectedIndexAfterDate)

        (checkInList[position] as ShareOverlayCell).shareOverlayModel.isSelected = true
        adapter.notifyItemChanged(position)
        selectedIndexAfterDate = position
    }

    /**
     * Send selected dates back to the target fragment
     */
    private fun sendDataBack() {
        val dateIntent = Intent()

        // Returns without leaving the screen unless exactly two cells are selected.
        if (selectedCounter != 2) {
            context?.showShortToast(getString(com.seltafen.fitness.ui.R.string.twoDateNotSelectedMessage))
            return
        }

        // If either index is still -1, no extras are written, but the fragment still goes back and
        // reports RESULT_OK with an empty intent.
        if (selectedIndexBeforeDate != -1 && selectedIndexAfterDate != -1) {
            var startDate = ""
            var endDate = ""
            // The first selected cell in list order becomes startDate and any later one becomes
            // endDate. With two selected, these follow list order.
            for (i in 0 until checkInList.size) {
                if ((checkInList[i] as ShareOverlayCell).shareOverlayModel.isSelected) {
                    if (startDate.isBlank()) {
                        startDate =
                            (checkInList[i] as ShareOverlayCell).shareOverlayModel.date!!
                    } else {
                        endDate =
                            (checkInList[i] as ShareOverlayCell).shareOverlayModel.date!!
                    }
                }
            }

            // The converted strings are used only to decide the order. The raw dates are what get
            // sent, and each falls back to its raw string when formatDate returns null.
            val startDateChanged = DateHelper.formatDate(
                "dd MMM yyyy",
                "yyyyMMdd", startDate
            ) ?: startDate
            val endDateChanged = DateHelper.formatDate(
                "dd MMM yyyy",
                "yyyyMMdd", endDate
            ) ?: endDate

            // Swaps when the converted end sorts at or before the converted start, so startDate
            // ends up the lower one. Equal dates swap with no effect.
            if (endDateChanged <= startDateChanged) {
                val temp = startDate
                startDate = endDate
                endDate = temp
            }

            dateIntent.putExtra("selectedDateBefore", startDate)
            dateIntent.putExtra("selectedDateAfter", endDate)

            AnalyticsUtils.logEvent(
                "progress_comparison_date_changed",
                hashMapOf("startDate" to startDate, "endDate" to endDate, "start_date" to ""
                ))
        }

        // Goes back first, then sends the result to targetFragment with the stored request code.
        // If no target is set, nothing is delivered.
        activity?.onBackPressed()
        targetFragment?.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            dateIntent
        )
    }

    /**
     * Inflated by the base class; it supplies the rv_select_check_in, layout_header and btn_done
     * views looked up above.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_select_check_in
    }
}
