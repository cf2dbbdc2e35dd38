/*
 * Shows one upcoming live video booking and lets the user join, cancel or reschedule it. The
 * booking id comes from the fragment arguments and is stored on the view model. When
 * onBookingResponse receives the booking, checkBookingStatus places the current time into one of
 * five windows and updateBookingView draws the matching panel. The starting, non-cancellable and
 * cancellable panels each run a one-second repeating Timer, and each cancels any earlier timer
 * first, so only one runs at a time. Join, cancel and reschedule first check the connection. A
 * cancellation dialog then ends the host activity.
 */
package com.seltafen.fitness.ui.livesession.fragment

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.view.AbstractLiveSessionUpcomingFragment
import com.seltafen.fitness.support.extension.CalendarExtension
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.livesession.VideoCallActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.LocalBookingState
import com.google.firebase.Timestamp
import kotlinx.android.synthetic.main.fragment_live_session_upcoming.*
import java.util.Calendar
import java.util.Locale
import java.util.Timer

class LiveSessionUpcomingFragment : AbstractLiveSessionUpcomingFragment() {
    /**
     * Last booking given to onBookingResponse, which onBookingCancelled reads to build its
     * message. It stays null until a response arrives.
     */
    var booking: BookingWrap? = null
    /**
     * The single active countdown timer. It is replaced on every panel switch and cancelled in
     * onDestroyView.
     */
    var timer: Timer? = null

    companion object {
        /**
         * Packs the id and the direct-join flag under the same keys that readArgument and
         * checkIfCanJoinSessionDirectly read back.
         */
        fun newInstance(bookingId: String?, canJoinSessionDirectly: Boolean = false): LiveSessionUpcomingFragment {
            val fragment = LiveSessionUpcomingFragment()
            val args = Bundle()
            args.putString("booking_id", bookingId)
            args.putBoolean("can_join", canJoinSessionDirectly)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_live_session_upcoming
    }

    /**
     * The order matters here: readArgument must set the booking id before
     * checkIfCanJoinSessionDirectly reads it to launch the call.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        KeyboardUtil.alwaysHideKeyboard(activity)
        readArgument()
        setupListeners()
        checkIfCanJoinSessionDirectly()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the repeating task, which holds a reference to this fragment, so it does not keep
        // ticking after the views are gone.
        timer?.cancel()
    }


    private fun readArgument() {
        viewModel.bookingId = arguments?.getString("booking_id")
    }

    private fun checkIfCanJoinSessionDirectly() {
        // A missing bundle or a missing flag both count as false, so a direct join happens only
        // when newInstance was given true.
        if (arguments?.getBoolean("can_join") != true) return
        viewModel.bookingId?.let {
            joinSession(it)
        }
    }

    private fun setupListeners() {
        iv_back.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Builds four time limits around the booking start from config, with defaults when config is
     * absent. Example: a 10:00 booking of 30 minutes with defaults 15, 5 and 10 gives a cancel
     * limit of 9:45, a join start of 9:55 and an end of 10:40.
     */
    internal fun checkBookingStatus(data: BookingWrap) {
        val trainer =
                TrainerRepository.getTrainer()
        // Minutes before the start after which cancelling is no longer offered. It falls back to
        // 15 when the trainer or its scheduling config is missing.
        val cancellationTime =
                trainer?.trainer?.videoSchedulingConf?.cancel_by
                        ?: 15

        val sessionTime = Calendar.getInstance()
        sessionTime.time = data.booking.time?.toDate()

        val sessionCancelTime = Calendar.getInstance()
        sessionCancelTime.time = data.booking.time?.toDate()
        CalendarExtension.addField(sessionCancelTime, Calendar.MINUTE, -cancellationTime)

        // Minutes before the start when joining opens. The default is 5.
        val joinAt =
                ConfigRepository.getAppConfig()?.getVideoInfo()?.join_threshold
                        ?: 5
        val sessionJoinStartTime = Calendar.getInstance()
        sessionJoinStartTime.time = data.booking.time?.toDate()
        CalendarExtension.addField(sessionJoinStartTime, Calendar.MINUTE,  -joinAt)

        val sessionEndTime = Calendar.getInstance()
        sessionEndTime.time = data.booking.time?.toDate()
        val endBuffer =
                ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer
                        ?: 10
        // The end is the start plus the duration plus a buffer. A null duration counts as 0, so
        // such a booking ends 10 minutes after its start by default.
        CalendarExtension.addField(sessionEndTime, Calendar.MINUTE, (data.booking.duration ?: 0) + endBuffer)

        val now = Calendar.getInstance()
        // Checked from the latest window to the earliest
        val bookingStatus = when {
            now.after(sessionEndTime) -> LocalBookingState.COMPLETED
            now.after(sessionTime) -> LocalBookingState.STARTED
            now.after(sessionJoinStartTime) -> LocalBookingState.STARTING
            now.after(sessionCancelTime) -> LocalBookingState.NON_CANCELLABLE
            else -> LocalBookingState.CANCELLABLE
        }

        updateBookingView(bookingStatus, data)
    }

    /**
     * Fills the shared date, time and duration fields for every state, then shows exactly one
     * action panel.
     */
    private fun updateBookingView(bookingStatus: LocalBookingState, data: BookingWrap) {
        val cal = Calendar.getInstance()
        cal.time = data.booking.time?.toDate()
        tvMonth.text = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
        // Day of month as a plain number, such as 7 rather than 07.
        tvDate.text = cal[Calendar.DATE].toString()
        tvDay.text = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())

        tvSessionTime.text = getSessionTime(data)

        tvSessionDuration.text = getDurationString(data)
        ivHistory.setOnClickListener {
            onHistoryClicked()
        }

        when(bookingStatus) {
            LocalBookingState.STARTING -> {
                showStartingBooking(data)
            }
            LocalBookingState.STARTED -> {
                showStartedBooking(data)
            }
            LocalBookingState.COMPLETED -> {
                showCompletedBooking(data)
            }
            LocalBookingState.NON_CANCELLABLE -> {
                showNonCancellableBooking(data)
            }
            LocalBookingState.CANCELLABLE -> {
                showCancellableBooking(data)
            }
            else -> {
                // ignore
            }
        }
    }

