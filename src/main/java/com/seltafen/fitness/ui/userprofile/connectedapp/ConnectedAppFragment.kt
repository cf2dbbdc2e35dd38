/*
 * Shows the connected-app list for Google Fit and Fitbit and lets the user connect, disconnect or
 * switch between them. A tap reaches onAppSelected through the adapter, which either connects a
 * tracker or asks to disconnect the connected one first; a switch passes the wanted tracker
 * through disconnect and then to connectApp. The Google Fit disconnect runs here on a GoogleFitApi
 * task, while the Fitbit disconnect goes through viewModel and returns in onFitbitDisconnected.
 * Successful disconnects post a FitnessEvent on FitnessEventBus, which this fragment's own
 * receiveFitnessEvent answers by reloading the list, and onConnectedAppLoaded then refills the
 * adapter. The host activity must be HomeActivity.
 */
package com.seltafen.fitness.ui.userprofile.connectedapp

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.cell.ConnectedAppCell
import com.seltafen.fitness.modules.profile.cell.ConnectedAppReminderCell
import com.seltafen.fitness.modules.profile.view.userprofilefragments.AbstractConnectedAppFragment
import com.seltafen.fitness.support.common.BaseEventClass
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.ui.FitbitResultActivity
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.data.FitnessEvent
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.userprofile.adapter.ConnectedAppAdapter
import com.seltafen.repository.fitbit.FitBitApiManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.seltafen.fitness.ui.R as UiR
import com.phytgurl.app.R as AppR

class ConnectedAppFragment : AbstractConnectedAppFragment(), FragmentNavigation {


    /**
     * Assigned in setupRecyclerView; a call to onConnectedAppLoaded before viewInitialization
     * would hit an uninitialized lateinit and throw.
     */
    lateinit var mAppAdapter: ConnectedAppAdapter

    override fun getLayoutRes() = R.layout.fragment_connected_app
    override fun statusBarColor() = R.color.white

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        setupViews()

