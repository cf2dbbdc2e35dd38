/*
 * Runs the screen for booking live sessions one week at a time. viewInitialization reads an
 * optional booking being rescheduled from the arguments, wires the buttons and shows how many
 * sessions remain. When the base class hands over the weeks through onWeeksLoaded, they fill a
 * pager whose page changes update the week title. Booking results come back through showMessage.
 * It picks the reschedule dialog when the arguments hold a booking, and otherwise a dialog keyed
 * on the status code. Create the fragment with newInstance so that this argument is set under the
 * expected key.
 */
package com.seltafen.fitness.ui.livesession.fragment

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.BookSessionWeekCell
import com.seltafen.fitness.modules.home.view.AbstractBookSessionFragment
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.livesession.adapter.BookSessionPagerAdapter
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.LiveSessionFrequencyType
import com.google.android.material.appbar.AppBarLayout
import java.util.Calendar
import com.seltafen.fitness.ui.R as UiR

class BookSessionFragment : AbstractBookSessionFragment() {

    /**
     * Stays null until onWeeksLoaded runs. The next button reads its item count to find the last
     * page.
     */
    var mSessionAdapter: BookSessionPagerAdapter? = null

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Called before the listeners and the info text are set up. Arguments without the key
        // leave viewModel.mCancellationBooking untouched.
        checkBookingType()
        setupListeners()
        updateBookingCountInfo()
    }

    private fun checkBookingType() {
        if (arguments?.containsKey(CANCELLATION_BOOKING_TIME) == true) {
            viewModel.mCancellationBooking = arguments?.getSerializable(CANCELLATION_BOOKING_TIME) as BookingWrap
        }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.btnNext).setOnClickListener {
            onNextClicked()
        }
        requireView().findViewById<AppCompatImageView>(R.id.btnPrevious).setOnClickListener {
            onPreviousClicked()
        }

        // The back icon is looked up inside the header first, then again from the root view at the
        // end of this method, and both handlers go back.
        val headerView = requireView().findViewById<AppBarLayout>(R.id.headerView)
        headerView.findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        // The history screen is started in UiR.id.container of the host activity, which is cast to
        // BaseActivity.
        requireView().findViewById<AppCompatImageView>(R.id.ivHistory).setOnClickListener {
            onHistoryClicked()
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    private fun onHistoryClicked() {
        val activity = requireActivity() as BaseActivity<*>
        val fragment = LiveSessionHistoryFragment()
        startFragment(activity, UiR.id.container, fragment)
    }

    private fun onNextClicked() {
        val currentItem = requireView().findViewById<ViewPager2>(R.id.vpSessions).currentItem
        // Stops at the last page: with 4 weeks, itemCount is 4 and index 3 returns here. A null
        // adapter makes the comparison false, so the move is still attempted.
        if (currentItem == mSessionAdapter?.itemCount?.minus(1)) {
            return
        }
        requireView().findViewById<ViewPager2>(R.id.vpSessions)
            .setCurrentItem(requireView().findViewById<ViewPager2>(R.id.vpSessions).currentItem + 1, true)
    }

    private fun onPreviousClicked() {
        val currentItem = requireView().findViewById<ViewPager2>(R.id.vpSessions).currentItem
        // Index 0 is the first week, so there is nothing earlier to move to.
        if (currentItem == 0) {
            return
        }
        requireView().findViewById<ViewPager2>(R.id.vpSessions)
            .setCurrentItem(requireView().findViewById<ViewPager2>(R.id.vpSessions).currentItem - 1, true)
    }

    override fun onWeeksLoaded(sessions: List<BookSessionWeekCell>) {
        mSessionAdapter = BookSessionPagerAdapter(sessions, requireActivity())
        requireView().findViewById<ViewPager2>(R.id.vpSessions).apply {
            // Keeps one neighbouring page on each side built, so swiping to the next week does not
            // start from an empty page.
            offscreenPageLimit = 1
            adapter = mSessionAdapter
        }

        // A new callback is registered each time weeks are loaded. The title text comes from the
        // view model for the selected index.
        requireView().findViewById<ViewPager2>(R.id.vpSessions).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                requireView().findViewById<AppCompatTextView>(R.id.weekTitle).text =
                    viewModel.getWeekTitleString(position)
            }
        })
    }

    /**
     * Success shows the booking confirmation text; failure shows the message argument. Only
     * success closes the activity when the button is tapped.
     */
    private fun showRescheduleDialog(message: String, isSuccess: Boolean = false) {
        DialogPopup.setTitle(
            getString(if (isSuccess) UiR.string.callBooked else UiR.string.alert)
        ).setMessage(
            if (isSuccess) getBookingSuccessDialogMessage() else message
        ).isCancellable()
            .setPositiveButtonText(getString(if (isSuccess) UiR.string.go_home else UiR.string.okay)) {
                if (isSuccess) {
                    (requireActivity() as BaseActivity<*>).finish()
                }
            }
            .show(childFragmentManager)
    }

    /**
     * On success it shows the booking confirmation with a done button that finishes the activity.
     * On failure it shows the message under the alert title with an okay button.
     */
    private fun showDialog(message: String, isSuccess: Boolean, statusCode: Int) {
        var title: String = getString(UiR.string.alert)
        var body: String
        var buttonText: String = getString(UiR.string.okay)
        var callback: () -> Unit = {}

        if (isSuccess) {
            title = getString(UiR.string.callBooked)
            body = getBookingSuccessDialogMessage()
            buttonText = getString(UiR.string.done)
            callback = { (requireActivity() as BaseActivity<*>).finish() }
        } else {
            // Each listed code and the default case show the same message, title and button. Only
            // 3003 adds an action on dismiss.
            when (statusCode) {
                3001 -> {
                    body = message
                    title = getString(UiR.string.alert)
                    buttonText = getString(UiR.string.okay)
                }
                3002 -> {
                    body = message
                    title = getString(UiR.string.alert)
                    buttonText = getString(UiR.string.okay)
                }
                3003 -> {
                    body = message
                    title = getString(UiR.string.alert)
                    buttonText = getString(UiR.string.okay)
                    // Reload the weekly slots once the alert is dismissed
                    callback = {
                        viewModel.getWeeklySessionData()
                    }
                }
                else -> {
                    body = message
                    title = getString(UiR.string.alert)
                    buttonText = getString(UiR.string.okay)
                }
            }
        }

        DialogPopup.setTitle(title)
            .setMessage(body)
            .isCancellable()
            .setPositiveButtonText(buttonText, callback)
            .show(childFragmentManager)
    }

    /**
     * Builds the confirmation from the selected session's date. With no selected session, the
     * calendar keeps the current time.
     */
    private fun getBookingSuccessDialogMessage(): String {
        val calendar = Calendar.getInstance().apply {
            if (viewModel.mSelectedSession != null) {
                time = viewModel.mSelectedSession?.date?.time!!
            }
        }
        // Prefers the duration on the user's vid_call. It falls back to the selected session's
        // duration converted to a string.
        val duration = UserRepository.getCurrentUser()?.user?.vid_call?.duration ?: viewModel.mSelectedSession?.duration.toString()
        // The second format argument is passed as an empty string. The date and the time are
        // formatted separately from the same calendar.
        val message = getString(
            R.string.live_session_booking_confirmation,
            "",
            duration,
            DateHelper.format("EEE, dd MMM yyyy", calendar.time),
            DateHelper.format("hh:mm a", calendar.time)
        )
        return message
    }

    override fun showMessage(message: String, isSuccess: Boolean, statusCode: Int) {
        // The dialog is chosen by whether the arguments carry the cancellation key, not by the
        // view model's state.
        if (arguments?.containsKey(CANCELLATION_BOOKING_TIME) == true) {
            showRescheduleDialog(message, isSuccess)
        } else {
            showDialog(message, isSuccess, statusCode)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateBookingCountInfo() {
        // With no vid_call on the current user, the session info line is hidden and no text is
        // built.
        val vidCall = UserRepository.getCurrentUser()?.user?.vid_call
        if (vidCall == null) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSessionInfo).visibility = View.GONE
        } else {
            // The "per" phrase is left empty when the frequency equals the PLAN value. A null
            // frequency becomes an empty string inside the phrase.
            var freq = if (vidCall.frequency != LiveSessionFrequencyType.PLAN.value) getString(R.string.live_session_sessions_per, vidCall.frequency?: "") else ""
            var message = getString(
                R.string.live_session_remaining_sessions,
                (vidCall.num_sessions ?: 0).toString(),
                resources.getQuantityString(R.plurals.live_session_text, vidCall.num_sessions ?: 0),
                freq
            )
            var spannableString = SpannableString(message)
            // Finds the first match of the count's digits anywhere in the message. For example,
            // with num_sessions 3 the first "3" in the text is made bold, even if it belongs to
            // the template.
            val startFreq = message.indexOf((vidCall.num_sessions ?: 0).toString(), 0, false)
            // A null frequency searches for "", which is found at index 0. The span then covers 0
            // to 0, so no text is made bold.
            val numberSessionEnd =  message.indexOf(vidCall.frequency?: "", 0, false)
            if(startFreq != -1) {
                // Bolds exactly the digits. For example, a count of 12 found at index 5 is spanned
                // from 5 to 7.
                spannableString.setSpan(StyleSpan(Typeface.BOLD), startFreq,(startFreq+(vidCall.num_sessions?:0).toString().length), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if(numberSessionEnd != -1) {
                spannableString.setSpan(StyleSpan(Typeface.BOLD), numberSessionEnd, numberSessionEnd+(vidCall.frequency?:"").length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvSessionInfo).text = spannableString
        }
    }

    override fun getLayoutRes(): Int =
        R.layout.fragment_book_session

    companion object {
        /**
         * @param cancellationBooking Nullable cancellationBooking details
         */
        fun newInstance(cancellationBooking: BookingWrap? = null): BookSessionFragment {
            // The arguments bundle is attached even when no booking is given. In that case
            // containsKey is false, and showMessage uses the status-code dialog.
            return BookSessionFragment().apply {
                Bundle().apply {
                    if (cancellationBooking != null) {
                        putSerializable(CANCELLATION_BOOKING_TIME, cancellationBooking)
                    }
                }.also(this::setArguments)
            }
        }
    }
}

/**
 * The same key is written by newInstance and read by checkBookingType and showMessage.
 */
const val CANCELLATION_BOOKING_TIME = "cancellation_booking_time"