    /**
     * Assumes the text ends with the two-letter day-period marker from the hh:mm aaa pattern, such
     * as PM in 09:30 PM, and draws those last two characters at 80 percent size.
     */
    private fun getSessionTime(data: BookingWrap): CharSequence {
        val sessionTime = DateHelper.parseDate(data.booking.time?.toDate(), "hh:mm aaa")
        val time =  SpannableString(sessionTime)
        val smallSize = RelativeSizeSpan(0.8f)
        time.setSpan(smallSize, time.length - 2, time.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return time
    }

    /**
     * Gives the duration number, a space and the localized minutes word, with only the word
     * shrunk. For example, 30 becomes 30 mins.
     */
    private fun getDurationString(data: BookingWrap): CharSequence {
        val minsString = SpannableString(getString(R.string.mins))
        val smallSize = RelativeSizeSpan(0.8f)
        minsString.setSpan(smallSize, 0, minsString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return TextUtils.concat(data.booking.duration.toString(), " ", minsString)
    }

    private fun showStartingBooking(data: BookingWrap) {
        Visibility(true, layoutJoinSession)
        Visibility(false, layoutActions, layoutNoActions)

        val cal = Calendar.getInstance()
        cal.time = data.booking.time?.toDate()

        // Cancel before replacing, otherwise the old timer would keep firing with no reference
        // left to stop it.
        timer?.cancel()
        timer = Timer()
        // Starts immediately and repeats every 1000 ms, receiving the fragment and the session
        // start time.
        timer?.scheduleAtFixedRate(StartingBookingTimerTask(this, cal), 0, 1000)

        btnJoinSession.setOnClickListener {
            joinSession(data.id)
        }
    }

    private fun showStartedBooking(data: BookingWrap) {
        // No countdown is needed once the call has started, so the timer is only stopped here.
        timer?.cancel()
        Visibility(true, layoutJoinSession)
        Visibility(false, layoutActions, layoutNoActions)

        tvJoinSessionInfo.text = getString(com.seltafen.fitness.ui.R.string.callHasStarted)
        btnJoinSession.setOnClickListener {
            joinSession(data.id)
        }
    }

    private fun showCompletedBooking(data: BookingWrap) {
        timer?.cancel()
        Visibility(true, layoutJoinSession)
        // The join panel stays visible for its message, but the button is hidden, since an ended
        // call cannot be joined.
        Visibility(false, btnJoinSession)
        Visibility(false, layoutActions, layoutNoActions)

        tvJoinSessionInfo.text = getString(com.seltafen.fitness.ui.R.string.callHasEnded)
    }

    private fun showNonCancellableBooking(data: BookingWrap) {
        Visibility(true, layoutNoActions)
        Visibility(false, layoutActions, layoutJoinSession)

        val cal = Calendar.getInstance()
        cal.time = data.booking.time?.toDate()

        timer?.cancel()
        timer = Timer()
        timer?.scheduleAtFixedRate(NonCancellableBookingTimerTask(this, cal), 0, 1000)
    }

    private fun showCancellableBooking(data: BookingWrap) {
        Visibility(true, layoutActions)
        Visibility(false, layoutNoActions, layoutJoinSession)

        btnCancel.setOnClickListener {
            cancelBooking(data)
        }
        btnReschedule.setOnClickListener {
            rescheduleBooking(data)
        }

        // Reads the same cancel_by value with the same default as checkBookingStatus, so the
        // countdown task and the status use matching limits.
        val trainer =
                TrainerRepository.getTrainer()
        val cancellationTime =
                trainer?.trainer?.videoSchedulingConf?.cancel_by
                        ?: 15

        val cal = Calendar.getInstance()
        cal.time = data.booking.time?.toDate()

        timer?.cancel()
        timer = Timer()
        timer?.scheduleAtFixedRate(CancellableBookingTimerTask(this, cal, cancellationTime), 0, 1000)
    }

    private fun cancelBooking(data: BookingWrap) {
        // When offline, no dialog is shown and only a toast appears. When online, confirming runs
        // CancelBookingAction with this fragment and the booking.
        if (viewModel.isConnected()) {
            DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.cancelBookingTitle))
                    .setMessage(getString(com.seltafen.fitness.ui.R.string.cancelBookingDescription))
                    .isCancellable()
                    .setPositiveButtonText(getString(com.seltafen.fitness.ui.R.string.yes), CancelBookingAction(this@LiveSessionUpcomingFragment, data))
                    .setNegativeButtonText(getString(com.seltafen.fitness.ui.R.string.no))
                    .show(childFragmentManager)
        }else{
            onError(getString(R.string.noInternetTitle))
        }
    }

