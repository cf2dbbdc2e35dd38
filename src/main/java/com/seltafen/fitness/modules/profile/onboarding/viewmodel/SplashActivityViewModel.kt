/*
 * Prepares the splash screen by combining three asynchronous sources (the tags and config use case
 * result, the current trainer profile and the landing page) into one delayed ready-or-failed
 * signal, and separately turns the current user record into an onboarding status. The tags,
 * trainer and landing observers share dataCount, and every failure posts false, so the screen can
 * receive several results. Trainer and landing data captured by the observers reach preferences
 * only when the screen calls setTermsAndPolicyText or setLandingPageInfo, so those calls belong
 * after the ready signal. The token helpers read email, uid and self_sign_up claims from the
 * middle dot-separated segment of a token.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import android.app.Application
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.profile.onboarding.useCases.GetTagsConfigUseCase
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.ui.BuildConfig
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.LandingPage
import com.seltafen.repository.data.Trainer
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class SplashActivityViewModel(
        val app: Application,
        private val appPreference: AppPreference,
        private val getTagsConfigUseCase: GetTagsConfigUseCase
) :
        BaseScopeViewModel(app) {
    private val dataSingletonHolder: DataSingletonHolder = DataSingletonHolder.getInstance()
    /**
     * Fed only by userObserver, and attached only from init when the user was logged in at
     * construction, so otherwise it never emits.
     */
    private val onBoardingStatusMediator: MediatorLiveData<Resource<Boolean>> =
            MediatorLiveData()
    /**
     * Receives values only through postTagsResponse; values from the attached sources are never
     * forwarded directly.
     */
    private val tagsConfigMediator: MediatorLiveData<Resource<Boolean>> = MediatorLiveData()
    /**
     * Counts successful source results and is never reset, so repeated successes from one source
     * also count.
     */
    private var dataCount: Int = 0
    private var trainerData: Trainer? = null
    private var landingPage: LandingPage? = null

    fun getOnBoardingStatusLiveData(): LiveData<Resource<Boolean>> {
        return onBoardingStatusMediator
    }

    fun getTagsConfigLiveData(): LiveData<Resource<Boolean>> {
        return tagsConfigMediator
    }

    /**
     * The Handler is bound to the calling thread's looper and delays by 2000 ms; each call
     * schedules its own post, so several failures post false several times.
     */
    private fun postTagsResponse(res: Boolean) {
        val handler = android.os.Handler()
        handler.postDelayed({
            tagsConfigMediator.postValue(Resource(res))
        }, 2000)
    }

    /**
     * Fires only on an exact match: with a limit of 2, the second success schedules true and a
     * third success (count 3) schedules nothing.
     */
    private fun checkSourceCount() {
        if (dataCount != DATA_SOURCE_COUNT) return
        postTagsResponse(true)
    }

    /**
     * Writes empty strings when trainerData has not arrived yet; runs only when the app is not the
     * common app or the trainer id is "fb".
     */
    fun setTermsAndPolicyText() {
        if (!appPreference.isCommonApp() || appPreference.getTrainerId() == "fb") {
            val editor = appPreference.getSharedPrefs().edit()
            editor.putString(
                            "terms_and_condition",
                            trainerData?.profile?.termConditions ?: ""
                    )
                    .putString(
                            "privacy_policy",
                            trainerData?.profile?.privacyPolicy ?: ""
                    )
                    .putString("trainer_name", trainerData?.profile?.name ?: "")
                    .apply()
        }
    }

    /**
     * A stored login without a trainer id clears all preferences and signs out of Firebase, yet
     * the value read before the clear is still returned, so this call can return true for a
     * session it just ended.
     */
    fun getUserLoggedIn(): Boolean {
        val isUserLoggedIn =
                appPreference.getSharedPrefs().getBoolean("user_log_in", false)
        if (isUserLoggedIn && appPreference.getTrainerId().isEmpty() == true) {
            appPreference.getSharedPrefs().edit().clear().apply()
            FirebaseAuth.getInstance().signOut()
        }
        return isUserLoggedIn
    }

    /**
     * False or null data counts as failure and posts false without touching dataCount.
     */
    private val tagsConfigObserver = Observer<Resource<Boolean>> {
        if (it.data() == true) {
            // for tags and config. next step
            dataCount++
            checkSourceCount()
        } else {
            postTagsResponse(false)
        }
    }

    /**
     * Success stores the trainer even when it is null; shouldForceUpdate and setTermsAndPolicyText
     * both read trainerData.
     */
    private val trainerProfileObserver = Observer<Resource<TrainerWrap>> {
        if (it.isSuccessful()) {
            dataCount++
            trainerData = it.data()?.trainer
            checkSourceCount()
        } else {
            postTagsResponse(false)
        }
    }

    private val landingPageObserver = Observer<Resource<LandingPage>> {
        if (it.isSuccessful()) {
            dataCount++
            this.landingPage = it.data()
            checkSourceCount()
        } else {
            postTagsResponse(false)
        }
    }

    private val userObserver: Observer<Resource<UserWrap>> =
            Observer<Resource<UserWrap>> {
                if (!it.isSuccessful()) {
                    return@Observer
                }

                // Onboarding counts as done if it was either skipped or completed; missing user
                // data gives false.
                var onBoardingStatus = it.data()?.user?.onboarding_skipped ?: false

                onBoardingStatus = onBoardingStatus || it.data()?.user?.isOnboardingComplete ?: false

                // Persisted before emitting, so getUserOnBoardingStatus already agrees when the
                // mediator's observers react.
                setUserOnBoardingStatusComplete(onBoardingStatus)

                onBoardingStatusMediator.setValue(Resource(onBoardingStatus))
                // Applies only when a local exclusive token is stored and the repository reports
                // support; the server's exclusive_token must then contain the stored token,
                // otherwise the user is logged out and the blocked check is skipped.
                if (appPreference.getExclusiveLoginToken().isNotEmpty() &&
                                TrainerRepository.exclusiveLogoutSupport()
                ) {
                    if (it.data()?.user?.exclusive_token == null ||
                                    it.data()?.user?.exclusive_token?.contains(
                                            appPreference.getExclusiveLoginToken()
                                    ) == false
                    ) {
                        GoogleFitApi.disconnectGoogleFit(app)
                        // Logout runs on the IO dispatcher inside the view model's scope, so it
                        // does not block the main thread delivering this value.
                        launch(Dispatchers.IO) { UserRepository.logout(app) }
                        return@Observer
                    }
                }
                it.data()?.user?.let {
                    // A blocked user is logged out even though the onboarding status has already
                    // been emitted.
                    if (it.blocked) {
                        GoogleFitApi.disconnectGoogleFit(app)
                        launch(Dispatchers.IO) { UserRepository.logout(app) }
                    }
                }
            }

    // Observers must be created before the sources are attached
    init {
        tagsConfigMediator.addSource(getTagsConfigUseCase.resultLiveData, tagsConfigObserver)
        // The trainer source is optional; when getCurrent returns null, only the tags and landing
        // sources can add to the count.
        val trainerLiveData: LiveData<Resource<TrainerWrap>>? = TrainerRepository.getCurrent()
        trainerLiveData?.let {
            tagsConfigMediator.addSource(it, trainerProfileObserver)
        }
        tagsConfigMediator.addSource(dataSingletonHolder.getLandingPageLiveData(), landingPageObserver)
        if (getUserLoggedIn()) {
            getUsersData()
        }
    }

    /**
     * Reads what setUserOnBoardingStatusComplete wrote, giving false if it was never written.
     */
    fun getUserOnBoardingStatus(): Boolean {
        return appPreference.getSharedPrefs()
                .getBoolean("user_onboarding_status", false)
    }

    fun setUserOnBoardingStatusComplete(isComplete: Boolean) {
        appPreference.getSharedPrefs().edit().putBoolean(
                        "user_onboarding_status",
                        isComplete
                )
                .apply()
    }

    /**
     * Results arrive through tagsConfigObserver, because init attached the use case's
     * resultLiveData.
     */
    fun fetchTagsConfigData() {
        getTagsConfigUseCase.execute(Unit)
    }

    private fun getUsersData() {
        val userLiveData = UserRepository.getCurrent()
        onBoardingStatusMediator.addSource(userLiveData, userObserver)
    }

    /**
     * Same condition as setTermsAndPolicyText; fields missing from landingPage are stored as empty
     * strings.
     */
    fun setLandingPageInfo() {
        if (!appPreference.isCommonApp() || appPreference.getTrainerId() == "fb") {
            val editor = appPreference.getSharedPrefs().edit()
            editor.putString(
                            "get_started_button",
                            landingPage?.landingPageInfo?.ctaNameLocalized ?: ""
                    )
                    .putString(
                            "get_started_title",
                            landingPage?.landingPageInfo?.splashTitleLocalized ?: ""
                    )
                    .putString(
                            "get_started_sub_title",
                            landingPage?.landingPageInfo?.splashSubTitleLocalized ?: ""
                    )
                    .putString(
                            "get_started_image",
                            landingPage?.landingPageInfo?.thumbnail ?: ""
                    )
                    .apply()
        }
    }

    fun getUserEmail(): String? {
        return appPreference.getSharedPrefs().getString("user_email", "")
    }

    fun shouldForceUpdate(): Boolean {
        // A missing value falls back to "0", and an unparsable one makes the result false.
        // Example: minSupportVer "120" with build code 118 returns true; "0" always returns false.
        val forceUpdateVersion =
                (trainerData?.app?.appUpdateMap?.get("android")?.minSupportVer ?: "0").toSafeInt()
        return forceUpdateVersion?.let { min ->
            min > 0 && min > BuildConfig.BuildVersionCode
        }
                ?: false
    }

    /**
     * An empty token, a missing middle segment or any decode or JSON failure (such as no email
     * claim) all count as the current user; only a decoded email that differs from the stored one
     * gives false.
     */
    fun isCurrentUser(token: String?): Boolean {
        if (token.isNullOrEmpty()) {
            return true
        }
        val value = token.split(".").getOrNull(1)
        value?.let {
            try {
                // The segment uses the URL-safe alphabet, so '-' and '_' are mapped back to '+'
                // and '/' before standard Base64 decoding.
                val str = String(Base64.decode(value.replace('-', '+').replace('_', '/'), Base64.DEFAULT), Charsets.UTF_8)
                return JSONObject(str).getString("email").trim() == getUserEmail()
            } catch (ex: Exception) {
            }
        }
        return true
    }

    /**
     * Same decoding as isCurrentUser, but every failure gives null instead of a default match.
     */
    fun getUserEmailFromToken(token: String?): String? {
        if (token.isNullOrEmpty()) {
            return null
        }
        val value = token.split(".").getOrNull(1)
        value?.let {
            try {
                val str = String(Base64.decode(value.replace('-', '+').replace('_', '/'), Base64.DEFAULT), Charsets.UTF_8)
                val json = JSONObject(str)
                val userEmail = json.getString("email").trim()
                return userEmail
            } catch (ex: Exception) {
            }
        }
        return null
    }

    /**
     * Same decoding, reading the trimmed uid claim; failures give null.
     */
    fun getUserUidFromToken(token: String?): String? {
        if (token.isNullOrEmpty()) {
            return null
        }
        val value = token.split(".").getOrNull(1)
        value?.let {
            try {
                val str = String(Base64.decode(value.replace('-', '+').replace('_', '/'), Base64.DEFAULT), Charsets.UTF_8)
                val json = JSONObject(str)
                val userUid = json.getString("uid").trim()
                return userUid
            } catch (ex: Exception) {
            }
        }
        return null
    }

    /**
     * Any failure, including a missing or non-boolean self_sign_up claim, gives false.
     */
    fun isUserSelfSignUp(token: String?): Boolean {
        if (token.isNullOrEmpty()) {
            return false
        }
        val value = token.split(".").getOrNull(1)
        value?.let {
            try {
                val str = String(Base64.decode(value.replace('-', '+').replace('_', '/'), Base64.DEFAULT), Charsets.UTF_8)
                val json = JSONObject(str)
                val isSelfSignUp = json.getBoolean("self_sign_up")
                return isSelfSignUp
            } catch (ex: Exception) {
                return false
            }
        }
        return false
    }
}

/**
 * The number of successful source results after which the ready signal is posted.
 */
internal const val DATA_SOURCE_COUNT = 2