        // The adapter starts empty, so rows appear only after onConnectedAppLoaded delivers them.
        setupRecyclerView()
    }

    override fun onStart() {
        super.onStart()
        // The matching unSubscribe is in onDestroy, not onStop, so this runs again each time the
        // fragment restarts while it is still subscribed.
        FitnessEventBus.subscribe(this)
    }

    /**
     * Stays subscribed while stopped: a Fitbit sign-in posts its event while FitbitResultActivity
     * covers this screen. The subscription ends with the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        FitnessEventBus.unSubscribe(this)

    }

    private fun setupViews() {
        // The back icon and title are looked up inside the included header_layout; the ?.apply
        // skips setup when an id is not found there.
        requireView().findViewById<View>(R.id.header_layout)
            .findViewById<AppCompatImageView>(AppR.id.iv_back)?.apply {
                this.visibility = View.VISIBLE
                setOnClickListener {
                    activity?.onBackPressed()
                }
            }

        requireView().findViewById<View>(R.id.header_layout)
            .findViewById<AppCompatTextView>(AppR.id.tv_title)?.apply {
                this.visibility = View.VISIBLE
                this.text = getString(R.string.connectedApps)
            }


    }

    private fun setupRecyclerView() {
        mAppAdapter = ConnectedAppAdapter(emptyList(), this::onAppSelected, this::onReminderChanged)
        requireView().findViewById<RecyclerView>(R.id.rvConnectedApp)?.layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvConnectedApp)?.adapter = mAppAdapter
    }

    /**
     * Only forwards the reminder cell; no list update happens here.
     */
    private fun onReminderChanged(cell: ConnectedAppReminderCell) {
        viewModel.onReminderChanged(cell)
    }

    /**
     * A tap on the connected tracker offers to disconnect it, and a tap on the other tracker
     * offers to disconnect the connected one with the tapped type as the follow-up. For example,
     * tapping Google Fit while Fitbit is authorized calls disconnectFitBit(GOOGLE_FIT), and on
     * success onFitbitDisconnected starts Google Fit setup. Google Fit status is checked first, so
     * if both report connected, it is the one offered for disconnect. Other types are ignored.
     */
    private fun onAppSelected(item: ConnectedAppCell) {
        when (item.type) {
            FitnessTracker.GOOGLE_FIT -> {
                if (GoogleFitApi.checkGoogleFitStatus(requireContext())) {
                    disconnectGoogleFit()
                } else if (FitBitApiManager.isAuthorized()) {
                    disconnectFitBit(item.type)
                } else {
                    connectGoogleFit()
                }
            }
            FitnessTracker.FITBIT -> {
                if (FitBitApiManager.isAuthorized()) {
                    disconnectFitBit()
                } else if (GoogleFitApi.checkGoogleFitStatus(requireContext())) {
                    disconnectGoogleFit(item.type)
                } else {
                    connectFitBit()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Reached only after a switch-driven disconnect succeeded; null or other types do nothing.
     */
    private fun connectApp(type: FitnessTracker?) {
        when (type) {
            FitnessTracker.GOOGLE_FIT -> {
                connectGoogleFit()
            }
            FitnessTracker.FITBIT -> {
                connectFitBit()
            }
            else -> {
            }
        }
    }

    private fun connectGoogleFit() {
        // The setup result goes back to the activity under GOOGLE_FIT_SETUP_REQUEST_CODE and is
        // not handled in this fragment.
        GoogleFitApi.initializedGoogleFit(requireActivity(), GoogleFitApi.GOOGLE_FIT_SETUP_REQUEST_CODE)
    }

    /**
     * A null tracker means a plain disconnect; a non-null one is the tracker to connect afterwards
     * and selects the alreadyConnected message, filled with Google Fit twice and then Fitbit.
     */
    private fun disconnectGoogleFit(tracker: FitnessTracker? = null) {
        val title = getString(UiR.string.alert)
        val message = tracker?.let {
            getString(
                UiR.string.alreadyConnected,
                getString(UiR.string.googleFit),
                getString(UiR.string.googleFit),
                getString(UiR.string.fitbit)
            )
        } ?: getString(UiR.string.disconnectDesc, getString(UiR.string.googleFit))

        DialogPopup.setTitle(title).setMessage(message)
            .setPositiveButtonText(getString(UiR.string.yes)) {
                disconnectGoogleFitInternal(tracker)
            }
            .setNegativeButtonText(getString(UiR.string.no))
            .show(childFragmentManager)
    }

    private fun disconnectGoogleFitInternal(tracker: FitnessTracker?) {
        GoogleFitApi.disconnectGoogleFit(requireActivity())
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    // For a switch, the event refreshes the list and the target starts connecting
                    // with no confirmation dialog; a plain disconnect shows a dialog before
                    // posting.
                    tracker?.apply {
                        FitnessEventBus.postEvent(FitnessEvent(FitnessTracker.GOOGLE_FIT))
                        connectApp(this)
                    } ?: run {
                        showDialog(getString(UiR.string.google_fit_disconnected))
                        FitnessEventBus.postEvent(FitnessEvent(FitnessTracker.GOOGLE_FIT))
                    }

                } else {
                    DialogPopup
                        .setTitle(getString(UiR.string.alert))
                        .setMessage(getString(UiR.string.google_fit_failed_disconnect))
                        .setNegativeButtonText(getString(UiR.string.okay))
                        .show(childFragmentManager)
                }
            }
    }

    private fun showDialog(message: String) {
        DialogPopup
            .setTitle(getString(UiR.string.alert))
            .setMessage(message)
            .setNegativeButtonText(getString(UiR.string.okay))
            .show(childFragmentManager)
    }

    private fun connectFitBit() {
        // The result activity starts before the browser sign-in, so it covers this screen while
        // authorization runs.
        startActivity(Intent(requireActivity(), FitbitResultActivity::class.java))
        FitBitApiManager.startAuthorizationFlowInBrowser(requireActivity())
    }

    private fun disconnectFitBit(tracker: FitnessTracker? = null) {

        val title = getString(UiR.string.alert)
        val message = tracker?.let {
            getString(
                UiR.string.alreadyConnected,
                getString(UiR.string.fitbit),
                getString(UiR.string.fitbit),
                getString(UiR.string.googleFit)
            )
        } ?: getString(UiR.string.disconnectDesc, getString(UiR.string.fitbit))

        DialogPopup.setTitle(title).setMessage(message)
            .setPositiveButtonText(getString(UiR.string.yes)) {
                // The outcome comes back in onFitbitDisconnected, where the pair's second value
                // decides whether another tracker is connected next.
                viewModel.disconnectFitBit(tracker)
            }
            .setNegativeButtonText(getString(UiR.string.no))
            .show(childFragmentManager)
    }

    override fun onConnectedAppLoaded(appItems: List<Cell>) {
        // The whole list is rebound after every load.
        mAppAdapter.setItems(appItems)
        mAppAdapter.notifyDataSetChanged()
    }

    override fun onFitbitDisconnected(result: Pair<Boolean, FitnessTracker?>) {
        // On success the event is posted whether or not a switch follows; on failure nothing is
        // posted, so the list is not reloaded.
        if (result.first) {
            result.second?.apply {
                connectApp(this)
            } ?: run {
                showDialog(getString(R.string.fit_bit_disconnected))
            }
            FitnessEventBus.postEvent(FitnessEvent(FitnessTracker.FITBIT))
        } else {
            showDialog(getString(R.string.fit_bit_failed_disconnect))
        }

    }

    /**
     * Hard cast: attaching to any activity other than HomeActivity throws ClassCastException;
     * navigation is hidden on attach and restored in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    override fun onDetach() {
        super.onDetach()
        (activity as HomeActivity).showBottomNavigation()
    }

    companion object {
        fun getInstance(): ConnectedAppFragment {
            return ConnectedAppFragment()
        }
    }

    /**
     * Runs on the main thread for any BaseEventClass, but only FitnessEvent, including those this
     * fragment posts, triggers a reload and wearable update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveFitnessEvent(appsEvent: BaseEventClass) {
        if (appsEvent is FitnessEvent) {
            viewModel.loadAvailableApps()
            viewModel.updateProfileWearables(appsEvent.tracker)
        }
    }

}