    private fun rescheduleBooking(data: BookingWrap) {
        if (viewModel.isConnected()) {
            val cal = Calendar.getInstance()
            cal.time = data.booking.time?.toDate()
            // Opens the booking screen prefilled with this booking in the activity container.
            startFragment(
                        requireActivity() as BaseActivity<*>,
                        com.seltafen.fitness.ui.R.id.container,
                        BookSessionFragment.newInstance(data),
                        true,
                        false
                )
        }else{
            onError(getString(R.string.noInternetTitle))
        }
    }

    /**
     * Launches the video call with the booking id under the key_meeting_date extra. When offline,
     * a non-cancellable alert is shown instead.
     */
    private fun joinSession(sessionId: String){
        if(viewModel.isConnected()) {
            val intent = Intent(requireContext(), VideoCallActivity::class.java)
            intent.putExtra("key_meeting_date", sessionId)
            startActivity(intent)
        }else{
            showDialog(getString(com.seltafen.fitness.ui.R.string.callCouldNotStartMessage))
        }
    }

    private fun onHistoryClicked() {
        // Opens the session history in the same container used for rescheduling.
        startFragment(
                    requireActivity() as BaseActivity<*>,
                    com.seltafen.fitness.ui.R.id.container,
                    LiveSessionHistoryFragment()
        )
    }

    override fun onError(errorMessage: String) {
        showLongToast(errorMessage)
    }

    /**
     * Stores the booking before computing the status, so a later cancellation message can use its
     * date, time and duration.
     */
    override fun onBookingResponse(data: BookingWrap) {
        this.booking = data
        checkBookingStatus(data)
    }

    override fun onBookingCancelled(message: String) {
        // If no booking has arrived yet, a generic cancellation message is used.
        val messageText = this.booking?.let {
            val user = UserRepository.getCurrentUser()
            val userConfig = user?.user?.vid_call
            // The user's video-call duration setting takes priority. If it is missing, the
            // booking's duration is used as a string.
            var duration: Any? =  userConfig?.duration
            if (duration == null) {
                duration = it.booking?.duration.toString()
            }
            // A missing booking time falls back to the current time, so the formatting always gets
            // a date.
            val date = DateHelper.format("EEE, dd MMM yyyy", it.booking?.time?.toDate() ?: Timestamp.now().toDate())
            val time = DateHelper.format("hh:mm a", it.booking?.time?.toDate() ?: Timestamp.now().toDate())

            getString(R.string.live_session_booking_cancel_dialog_booking_title, duration, date, time)
        } ?: getString(R.string.live_session_booking_cancel)
        DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.alert))
                .setMessage(messageText)
                .isCancellable(false)
                .setPositiveButtonText(getString(com.seltafen.fitness.ui.R.string.okay)) {
                    // The dialog cannot be dismissed, so confirming it is the only way out, and it
                    // closes the whole host activity.
                    requireActivity().finish()
                }
                .show(childFragmentManager)
    }

    private fun showDialog(message: String) {
        // Shared non-cancellable alert with a single OK button bound to ShowDialogAction. It is
        // used when a call cannot start.
        DialogPopup.setTitle(getString(com.seltafen.fitness.ui.R.string.alert))
                .setMessage(message)
                .isCancellable(false)
                .setPositiveButtonText(getString(com.seltafen.fitness.ui.R.string.okay), ShowDialogAction)
                .show(childFragmentManager)
    }

}
