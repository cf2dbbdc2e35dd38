/*
 * Shows the user's past live-session bookings as a vertical list, with a placeholder in its place
 * when there are none. After the inherited initialization, it hides the keyboard, builds the
 * adapter and wires the back arrow. Results then arrive through onBookingResponse, which fills the
 * adapter, and errors arrive through onError as a long toast.
 */
package com.seltafen.fitness.ui.livesession.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.LiveSessionBookingCell
import com.seltafen.fitness.modules.home.view.AbstractLiveSessionHistoryFragment
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.livesession.adapter.LiveSessionHistoryAdapter
import kotlinx.android.synthetic.main.fragment_live_session_history.*

/**
 * Live Session call history module
 */
class LiveSessionHistoryFragment : AbstractLiveSessionHistoryFragment(),
    LiveSessionHistoryAdapter.LiveSessionListener {
    companion object {
        fun newInstance() = LiveSessionHistoryFragment()
    }

    // Assigned in setupView; onBookingResponse reads it, so data arriving before
    // viewInitialization would throw an uninitialized lateinit error.
    lateinit var mHistoryAdapter: LiveSessionHistoryAdapter

    override fun getLayoutRes(): Int {
        return R.layout.fragment_live_session_history
    }

    override fun onOverflowMenuSelected(selectedValue: LiveSessionBookingCell) {
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        KeyboardUtil.alwaysHideKeyboard(activity)
        // Must run before any booking data is delivered, since it creates the adapter that
        // onBookingResponse fills.
        setupView()
        setupListeners()
    }

    private fun setupView() {
        mHistoryAdapter = LiveSessionHistoryAdapter(this)
        rvBooking.layoutManager = LinearLayoutManager(rvBooking.context)
        rvBooking.adapter = mHistoryAdapter
    }

    private fun setupListeners() {
        iv_back.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    override fun onError(errorMessage: String) {
        showLongToast(errorMessage)
    }

    override fun onBookingResponse(data: List<Cell>) {
        // The placeholder and the list get opposite conditions, so an empty result and a non-empty
        // one treat the two views in opposite ways.
        Visibility(data.isEmpty(), layout_placeholder)
        Visibility(data.isNotEmpty(), rvBooking)
        mHistoryAdapter.setData(data)
    }
}
