/*
 * Builds the list of wearable cells for the profile screen and handles Fitbit disconnection and
 * wearable profile updates. loadAvailableApps runs once from init and again whenever onUserUpdated
 * sees the reminder state drift from the current user. It rebuilds the shared appList and posts it
 * through mConnectedApps. disconnectFitBit revokes the Fitbit token in a coroutine and reports
 * through fitBitDisconnected whether the tracker ended up disconnected.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.modules.profile.cell.ConnectedAppCell
import com.seltafen.fitness.modules.profile.cell.ConnectedAppReminderCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.launch

class ConnectedAppViewModel(val app: Application, private val appPrefs: AppPreference) :
    BaseScopeViewModel(app) {

    /**
     * Cleared and refilled by each loadAvailableApps call; onUserUpdated reads it to find the
     * reminder cell.
     */
    val appList: MutableList<Cell> = mutableListOf()
    val mConnectedApps: MutableLiveData<Event<List<Cell>>> = MutableLiveData()
    val fitBitDisconnected: LiveData<Event<Pair<Boolean, FitnessTracker?>>> by lazy { _fitBitDisconnected }
    private val _fitBitDisconnected: MutableLiveData<Event<Pair<Boolean, FitnessTracker?>>> by lazy { MutableLiveData() }

    init {
        loadAvailableApps()
    }

    fun loadAvailableApps() {
        appList.clear()
        // Cells follow the enum's declaration order, and trackers other than GOOGLE_FIT and FITBIT
        // never get a cell.
        for (tracker in FitnessTracker.values()) {
            when {
                tracker == FitnessTracker.GOOGLE_FIT && appPrefs.isGoogleFitEnabled() -> appList.add(
                    ConnectedAppCell(
                        tracker,
                        false
                    )
                )

                tracker == FitnessTracker.FITBIT && appPrefs.isFitbitEnabled() -> appList.add(
                    ConnectedAppCell(
                        tracker,
                        false
                    )
                )
            }
        }
        // A tracker disabled in preferences counts as not connected without querying its API.
        val isGoogleFitConnected =
            if (appPrefs.isGoogleFitEnabled()) GoogleFitApi.checkGoogleFitStatus(app) else false
        val isFitbitConnected =
            if (appPrefs.isFitbitEnabled()) FitBitApiManager.isAuthorized() else false

        // The reminder cell appears only if the trainer's popup flag is true and at least one
        // tracker is connected. A missing trainer hides it, and a missing user makes it start
        // unchecked.
        if (TrainerRepository.getTrainer()
                ?.showWearableConnectPopup() == true && (isGoogleFitConnected || isFitbitConnected)
        ) {
            appList.add(
                ConnectedAppReminderCell(
                    UserRepository.getCurrentUser()
                        ?.showWearableConnectPopup() ?: false
                )
            )
        }
        mConnectedApps.postValue(Event(appList))
    }

    fun disconnectFitBit(type: FitnessTracker?) {
        launch {
            // Posts Pair(true, type) when the tracker is disconnected and Pair(false, type) when
            // revocation failed for any other reason.
            when (val result = FitBitApiManager.revokeUserAccessToken()) {
                is Result.Success -> {
                    FitBitApiManager.saveUserAccessToken(null)
                    _fitBitDisconnected.postValue(Event(Pair(true, type)))
                }

                is Result.Failure -> {
                    // The cast requires every failure from revokeUserAccessToken to carry a
                    // RequestException.
                    val exception = result.exception as RequestException
                    when (exception.statusCode) {
                        // A 401 is handled like success: the stored token is cleared, so the app
                        // also treats the tracker as disconnected.
                        401 -> {
                            _fitBitDisconnected.postValue(Event(Pair(true, type)))
                            FitBitApiManager.saveUserAccessToken(null)
                        }

                        else -> {
                            _fitBitDisconnected.postValue(Event(Pair(false, type)))
                        }
                    }

                }
            }

        }
    }

    fun updateProfileWearables(tracker: FitnessTracker) {
        // Any tracker other than FITBIT is checked through Google Fit.
        val isConnected = if (tracker == FitnessTracker.FITBIT) {
            FitBitApiManager.isAuthorized()
        } else {
            GoogleFitApi.checkGoogleFitStatus(app)
        }

        // Exactly one list gets tracker.value and the other stays empty. For example, an
        // authorized Fitbit yields connected [value] and disconnected [].
        val connectedSources = mutableListOf<String>().apply { if (isConnected) add(tracker.value) }
        val disconnectedSources =
            mutableListOf<String>().apply { if (!isConnected) add(tracker.value) }
        UserRepository.updateProfileWearables(connectedSources, disconnectedSources)
    }

    fun onReminderChanged(cell: ConnectedAppReminderCell) {
        // Sends the negation of the cell's current state, so each call toggles the reminder.
        UserRepository.updateWearableReminder(!cell.reminderEnabled)
    }

    fun onUserUpdated() {
        // An empty list means no cells are shown, so there is nothing to compare.
        if (appList.isEmpty()) return
        val cell = appList.firstOrNull { cell ->
            cell is ConnectedAppReminderCell
        } as? ConnectedAppReminderCell
        val flag = cell?.reminderEnabled
            ?: true // If cell is null then show reminder (by default reminder is enabled)
        // A user flag that is null or differs from the cell triggers a reload. With no reminder
        // cell, the flag is true, so a user flag of false forces a rebuild.
        if (flag != UserRepository.getCurrentUser()?.showWearableConnectPopup()) {
            loadAvailableApps()
        }
    }
}
