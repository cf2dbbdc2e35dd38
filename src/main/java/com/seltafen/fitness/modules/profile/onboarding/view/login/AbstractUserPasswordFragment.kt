/*
 * Base class for onboarding login screens that runs sign-in through Firebase Auth and the
 * activity-shared GettingStartedViewModel, leaving all screen reactions to abstract callbacks that
 * subclasses implement. loginPassword sends the user's credentials to the view model and passes
 * the returned token to Firebase custom-token sign-in. startCreateUserAuthentication creates a
 * Firebase account and, on an email collision, signs in with the same password instead; both paths
 * then send an ID token to getUserInformation, whose result reaches onLoginResponse.
 * getUserTrainers turns token claims into cells, and the cell observer either selects the single
 * trainer, hands a list to the subclass or reports that none was found. A selection ends in
 * storeUserUUIdAndRedirect, which resolves the user UUID and starts redirection.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.login

import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import com.seltafen.fitness.modules.profile.onboarding.cell.CidItemCell
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.GettingStartedViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.fitness.ui.R
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.model.login.ResetLinkResponse
import com.seltafen.repository.model.login.UserInfoResponse
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.seltafen.repository.util.AnalyticsUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

abstract class AbstractUserPasswordFragment : BaseScopeFragment<GettingStartedViewModel>() {

    private val dataSingletonHolder: DataSingletonHolder = DataSingletonHolder.getInstance()

    /**
     * Set to true only by getUserTrainers and cleared once the resulting cells are handled, so
     * cell emissions that no request of this fragment asked for are ignored.
     */
    private var cidsRequested = false

    var isRedirectionCompleted = false

    internal val preference: AppPreference by inject()

    /**
     * Scoped to the host activity, so the user email and other state set here are shared with
     * other fragments of that activity.
     */
    override val viewModel: GettingStartedViewModel by sharedViewModel()

    abstract fun showPopup(errorMessage: String)
    abstract fun onResetLinkResponse(data: ResetLinkResponse)
    abstract fun onLoginResponse(response: UserInfoResponse)
    abstract fun onCIdSelected(cid: String)
    abstract fun redirectToHome()
    abstract fun onMultitpleCIDs()
    abstract fun redirectToOnBoarding()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        observedDataState()

        viewModel.trainerMediatorObserver.observe(viewLifecycleOwner, TrainerObserver())
        // Runs when a cid is emitted. It marks that trainer as owner, sets the client experience,
        // logs the event and then resolves the UUID and redirects; the value must be non-null.
        viewModel.cidSelectObserver.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                viewModel.setTrainerIsOwner(t!!)
                viewModel.setClientAppExperience()
                HubSpotManager.logHubSpotEvent("client_last_login")
                storeUserUUIdAndRedirect()
            }

        })
        viewModel.trainerCellsLiveData.observe(viewLifecycleOwner,
                object : Observer<ArrayList<CidItemCell>> {
                    override fun onChanged(data: ArrayList<CidItemCell>) {
                        if (cidsRequested) {
                            // Keeps only cells whose trainer wrap reports not white-labeled. A
                            // null trainerWrap also drops the cell, since null == false is false.
                            // Example: three cells, one white-labeled and one with no wrap, leave
                            // one cell and take the single-trainer path.
                            val filteredCidCells =
                                    data.filter { it.trainerWrap?.isWhiteLabeled() == false }
                                            .toMutableList()

                            // With no usable trainer, a toast names the stored email; the flag is
                            // still reset below.
                            if (filteredCidCells.isEmpty()) {
                                Toast.makeText(context,
                                        getString(R.string.no_common_trainer, viewModel.getUserEmail()),
                                        Toast.LENGTH_LONG).show()

                            } else if (filteredCidCells.size == 1) {
                                // A single trainer is applied directly without waiting for
                                // cidSelectObserver; what happens after that is up to the
                                // subclass's onCIdSelected.
                                TrainerRepository.setTrainer(filteredCidCells[0].trainerWrap)
                                viewModel.setTrainerIsOwner(filteredCidCells[0].cid)
                                viewModel.setClientAppExperience()
                                HubSpotManager.logHubSpotEvent("client_last_login")
                                onCIdSelected(filteredCidCells[0].cid)
                            } else {
                                onMultitpleCIDs()
                            }
                            // Reset so that later emissions are ignored until getUserTrainers asks
                            // again.
                            cidsRequested = false
                        }
                    }
                })
    }

    /**
     * Every state emitted here hides the loader. On failure the stored email is cleared before the
     * error popup is shown.
     */
    private fun observedDataState() {
        viewModel.loginResponse.observe(
                viewLifecycleOwner,
                EventObserver {
                    showLoading(false)
                    when (it) {
                        is DataState.Success -> {
                            onLoginResponse(it.data)
                        }
                        is DataState.Failure -> {
                            viewModel.setUserEmail("")
                            showPopup(it.errorMessage)
                        }
                        else -> {
                            //nothing
                        }
                    }
                })
    }

    fun requestResetPassword(email: String) {
        showLoading(true)
        viewModel.requestResetLink(email)
        // Observation starts after the request is sent; LiveData hands its latest value to a new
        // observer, so a result posted before this call is still delivered.
        viewModel.resetLinkResponse.observe(
                viewLifecycleOwner,
                EventObserver {
                    showLoading(false)
                    when (it) {
                        is DataState.Success -> {
                            onResetLinkResponse(it.data)
                        }
                        is DataState.Failure -> {
                            showPopup(it.errorMessage)
                        }
                        else -> {
                            //nothing
                        }
                    }
                })
    }

    fun loginPassword(email: String, password: String) {
        showLoading(true)
        viewModel.loginUser(email, password)
        viewModel.loginPasswordResponse.observe(
                viewLifecycleOwner,
                EventObserver {
                    showLoading(false)
                    when (it) {
                        is DataState.Success -> {
                            // The backend token is not the final step: Firebase custom-token
                            // sign-in follows, so the loader is shown again there.
                            signInWithToken(it.data.token)
                        }
                        is DataState.Failure -> {
                            showPopup(it.errorMessage)
                        }
                        else -> {
                            //nothing
                        }
                    }
                })
    }

    fun signInWithToken(token: String) {
        showLoading(true)
        val auth = FirebaseAuth.getInstance()
        // The outcome is handled by PasswordSignInCompleteListener, which receives this fragment.
        auth.signInWithCustomToken(token)
            .addOnCompleteListener(PasswordSignInCompleteListener(this))
    }

    /**
     * Uses the email stored in the view model. The password is passed on to handleAuthError so
     * that a collision can retry as a sign-in with the same credentials.
     */
    fun startCreateUserAuthentication(password: String) {
        showLoading(true)
        FirebaseAuth.getInstance()
                .createUserWithEmailAndPassword(viewModel.getUserEmail(), password).addOnCompleteListener { taskResult ->
                    showLoading(false)
                    if (taskResult.isSuccessful) {
                        getUserIdToken()
                    } else {
                        handleAuthError(taskResult, password = password)
                    }

                }
    }

    /**
     * Reached only from handleAuthError after a collision; on success it continues exactly like
     * account creation.
     */
    private fun startEmailPasswordAuthentication(password: String) {
        showLoading(true)
        FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(viewModel.getUserEmail(), password).addOnCompleteListener { taskResult ->
                    showLoading(false)
                    if (taskResult.isSuccessful) {
                        getUserIdToken()
                    } else {
                        handleAuthError(taskResult)
                    }

                }
    }

    /**
     * forceRefresh is false, so Firebase may return a cached token. With no current user or a null
     * token nothing further happens, and the loader has already been hidden by the caller.
     */
    private fun getUserIdToken() {
        FirebaseAuth.getInstance().currentUser?.let { user ->
            user.getIdToken(false)?.addOnSuccessListener {
                val firebaseToken = it.token
                if (firebaseToken != null) {
                    viewModel.getUserInformation(firebaseToken)
                }
            }
        }
    }

    protected fun storeUserUUIdAndRedirect() {
        val auth = FirebaseAuth.getInstance()
        // The UUID is looked up from the stored trainer id and the Firebase uid. Only an emission
        // with non-null data goes on, and each such emission repeats the logging, the store and
        // the redirect.
        dataSingletonHolder.getUUID(preference.getTrainerId(), auth.currentUser?.uid)
            .observe(viewLifecycleOwner) {
                it.data()?.let { id ->
                    AnalyticsUtils.logEventWithoutDefaultTags(
                        "login_success",
                        hashMapOf(
                            "user_email" to viewModel.getUserEmail(),
                            "company_id" to "sampletrainer",
                            "user_id" to id
                        )
                    )
                    viewModel.setUserUUID(id)
                    viewModel.setUserLoggedIn(true)
                    doRedirection()
                }
            }
    }


    /**
     * Whether to go home or to onboarding is decided by SignedInUserRedirectObserver from the
     * current user.
     */
    private fun doRedirection() {
        UserRepository.getCurrent().observe(viewLifecycleOwner, SignedInUserRedirectObserver(this))
    }

    /**
     * password defaults to empty for callers that have none to retry with.
     */
    private fun handleAuthError(
        taskResult: Task<AuthResult>,
        password: String = ""
    ) {
        // A collision means the email already has an account, so the flow switches from creating
        // an account to signing in.
        if (taskResult.exception is FirebaseAuthUserCollisionException) {
            startEmailPasswordAuthentication(
                password = password
            )
        } else {
            showPopup(
                taskResult.exception?.localizedMessage ?: resources.getString(R.string.default_error_network)
            )
        }
    }

    /**
     * A claim counts as a cid when its value is a list containing "u", and the claim's key is the
     * cid. Example: claims {a: ["u"], b: ["x"], c: "u"} give ["a"], because c is not a list.
     */
    internal fun getUserTrainers() {
        FirebaseAuth.getInstance().currentUser?.let { it ->
            it.getIdToken(false)?.addOnSuccessListener {
                val cidList = ArrayList<String>()
                for ((key, value) in it.claims) {
                    if (value != null && value is List<*>) {
                        if (value.contains("u")) {
                            Timber.e(key)
                            cidList.add(key)
                        }
                    }

                }
                // The loader is hidden before either outcome; on the non-empty path it stays
                // hidden while the view model builds the cells.
                showLoading(false)
                if (cidList.isEmpty()) {
                    showPopup(resources.getString(R.string.user_no_trainer))
                } else {
                    // Set before makeCells so that the cells this call produces pass the check in
                    // the trainerCellsLiveData observer.
                    cidsRequested = true
                    viewModel.makeCells(cidList)
                }
            }
        }
    }

    /**
     * onChanged does nothing. Registering it only gives trainerMediatorObserver an active observer
     * for the lifetime of the view.
     */
    private inner class TrainerObserver : Observer<Resource<TrainerWrap>> {
        override fun onChanged(t: Resource<TrainerWrap>?) {
        }

    }
}
