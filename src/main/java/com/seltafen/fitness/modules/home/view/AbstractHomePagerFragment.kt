package com.seltafen.fitness.modules.home.view

import android.view.View
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Base for the home day pager; shares the activity's HomeActivityViewModel and reports bookings
 * and chat counts through the abstract callbacks.
 */
abstract class AbstractHomePagerFragment : BaseScopeFragment<HomeActivityViewModel>() {

    override val viewModel: HomeActivityViewModel by sharedViewModel()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setupViewModelObserver()
        getPlanData()
    }

    private fun setupViewModelObserver() {
        // A failed booking load reports null, so subclasses hide the booking count.
        viewModel.getUpcomingBookingLiveData().observe(viewLifecycleOwner, Observer {
            onBookingCountUpdated(if (it.isSuccessful()) it.data() else null)
        })
        viewModel.chatMessageReadCountLiveData.observe(viewLifecycleOwner, Observer {
            updateTotalMessages(it ?: 0L)
        })
        viewModel.getChatUnreadCountLiveData().observe(viewLifecycleOwner, Observer {
            updateChatIconVisibility((it ?: 0) > 0)
        })
    }

    abstract fun onBookingCountUpdated(bookingCount: Int?)

    abstract fun updateChatIconVisibility(chaticonVisibility: Boolean)

    abstract fun updateTotalMessages(unreadCount: Long)

    abstract fun getPlanData()
}
