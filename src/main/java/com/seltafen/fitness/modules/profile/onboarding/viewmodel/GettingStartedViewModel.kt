/*
 * Drives the onboarding and login screens: each network action runs a LoginRepository call in a
 * coroutine and reports the result once as an Event-wrapped DataState on its own LiveData, with
 * the shared loading flag raised before and lowered after. Token helpers read fields from the
 * Base64 payload of a dot-separated token, and many small getters and setters persist login and
 * onboarding values through AppPreference. makeCells and TrainerObserver share cidItemList and
 * publish it only once every cid has its trainer loaded. setTrainerIsOwner stores the owner flag
 * from Firebase ID token claims, and setClientAppExperience only does anything once that flag is
 * already stored.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import android.app.Application
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.profile.onboarding.cell.CidItemCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.repository.LoginRepository
import com.seltafen.repository.components.TrackingOnBoardingWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.core.TrackingOnBoardingRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ClientAppExperience
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.model.login.LoginLinkRequest
import com.seltafen.repository.model.login.LoginLinkResponse
import com.seltafen.repository.model.login.LoginPasswordRequest
import com.seltafen.repository.model.login.LoginPasswordResponse
import com.seltafen.repository.model.login.ResetLinkRequest
import com.seltafen.repository.model.login.ResetLinkResponse
import com.seltafen.repository.model.login.SetPasswordRequest
import com.seltafen.repository.model.login.SetPasswordResponse
import com.seltafen.repository.model.login.UserInfoResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class GettingStartedViewModel(
    private val app: Application,
    private val appPreference: AppPreference,
    private val loginRepository: LoginRepository
    ) : BaseScopeViewModel(app) {

    /**
     * Assigned only inside the success callback of setClientAppExperience, so it is set before
     * trackingOnBoardingObserver can ever run.
     */
    lateinit var trackingOnBoardingLiveData: LiveData<Resource<TrackingOnBoardingWrap>>
    /**
     * Shared by all five network methods: set to true before each call and back to false when the
     * call ends in a Success or a Failure.
     */
    var loading: MutableLiveData<Event<Boolean>> = MutableLiveData()

    /**
     * Each private mutable holder is created lazily by its initializer object; the public property
     * next to it exposes the same instance as read-only LiveData.
     */
    private val _loginLinkResponse: MutableLiveData<Event<DataState<LoginLinkResponse>>> by lazy(LoginLinkResponseLiveDataInitializer)
    val loginLinkResponse: LiveData<Event<DataState<LoginLinkResponse>>> by lazy { _loginLinkResponse }

    private val _loginResponse: MutableLiveData<Event<DataState<UserInfoResponse>>> by lazy(LoginUserInfoResponseLiveDataInitializer)
    val loginResponse: LiveData<Event<DataState<UserInfoResponse>>> by lazy { _loginResponse }

    private val _loginPasswordResponse: MutableLiveData<Event<DataState<LoginPasswordResponse>>> by lazy(LoginPasswordResponseLiveDataInitializer)
    val loginPasswordResponse: LiveData<Event<DataState<LoginPasswordResponse>>> by lazy { _loginPasswordResponse }

    private val _resetLinkResponse: MutableLiveData<Event<DataState<ResetLinkResponse>>> by lazy(ResetLinkResponseLiveDataInitializer)
    val resetLinkResponse: LiveData<Event<DataState<ResetLinkResponse>>> by lazy { _resetLinkResponse }

    private val _setPasswordResponse: MutableLiveData<Event<DataState<SetPasswordResponse>>> by lazy(SetPasswordResponseLiveDataInitializer)
    val setPasswordResponse: LiveData<Event<DataState<SetPasswordResponse>>> by lazy { _setPasswordResponse }

    val logoutLiveData = MutableLiveData<Boolean>()

    /**
     * Overwritten with isFirstLogin from the body of each successful loginUser or setPassword
     * response.
     */
    var mIsFirstLogin = false

    var isStateForgotPassword = false

    /**
     * Runs at most once for each observeForever registration because it removes itself first. If
     * completed is true, the stored date is kept and now fills the third argument. If it is false,
     * both timestamps become now. If completed or the whole record is null, nothing is written.
     */
    private val trackingOnBoardingObserver = object : Observer<Resource<TrackingOnBoardingWrap>> {
        override fun onChanged(t: Resource<TrackingOnBoardingWrap>?) {
            trackingOnBoardingLiveData.removeObserver(this)

            if (t?.isSuccessful == true) {
                t.data()?.let {
                    var clientAppExp = it.trackingOnBoarding.getStarted?.subSteps?.clientAppExp
                    val isCompleted: Boolean? = clientAppExp?.completed
                    val clientAppExpDate: Timestamp? = clientAppExp?.date
                    isCompleted?.let {
                        clientAppExp = if (it) {
                            ClientAppExperience(true, clientAppExpDate, Timestamp.now())
                        } else {
                            ClientAppExperience(true, Timestamp.now(), Timestamp.now())
                        }
                        // The non-null assertion holds because clientAppExp was assigned a new
                        // ClientAppExperience on the line just above.
                        TrackingOnBoardingRepository.updateClientAppExperience(clientAppExp!!)
                    }
                }
            }
        }
    }

    fun shouldShowForgotState(): Boolean {
        return isStateForgotPassword
    }

    /**
     * Hands back the repository's current-trainer LiveData as it is, so the caller does the
     * observing.
     */
    fun getTrainerLiveData(): LiveData<Resource<TrainerWrap>>? {
        return TrainerRepository.getCurrent()
    }

    private val trainerObserver = TrainerObserver()

    /**
     * Shared by makeCells and TrainerObserver. The same list instance is posted to
     * trainerCellsLiveData, so observers see later changes made to it.
     */
    val cidItemList = ArrayList<CidItemCell>()
    val trainerCellsLiveData = MutableLiveData<ArrayList<CidItemCell>>()
    /**
     * MediatorLiveData only listens to its sources while it has an active observer itself, so the
     * UI must observe this for TrainerObserver to fill pending cells.
     */
    val trainerMediatorObserver = MediatorLiveData<Resource<TrainerWrap>>()
    val cidSelectObserver = MutableLiveData<String>()
    /**
     * A cid whose repository LiveData already holds a value gets its trainer at once; any other
     * cid is added empty and registered as a mediator source. Example: for cids [a, b] with only a
     * cached, two cells are built, nothing is posted yet, and the list is posted once b arrives
     * through TrainerObserver.
     */
    fun makeCells(list: List<String>) {
        cidItemList.clear()
        list.forEach { cid ->
            val cell = CidItemCell(cid)
            TrainerRepository.getTrainer(cid).value?.let {
                cell.trainerWrap = it.data()
                cidItemList.add(cell)
            } ?: kotlin.run {
                cidItemList.add(cell)
                trainerMediatorObserver.addSource(TrainerRepository.getTrainer(cid) , trainerObserver)
            }
        }

        // An empty input list also passes this check, so an empty list is posted right away.
        if (cidItemList.all { it.trainerWrap != null }) {
            trainerCellsLiveData.postValue(cidItemList)
        }
    }

    fun getCidCells() : List<CidItemCell> {
        // Cells whose trainer has not loaded are dropped too, because a null isWhiteLabeled() is
        // not equal to false.
        return cidItemList.filter { it.trainerWrap?.isWhiteLabeled() == false }
    }

    /**
     * Matches an incoming trainer to its cell by comparing the trainer id with the cell's cid. A
     * failed or empty result leaves that cell pending, so the list is not posted.
     */
    inner class TrainerObserver : Observer<Resource<TrainerWrap>> {
        override fun onChanged(t: Resource<TrainerWrap>?) {
            if (t?.isSuccessful == true) {
                t.data()?.let { trainerWrap ->
                    val cidItemCell = cidItemList.firstOrNull {
                        it.cid == trainerWrap.id
                    }
                    cidItemCell?.trainerWrap = trainerWrap
                }
            }
            if (cidItemList.all { it.trainerWrap != null }) {
                trainerCellsLiveData.postValue(cidItemList)
            }
        }
    }


    fun getUserLoginLink(request: LoginLinkRequest) {
        loading.postValue(Event(true))
        launch {
            // safeApiCall turns the awaited deferred into a Result. If the body of a Success is
            // null, the let yields null and null is posted instead of an Event.
            val responseDataState = safeApiCall(call = { loginRepository.mailLoginLinkAsync(request).await() })
            if (responseDataState is Result.Success) {
                loading.postValue(Event(false))
                _loginLinkResponse.postValue(responseDataState.body?.let { Event(DataState.Success(it)) })
            } else if (responseDataState is Result.Failure) {
                loading.postValue(Event(false))
                _loginLinkResponse.postValue(Event(responseDataState.toFailureDataState()))
            }
        }
    }

    fun getUserInformation(token: String) {
        loading.postValue(Event(true))
        launch {
            // The trainer id stored in preferences is sent along with the token.
            val responseDataState = safeApiCall(call = { loginRepository.getUserInfoOnLoginAsync(token, appPreference.getTrainerId()).await() })
            if (responseDataState is Result.Success) {
                loading.postValue(Event(false))
                _loginResponse.postValue(responseDataState.body?.let { Event(DataState.Success(it)) })
            } else if (responseDataState is Result.Failure) {
                loading.postValue(Event(false))
                _loginResponse.postValue(Event(responseDataState.toFailureDataState()))
            }
        }
    }

    fun loginUser(email: String, password: String) {
        loading.postValue(Event(true))
        launch {
            // The request combines the stored trainer id with the entered credentials.
            val responseDataState = safeApiCall(call = { loginRepository.loginAsync(LoginPasswordRequest(appPreference.getTrainerId(), email, password)).await() })
            if (responseDataState is Result.Success) {
                loading.postValue(Event(false))
                _loginPasswordResponse.postValue(responseDataState.body?.let {
                    // Assigned before the value is posted, so an observer that handles the event
                    // already reads the updated flag.
                    mIsFirstLogin = it.isFirstLogin
                    Event(DataState.Success(it))
                })
            } else if (responseDataState is Result.Failure) {
                loading.postValue(Event(false))
                _loginPasswordResponse.postValue(Event(responseDataState.toFailureDataState()))
            }
        }
    }

    fun requestResetLink(email: String) {
        loading.postValue(Event(true))
        launch {
            // Uses the trainer id from preferences, as loginUser does, so the reset request is
            // scoped to the same trainer.
            val responseDataState = safeApiCall(call = { loginRepository.mailRestLinkAsync(ResetLinkRequest(appPreference.getTrainerId(), email)).await() })
            if (responseDataState is Result.Success) {
                loading.postValue(Event(false))
                _resetLinkResponse.postValue(responseDataState.body?.let { Event(DataState.Success(it)) })
            } else if (responseDataState is Result.Failure) {
                loading.postValue(Event(false))
                _resetLinkResponse.postValue(Event(responseDataState.toFailureDataState()))
            }
        }
    }

    fun setPassword(passwordRequest: SetPasswordRequest) {
        loading.postValue(Event(true))
        launch {
            val responseDataState = safeApiCall(call = { loginRepository.setPasswordAsync(passwordRequest).await() })
            if (responseDataState is Result.Success) {
                loading.postValue(Event(false))
                _setPasswordResponse.postValue(responseDataState.body?.let {
                    // Same rule as in loginUser: the first-login flag follows each successful
                    // set-password response.
                    mIsFirstLogin = it.isFirstLogin
                    Event(DataState.Success(it))
                })
            } else if (responseDataState is Result.Failure) {
                loading.postValue(Event(false))
                _setPasswordResponse.postValue(Event(responseDataState.toFailureDataState()))
            }
        }
    }

    // The token payload is the second dot-separated, Base64-encoded segment
    fun isNewUser(token: String?): Boolean {
        if (token.isNullOrEmpty()) return true
        // A missing segment, undecodable Base64, malformed JSON or a missing or non-boolean
        // "isNew" all end as true, so an unreadable token counts as a new user.
        return try {
            val base64payload = token.split(".").getOrNull(1)
            if (base64payload != null) {
                // '-' and '_' are mapped to '+' and '/' so the URL-safe alphabet decodes with
                // Base64.DEFAULT. Example: for "h.p.s" only "p" is decoded.
                val base64decode = Base64.decode(base64payload.replace('-', '+').replace('_', '/'), Base64.DEFAULT)
                val payload = String(base64decode)
                JSONObject(payload).getBoolean("isNew")
            } else {
                true
            }
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Decodes the payload the same way as isNewUser; a missing "uid" makes getString throw, and
     * that ends in null.
     */
    fun getUserUidFromToken(token: String?): String? {
        if (token.isNullOrEmpty()) return null
        return try {
            val base64payload = token.split(".").getOrNull(1)
            if (base64payload != null) {
                val base64decode = Base64.decode(base64payload.replace('-', '+').replace('_', '/'), Base64.DEFAULT)
                val payload = String(base64decode)
                JSONObject(payload).getString("uid")
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same decoding; here every failure gives false rather than true.
     */
    fun isUserSelfSignUp(token: String?): Boolean {
        if (token.isNullOrEmpty()) return false
        return try {
            val base64payload = token.split(".").getOrNull(1)
            if (base64payload != null) {
                val base64decode = Base64.decode(base64payload.replace('-', '+').replace('_', '/'), Base64.DEFAULT)
                val payload = String(base64decode)
                JSONObject(payload).getBoolean("self_sign_up")
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    fun logout() {
        // Runs on the IO dispatcher, so logoutLiveData is posted only after UserRepository.logout
        // has returned.
        viewModelScope.launch(Dispatchers.IO) {
            UserRepository.logout(app)
            logoutLiveData.postValue(true)
        }
    }

    fun setUserEmail(email: String) {
        // Storing an empty email also clears the password-based flag; a non-empty email leaves
        // that flag as it is.
        if (email.isEmpty()) {
            setPasswordBasedEmail(false)
        }
        // apply() writes to disk asynchronously, but later reads through the same
        // SharedPreferences already see the new value.
        appPreference.getSharedPrefs().edit().putString("user_email", email).apply()
    }

    fun getUserEmail(): String {
        // Returns an empty string when no email has been stored.
        return appPreference.getSharedPrefs().getString("user_email", "") ?: ""
    }

    fun setPasswordBasedEmail(isPasswordBasedEmail: Boolean) {
        appPreference.getSharedPrefs().edit().putBoolean("user_email_password_based", isPasswordBasedEmail).apply()
    }

    fun isPasswordBasedEmail(): Boolean {
        // Defaults to false when the flag was never written.
        return appPreference.getSharedPrefs().getBoolean("user_email_password_based", false)
    }

    fun getTermsConditonText(): String? {
        // Returns an empty string when the key is absent, and can pass on a stored null.
        return appPreference.getSharedPrefs().getString("terms_and_condition", "")
    }

    fun setUserUUID(uuid: String) {
        appPreference.setUserId(uuid)
    }

    fun getUserUUID(uuid: String) {
        appPreference.getUserId()
    }

    fun getPrivacyPolicyText(): String? {
        return appPreference.getSharedPrefs().getString("privacy_policy", "")
    }

    fun setUserCidForCommonApp(cid: String) {
        appPreference.setTrainerId(cid)
    }

    fun setUserLoggedIn(isLoggedIn: Boolean) {
        appPreference.getSharedPrefs().edit().putBoolean("user_log_in", isLoggedIn).apply()
    }

    fun setUserOnBoardingStatusComplete(isCompleted: Boolean) {
        appPreference.getSharedPrefs().edit().putBoolean("user_onboarding_status", isCompleted).apply()
    }

    /**
     * Defaults to false, so a fresh install reads as logged out.
     */
    fun getUserLoggedIn(): Boolean {
        return appPreference.getSharedPrefs().getBoolean("user_log_in", false)
    }

    fun getTitle(): String {
        // This getter and the other get-started getters below fall back to an empty string when
        // their key is missing.
        return appPreference.getSharedPrefs().getString("get_started_title", "") ?: ""
    }

    fun getSubTitle(): String {
        return appPreference.getSharedPrefs().getString("get_started_sub_title", "") ?: ""
    }

    fun getGetStartedButton(): String? {
        return appPreference.getSharedPrefs().getString("get_started_button", "")
    }

    fun getThumbnail(): String {
        return appPreference.getSharedPrefs().getString("get_started_image", "") ?: ""
    }

    fun setClientAppExperience() {
        // With no signed-in Firebase user the safe calls stop the chain and nothing happens.
        // getIdToken(false) can return a cached token without a forced refresh.
        val mAuth = FirebaseAuth.getInstance()
        mAuth.currentUser?.getIdToken(false)?.addOnSuccessListener(object : OnSuccessListener<GetTokenResult> {
            override fun onSuccess(result: GetTokenResult) {
                var user_id = result.claims["user_id"] as? String
                // Tracking is fetched only when the owner flag is already stored and the token
                // carries a string "user_id" claim.
                if (appPreference.isTrainerOwner() && (user_id != null)) {
                    trackingOnBoardingLiveData = TrackingOnBoardingRepository.getTrackingOnBoardingLiveData(user_id)
                    trackingOnBoardingLiveData?.observeForever(trackingOnBoardingObserver)
                }
            }
        })
    }

    /**
     * The claim named after the cid must be a list holding both "u" and "o". Example: ["u", "o"]
     * stores true, while ["u"] or a missing claim leaves the stored flag as it was; false is never
     * written here.
     */
    fun setTrainerIsOwner(cid: String) {
        val mAuth = FirebaseAuth.getInstance()
        mAuth.currentUser?.getIdToken(false)?.addOnSuccessListener(object : OnSuccessListener<GetTokenResult> {
            override fun onSuccess(result: GetTokenResult) {
                val trainerIdClaim = result.claims[cid] as? List<String>
                if ((trainerIdClaim!=null) && (trainerIdClaim.containsAll(listOf("u", "o")))) {
                    appPreference.setTrainerOwner(true)
                }
            }
        })
    }

    fun getCompanyID(): String{
        // Always returns this fixed value, without reading preferences.
        return "examplefit"
    }
}
