/*
 * Handles the Firebase password sign-in result for an AbstractUserPasswordFragment, using its
 * preference and view model and calling back into it. On success, isCommonApp picks the path: the
 * common one flags the e-mail and asks the fragment for trainers, while the other waits on a
 * second Task for the ID token before it acts. On failure a single popup shows the exception's
 * message.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.login

import com.seltafen.fitness.ui.R
import com.seltafen.repository.hubspot.HubSpotManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult

/**
 * Listens for password-based sign-in completion.
 * On success (common app): marks the e-mail as password based and loads the user's trainers.
 * On success (default): retrieves the ID token, then sets the trainer and app experience
 * and fetches user information with the token.
 * On failure: shows an error popup.
 */
internal class PasswordSignInCompleteListener(private val fragment: AbstractUserPasswordFragment) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {
        // isSuccessful covers only the sign-in; on the non-common path the ID token is a separate
        // Task, checked inside its own listener.
        if (task.isSuccessful) {
            // The common app loads the user's trainers, while the default app goes through the ID
            // token.
            if (!fragment.preference.isCommonApp()) {
                // Passing false reuses a cached token where one is valid instead of forcing a
                // refresh.
                task.result?.user?.getIdToken(false)?.addOnCompleteListener { tokenResult ->
                    val result = if (tokenResult.isSuccessful) tokenResult.result else null

                    // The trainer and app experience are set even when no token comes back.
                    fragment.viewModel.setTrainerIsOwner("demotrainer")
                    // Both setters run in the token callback before the token is read, so they
                    // happen after the token task ends, whatever its result.
                    fragment.viewModel.setClientAppExperience()

                    // Without a token the event, the password flag and the user fetch are all
                    // skipped, and nothing is shown.
                    result?.token?.let {
                        HubSpotManager.logHubSpotEvent("client_last_login")
                        fragment.viewModel.setPasswordBasedEmail(true)
                        // The raw token string goes to getUserInformation as the last step of this
                        // path.
                        fragment.viewModel.getUserInformation(it)
                    }
                }
            } else {
                // The flag is set before the trainers load, just as it comes before the user fetch
                // on the token path.
                fragment.viewModel.setPasswordBasedEmail(true)
                fragment.getUserTrainers()
            }
        } else {
            // Falls back to the generic network message when the exception is missing or has no
            // localized message.
            val msg = task.exception?.localizedMessage
                    ?: fragment.resources.getString(R.string.default_error_network)
            // The popup text is either the exception's localized message or the fallback string,
            // never empty from a null.
            fragment.showPopup(msg)
        }
    }
}
