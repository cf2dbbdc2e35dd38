/*
 * Turns the room-token request result into an action on the VideoCallActivity. A successful result
 * carrying both a token and a room name makes the activity's view model connect, and every failing
 * path shows the same token error dialog, whose callback calls hangUp(false). The observer holds
 * the activity and reaches the view model through it.
 */
package com.seltafen.fitness.ui.livesession

import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.model.livesession.RoomTokenResponse

internal class RoomTokenObserver(private val activity: VideoCallActivity) : Observer<Resource<RoomTokenResponse>> {
    override fun onChanged(result: Resource<RoomTokenResponse>) {
        if (result.isSuccessful()) {
            val data = result.data()
            // A successful result with null data shows nothing and never hangs up.
            data?.let {
                // Token and room name must both be present; either missing gets the same error
                // dialog as a failed request.
                if (it.data.token != null && it.data.roomName != null)
                    // Both fields were null-checked in the condition just above, and the !!
                    // assertions rely on that check.
                    activity.viewModel.connect(it.data.token!!, it.data.roomName!!)
                else
                    activity.showMessageDialog(activity.getString(R.string.live_session_call_get_token_error)) {
                        activity.hangUp(false)
                    }
            }
        } else {
            // Any non-successful result, including loading if it reports unsuccessful, shows the
            // token error and then hangs up.
            activity.showMessageDialog(activity.getString(R.string.live_session_call_get_token_error)) {
                activity.hangUp(false)
            }
        }
    }
}
