/*
 * Shows one week of bookable live-session slots as day rows holding time cells. It confirms a
 * tapped time in a dialog, then books or reschedules it through bookSessionViewModel. newInstance
 * passes the week in as a serializable argument, and viewInitialization reads it into mWeekInfo
 * before the view-model observers are attached. The chosen slot sits in mSelectedSession from the
 * tap until the dialog is cancelled. A confirmed slot first waits for a Firebase ID token, then
 * reschedules when a cancellation booking is held, otherwise books anew.
 */
package com.seltafen.fitness.ui.livesession.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.seltafen.fitness.modules.home.cell.BookSessionDayCell
import com.seltafen.fitness.modules.home.cell.BookSessionTimeCell
import com.seltafen.fitness.modules.home.cell.BookSessionWeekCell
import com.seltafen.fitness.modules.home.view.AbstractSessionAvailabilityPagerFragment
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.livesession.adapter.BookSessionAdapter
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.hubspot.HubSpotManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.android.synthetic.main.fragment_book_session_week.*

import java.util.Calendar

/**
 * Live Session booking module
 *
 * Shows the available sessions of one week
 */
class SessionAvailabilityPagerFragment : AbstractSessionAvailabilityPagerFragment(),
    BookSessionAdapter.BookSessionListener {

    /**
     * Null until viewInitialization, so the safe calls in onResume and onSessionLoaded do nothing
     * before then.
     */
    var mAdapter: BookSessionAdapter? = null
    companion object {
        fun newInstance(weekData: BookSessionWeekCell): SessionAvailabilityPagerFragment {
            val args = Bundle()
            // This key must match the one read back in viewInitialization.
            args.putSerializable("week_data", weekData)
            val fragment = SessionAvailabilityPagerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return com.seltafen.fitness.R.layout.fragment_book_session_week
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row each time the fragment resumes.
        mAdapter?.notifyDataSetChanged()
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        mAdapter = BookSessionAdapter(this)
        rvSessions.layoutManager = LinearLayoutManager(rvSessions.context)
        rvSessions.addItemDecoration(DividerItemDecoration(rvSessions.context,LinearLayout.VERTICAL))
        rvSessions.adapter = mAdapter
        // The cast throws if the arguments or the key are missing, so the fragment must be created
        // through newInstance; the week is set before the observers are attached.
        mWeekInfo = this@SessionAvailabilityPagerFragment.arguments?.getSerializable("week_data") as BookSessionWeekCell
        setupViewModelObservers()
    }

    /**
     * on call time selected, the selected session is stored and
     * popup open asking user for confirmation
     */
    override fun onTimeSelected(selectedValue: BookSessionTimeCell) {
        // Kept while the dialog is open; the negative button resets it to null, and confirming
        // leaves it set.
        bookSessionViewModel.mSelectedSession = selectedValue
        val date = Calendar.getInstance()
        // The copied time is formatted twice: as 12-hour time with AM/PM, and as weekday, day,
        // month and year.
        date.time = selectedValue.date.time
        // The duration in the message is the current user's vid_call duration when present,
        // otherwise the slot's own duration as text.
        DialogPopup.builder()
            .setTitle(getString(R.string.bookCall))
            .setMessage(getString(R.string.callConfirmationMessage,UserRepository.getCurrentUser()?.user?.vid_call?.duration ?: selectedValue.duration.toString(), DateHelper.format("hh:mm a", date.time), DateHelper.format("EEE, dd MMM yyyy", date.time)))
            .setPositiveButtonText(getString(R.string.confirm)) { bookSession(selectedValue) }
            .setNegativeButtonText(getString(R.string.cancel)) { bookSessionViewModel.mSelectedSession = null }
            .show(childFragmentManager)
    }

    /**
     * Books the selected session, or reschedules the booking being cancelled,
     * using the firebase ID token obtained from FirebaseAuth
     */
    internal fun bookSession(bookSessionTimeCell: BookSessionTimeCell) {
        val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
        // Passing false lets Firebase return a cached token instead of forcing a refresh; with no
        // signed-in user nothing is booked.
        user?.getIdToken(false)?.addOnSuccessListener { result ->
            val mUidToken = result.token

            if (mUidToken != null) {

                // Logged once the token is known, before the booking request is made, whatever its
                // result.
                HubSpotManager.logHubSpotEvent("client_scheduled_call")
                bookSessionTimeCell.let {
                    when {
                        // A held cancellation booking turns this into a reschedule; the explicit
                        // cast is needed because a mutable property of another object cannot be
                        // smart-cast after the null check.
                        bookSessionViewModel.mCancellationBooking != null -> bookSessionViewModel.rescheduleSession(
                            mUidToken,
                            it,
                            bookSessionViewModel.mCancellationBooking as BookingWrap
                        )
                        else -> bookSessionViewModel.bookSession(mUidToken, bookSessionTimeCell)
                    }
                }
            }
        }
    }

    /**
     * Show message for book a session and cancellation a session error message
     */
    override fun showMessage(errorMessage: String) {
        showLongToast(errorMessage)
    }

    override fun onSessionLoaded(sessions: List<BookSessionDayCell>) {
        // Posted once sessions arrive, whether or not the list is empty.
        viewModel.loader.postValue(Event(Pair(false, false)))

        // Opposite conditions for the placeholder and the list, as in the history screen.
        Visibility(sessions.isEmpty(), layout_placeholder)
        Visibility(sessions.isNotEmpty(), rvBooking)
        mAdapter?.setData(sessions)
    }

    override fun shouldShowLoader(shouldShow: Boolean) {
        // GONE rather than INVISIBLE, so the hidden loader takes no layout space.
        loader.visibility = if(shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Walks every day row, unselects the first time cell equal to the given one and refreshes only
     * that row; the index always comes from the same item list, so the zero fallback applies only
     * if the adapter becomes null.
     */
    private fun clearSelection(cell: BookSessionTimeCell) {
        mAdapter?.items?.forEach { item ->
            if (item is BookSessionDayCell) {
                item.timeList.firstOrNull { time -> time == cell }?.let {
                    it.isSelected = false
                    val index = mAdapter?.items?.indexOf(item)
                    mAdapter?.notifyItemChanged(index ?: 0)
                }
            }
        }
    }
}
