/*
 * Base fragment for login screens that completes passwordless email-link sign-in with Firebase and
 * then routes the user to the right screen. On view setup it looks in the activity intent for a
 * stored link and verifies it, and it observes the shared view model's link, loading and login
 * streams, handing results to abstract hooks that subclasses implement. After sign-in, subclasses
 * can call getUserTrainers to pick the first claim key marked "u", then storeUserUUIdAndRedirect,
 * which saves the user's UUID, marks them logged in and runs doRedirection.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.login

import android.text.TextUtils
import android.view.View

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.GettingStartedViewModel
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.components.checkDeviceUnitSystem
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.model.login.LoginLinkRequest
import com.seltafen.repository.model.login.LoginLinkResponse
import com.seltafen.repository.model.login.UserInfoResponse
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.seltafen.repository.util.AnalyticsUtils
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

abstract class AbstractResendLinkFragment : BaseScopeFragment<GettingStartedViewModel>() {

  private val dataSingletonHolder = DataSingletonHolder.getInstance()
  /**
   * Scoped to the activity, so the saved email and login state are shared with other fragments of
   * that activity; the viewModel override returns this instance.
   */
  private val sharedViewModel: GettingStartedViewModel by sharedViewModel()
  val sharedPref: AppPreference by inject()
  /**
   * Once set, doRedirection ignores later emissions of the current user, so navigation happens at
   * most once per fragment instance.
   */
  var isRedirectionCompleted = false

  override fun viewInitialization(view: View) {
    super.viewInitialization(view)
    check()
    observeDataChange()
  }

  fun resendLoginLink() {
    val userEmail =
      viewModel.getUserEmail()
    // Pairs the stored trainer ID with the email already saved in the view model; the outcome
    // arrives through loginLinkResponse.
    viewModel.getUserLoginLink(LoginLinkRequest(sharedPref.getTrainerId(), userEmail))
  }

  private fun observeDataChange() {

    /*
     * Login link response
     * */
    viewModel.loginLinkResponse.observe(viewLifecycleOwner, EventObserver {
      when (it) {
        is DataState.Success -> onLoginLinkResponse(it.data)
        is DataState.Failure -> {
          // A missing code becomes 0, which falls outside 400..499, so the server message is
          // shown; any 4xx code, such as 404, shows the not-registered text instead.
          val errorCode = it.errorCode ?: 0
          if (errorCode in 400..499) {
            showErrorPopUp(getString(R.string.user_not_registered))
          } else {
            showErrorPopUp(it.errorMessage)
          }
          // Clearing the saved email keeps check from verifying a link against it on the next view
          // setup.
          viewModel.setUserEmail("")
        }
      }
    })

    /*
     * Progress observer
     * */
    viewModel.loading.observe(viewLifecycleOwner, EventObserver {
      showLoading(it)
    })

    /*
     * Login response
     * */
    viewModel.loginResponse.observe(viewLifecycleOwner, EventObserver {
      when (it) {
        is DataState.Success -> onLoginResponse(it.data)
        is DataState.Failure -> {
          viewModel.setUserEmail("")
          showErrorPopUp(it.errorMessage)
        }
      }
    })

  }

  /**
   * Called when get user response from API
   * */
  abstract fun onLoginResponse(data: UserInfoResponse)

  /**
   * Called when get user login link response from API
   * */
  abstract fun onLoginLinkResponse(data: LoginLinkResponse)

  /**
   *
   * Check emailLink in bundle
   * */
  private fun check() {

    val email: String? = viewModel.getUserEmail()

    val emailLinkExtra: String? = activity?.intent?.extras?.getString("email_link_data")

    // All three must hold: a saved email, no logged-in user, and a non-empty "email_link_data"
    // extra. The null test only satisfies the compiler, since TextUtils.isEmpty already rejects
    // null.
    if (!TextUtils.isEmpty(email) && !viewModel.getUserLoggedIn() && !TextUtils.isEmpty(
        emailLinkExtra
      ) && email != null
    ) {
      verifySignInLink(email, emailLinkExtra!!)
    }
  }

  /**
   * verify email link
   * */
  private fun verifySignInLink(email: String, emailLink: String) {

    // Confirm the link is a sign-in with email link.
    showLoading(true)

    val firebaseAuth = FirebaseAuth.getInstance()

    // For a link that is not a sign-in link the spinner is hidden and the screen stays as it is.
    if (firebaseAuth.isSignInWithEmailLink(emailLink)) {


      firebaseAuth.signInWithEmailLink(email, emailLink)
        .addOnCompleteListener {
          if (it.isSuccessful) {

            showLoading(false)
            onLoginValidationSuccess(it.result)

          } else {

            showLoading(false)

            viewModel.setUserEmail("")
            // Dropping the extra stops the same failed link from being verified again when the
            // view is recreated.
            activity?.intent?.removeExtra("email_link_data")
            onLoginValidationFailed(it.exception)
          }
        }.addOnFailureListener {
          showLoading(false)
          Timber.e(it)
        }
    } else {
      showLoading(false)
    }
  }

  /**
   * call this method when email link verified successfully
   * */
  abstract fun onLoginValidationSuccess(result: AuthResult?)

  /**
   * call this method when email link verification fails
   * */
  abstract fun onLoginValidationFailed(exception: Exception?)

  /**
   * Get user ID token from firebase API and request the user information
   * */
  fun getUserIdToken() {
    val firebaseAuth = FirebaseAuth.getInstance()
    // getIdToken(false) reuses the cached token unless it has expired; nothing is requested when
    // no user is signed in or the token is null.
    firebaseAuth.currentUser?.getIdToken(false)?.addOnSuccessListener { result ->

      val token = result.token
      if (token != null) {
        viewModel.getUserInformation(token)
      }

    }
  }

  protected fun getUserTrainers() {
    val firebaseAuth = FirebaseAuth.getInstance()
    firebaseAuth.currentUser?.getIdToken(false)?.addOnSuccessListener { result ->

      val cIds: ArrayList<String> = ArrayList()

      // Collect the claim keys whose value list contains "u"
      val map = result.claims
      // Each claim whose value is a list containing "u" adds its key. For example, claims {"t1":
      // ["u"], "t2": ["a"]} give ["t1"]. Only the first key is passed on, and an empty result
      // shows the no-trainer popup.
      map.forEach { (key, value) ->
        if (value != null && value is List<*>) {
          val text = value
          if (text.contains("u")) {
            Timber.e(key)
            cIds.add(key)
          }
        }
      }
      if (cIds.size > 0) {
        onCIdSelected(cIds[0])
      }

      if (cIds.isEmpty()) {
        showErrorPopUp(resources.getString(R.string.user_no_trainer))
      }
    }
  }

  abstract fun onCIdSelected(cId: String)

  protected fun storeUserUUIdAndRedirect() {
    val firebaseAuth = FirebaseAuth.getInstance()
    val uId: String? = firebaseAuth.currentUser?.uid

    // Nothing happens until the holder emits a non-null id. Each such emission stores the id and
    // calls doRedirection again, which the flag makes harmless.
    dataSingletonHolder.getUUID(sharedPref.getTrainerId(), uId).observe(viewLifecycleOwner) {
      val id = it.data()
      if (id != null) {
        viewModel.setUserUUID(id)
        viewModel.setUserLoggedIn(true)
        doRedirection()
      }
    }
  }

  private fun doRedirection() {
    UserRepository.getCurrent().observe(viewLifecycleOwner) {
      if (!it.isSuccessful) {
        return@observe
      }

      if (isRedirectionCompleted) {
        return@observe
      }

      val user = it.data()?.user ?: return@observe

      // A blocked user is disconnected from Google Fit and logged out on the IO dispatcher.
      // Nothing is routed and the flag stays unset.
      if (user.blocked) {
        GoogleFitApi.disconnectGoogleFit(requireContext())
        launch(Dispatchers.IO) {
          UserRepository.logout(requireActivity().application)
        }
        return@observe
      }
      // Only an empty or missing unit system is replaced, using the device's unit system.
      if (user.unitSystem.isNullOrEmpty()) {
        UserRepository.updateUserUnitSystem(checkDeviceUnitSystem())
      }

      TrainerRepository.getTrainer()?.let { trainer ->
        if (trainer.isTncCheckEnable()) {
          // Record the TnC acceptance time when the trainer enforces it
          UserRepository.updateTncTimestamp()
        }
      }

      AnalyticsUtils.logEvent("user_login_complete", hashMapOf("user_email" to viewModel.getUserEmail()))

      // The flag is set before routing, so an emission caused by the updates above cannot navigate
      // a second time.
      isRedirectionCompleted = true
      // Onboarding counts as complete when it was skipped, or when it is flagged complete and a
      // response map exists. For example, isOnboardingComplete true with a null map still sends
      // the user to onboarding.
      val onBoardingComplete = user.onboarding_skipped || (user.isOnboardingComplete && user.onboardingResponseMap != null)
      viewModel.setUserOnBoardingStatusComplete(onBoardingComplete)

      if (onBoardingComplete) {
        redirectToHome()
      } else {
        redirectToOnBoarding()
      }
    }
  }

  abstract fun redirectToHome()

  abstract fun redirectToOnBoarding()

  abstract fun showErrorPopUp(errorMessage: String)

  override val viewModel: GettingStartedViewModel get() = sharedViewModel
}
