/*
 * Runs an onboarding questionnaire: it loads the question list and the user's saved answers in two
 * separate coroutines, and whichever finishes second builds the page list and the index of the
 * first unanswered question. Per-question getters then read a question by index from the filtered
 * questionnaire and pair it with the answers stored under that question's id. Save methods send
 * each answer through a use case and also write it into the in-memory user data, so later getters
 * see it without a reload. Other members record plan dates, body measurements and check-ins, keep
 * string lists in shared preferences as JSON, and enforce exclusive login by comparing a locally
 * stored token with the user's tokens.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.checkin.useCase.UploadCheckInUseCase
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.checkin.viewmodel.BaseQuestionViewModel
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnBoardingBmrUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnBoardingUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnboardingComplete
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdatePlanDateUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateProfileUseCase
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.BmrOptions
import com.seltafen.repository.data.OnBoardingData
import com.seltafen.repository.data.Question
import com.seltafen.repository.data.QuestionType
import com.seltafen.repository.data.SUBTYPES
import com.seltafen.repository.data.User
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.google.firebase.firestore.FieldValue
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.EnumMap
import java.util.HashMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OnBoardingViewModel(
    val appli: Application,
    private val updateOnBoardingUseCase: UpdateOnBoardingUseCase,
    private val updateOnBoardingBmrUseCase: UpdateOnBoardingBmrUseCase,
    private val uploadCheckInUseCase: UploadCheckInUseCase,
    private val updateProfileUseCase: UpdateProfileUseCase,
    private val updatePlanDateUseCase: UpdatePlanDateUseCase,
    private val preference: SharedPreferences,
    private val appPreference: AppPreference,
    private val onBoardingCompleteUseCase: UpdateOnboardingComplete
) : BaseQuestionViewModel(appli) {

    /**
     * Last start date passed to updatePlanStartDate; kept here in addition to being sent to the
     * plan-date use case.
     */
    var planStartDate: Date? = null
    /**
     * Counts answered questions in getTypeList until the first unanswered one is found.
     */
    var startPos: Int = 0
    /**
     * Assigned by the second coroutine in getBoardingData; any getter that reads it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var userData: Resource<User>
    /**
     * First holds the fetched questionnaire, then is replaced by the filtered list, so every
     * index-based getter reads the same order as onBoardingList.
     */
    private lateinit var onboardingData: Resource<OnBoardingData>
    /**
     * Collects one class name per data source that loaded; because it is a set, reaching size 2
     * means both the questionnaire and the user data have arrived.
     */
    var sourceCount: MutableSet<String> = mutableSetOf()
    private val dataSingletonHolder = DataSingletonHolder.getInstance()
    /**
     * A null value means nothing has been loaded yet, which fetchBoardingList relies on.
     */
    private var listData = MediatorLiveData<Resource<OnBoardingDataList>>()
    /**
     * Measurement values keyed by subtype string, filled through updateMeasurableMap and read by
     * getValueFromMap and addCheckIn.
     */
    private var measurableMap = hashMapOf<String, Double>()
    /**
     * Fallback body-fat inputs, replaced as a whole by setBodyFatMeasurementValues.
     */
    private var bodyFatMap = hashMapOf<SUBTYPES, Double?>()
    var imageHashMap = EnumMap<ProgressImageType, String>(ProgressImageType::class.java)
    var isNewUser = false
    private val logoutMutableLiveData = MutableLiveData<Resource<Boolean>>()
    /**
     * Read-only view of the logout result; it receives Resource(true) once logout has finished.
     */
    val logoutLiveData = logoutMutableLiveData as LiveData<Resource<Boolean>>

    val onBoardingList: MediatorLiveData<Resource<OnBoardingDataList>>
        get() = listData
    val trainerLiveData = TrainerRepository.getCurrent()

    /**
     * The value is the first stored answer for this question if it is a String, otherwise an empty
     * string; an index outside the filtered question list throws.
     */
    fun getPhotoData(index: Int): PhotoResourceData {
        var data =
            PhotoResourceData(
                id = onboardingData.data()?.questions?.get(index)?.id,
                title = onboardingData.data()?.questions?.get(index)?.title,
                front = onboardingData.data()?.questions?.get(index)?.front,
                side = onboardingData.data()?.questions?.get(index)?.side,
                back = onboardingData.data()?.questions?.get(index)?.back,
                optional = onboardingData.data()?.questions?.get(index)?.optional,
                type = onboardingData.data()?.questions?.get(index)?.type,
                value = userData.data()?.onboardingResponseMap?.get(
                    onboardingData.data()?.questions?.get(
                        index
                    )?.id
                )?.get(0) as? String ?: ""
            )
        return data
    }

    /**
     * Builds a tile model whose valueList copies every stored answer for the question in order,
     * e.g. stored ["a", "b"] gives valueList ["a", "b"]; each answer is cast to String.
     */
    fun getTileData(index: Int): OnBoardingDataModel {
        var valueList = ArrayList<String>()

        // Without a stored answer list for this id the loop is skipped and valueList stays empty.
        if (userData.data()?.onboardingResponseMap?.get(onboardingData.data()?.questions?.get(index)?.id) != null)
            for (i in 0 until userData.data()?.onboardingResponseMap?.get(
                    onboardingData.data()?.questions?.get(
                        index
                    )?.id
                )?.size!!
            ) {
                valueList.add(
                    userData.data()?.onboardingResponseMap?.get(
                        onboardingData.data()?.questions?.get(
                            index
                        )?.id
                    )!![i] as String
                )
            }
        var data = OnBoardingDataModel(
            id = onboardingData.data()?.questions?.get(index)?.id ?: "",
            enableUserText = onboardingData.data()?.questions?.get(index)?.enableUserText
                ?: false,
            optionsList = onboardingData.data()?.questions?.get(index)?.options?.toMutableList(),
            title = onboardingData.data()?.questions?.get(index)?.title,
            type = onboardingData.data()?.questions?.get(index)?.type,
            subType = onboardingData.data()?.questions?.get(index)?.subType,
            valueList = valueList
        )
        return data
    }

    /**
     * Options and title come from the trainer's BMR configuration keyed by the question's subtype,
     * not from the question itself; with no matching entry the options list is empty and the title
     * is an empty string.
     */
    fun getBMRTileData(index: Int): BmrDataModel {
        var optionsList: List<BmrOptions> = ArrayList()
        var title: String = ""
        onboardingData.data()?.questions?.get(index)?.let {
            val bmrQuestion = TrainerRepository.getTrainer()?.trainer?.bmr?.get(it.subType)
            bmrQuestion?.let { question ->
                optionsList = question.options?.toMutableList() ?: ArrayList()
                title = question.text.orEmpty()
            }
        }

        var valueList = ArrayList<BmrOptions>()
        if (userData.data()?.onboardingResponseMap?.get(onboardingData.data()?.questions?.get(index)?.id) != null) {
            for (i in 0 until userData.data()?.onboardingResponseMap?.get(
                    onboardingData.data()?.questions?.get(
                        index
                    )?.id
                )?.size!!
            ) {
                val option = userData.data()?.onboardingResponseMap?.get(
                    onboardingData.data()?.questions?.get(
                        index
                    )?.id
                )?.get(i)
                // Answers saved in this session through saveOnboardingBMRValuesToFirestore are
                // held as BmrOptions objects and are used directly.
                val bmrOption: BmrOptions? = if (option is BmrOptions) {
                    option
                } else {
                    // Stored responses come back as plain maps; match them to options by id
                    val optionMap = option as HashMap<String, Any?>
                    optionsList.find { bmrOption ->
                        bmrOption.id == optionMap["id"]
                    }
                }
                // A stored answer whose id matches none of the current options is dropped.
                bmrOption?.let {
                    valueList.add(it)
                }
            }
        }
        val data = BmrDataModel(
            id = onboardingData.data()?.questions?.get(index)?.id ?: "",
            optionsList = optionsList,
            title = title,
            type = onboardingData.data()?.questions?.get(index)?.type,
            subType = onboardingData.data()?.questions?.get(index)?.subType,
            valueList = valueList
        )
        return data
    }

    /**
     * Text-field model: the value is the first stored answer as a String, or an empty string when
     * nothing is stored.
     */
    fun getTextFieldData(index: Int): OnBoardingDataModel {
        var data = OnBoardingDataModel(
            id = onboardingData.data()?.questions?.get(index)?.id ?: "",
            optional = onboardingData.data()?.questions?.get(index)?.optional,
            title = onboardingData.data()?.questions?.get(index)?.title,
            type = onboardingData.data()?.questions?.get(index)?.type,
            subType = onboardingData.data()?.questions?.get(index)?.subType,
            visible = onboardingData.data()?.questions?.get(index)?.visible,
            value = userData.data()?.onboardingResponseMap?.get(
                onboardingData.data()?.questions?.get(
                    index
                )?.id
            )?.get(0) as? String ?: ""
        )
        return data
    }

    /**
     * Scale model with defaults: min falls back to "1", max falls back to the step as text (step 5
     * with no max gives "5"), and step falls back to 2.
     */
    fun getScaleData(index: Int): ScaleModel {
        val data = ScaleModel(
            id = onboardingData.data()?.questions?.get(index)?.id ?: "",
            title = onboardingData.data()?.questions?.get(index)?.title,
            type = onboardingData.data()?.questions?.get(index)?.type,
            subType = onboardingData.data()?.questions?.get(index)?.subType,
            visible = onboardingData.data()?.questions?.get(index)?.visible,
            value = userData.data()?.onboardingResponseMap?.get(
                onboardingData.data()?.questions?.get(
                    index
                )?.id
            )?.get(0) as? String ?: "",
            min = onboardingData.data()?.questions?.get(index)?.min ?: "1",
            max = onboardingData.data()?.questions?.get(index)?.max ?: onboardingData.data()?.questions?.get(index)?.step.toString(),
            step = onboardingData.data()?.questions?.get(index)?.step ?: 2
        )
        return data
    }

    /**
     * Free-text model; type is not copied and keeps the model's null default.
     */
    fun getFreeTextData(index: Int): OnBoardingDataModel {
        val data = OnBoardingDataModel(
            id = onboardingData.data()?.questions?.get(index)?.id ?: "",
            optional = onboardingData.data()?.questions?.get(index)?.optional,
            title = onboardingData.data()?.questions?.get(index)?.title,
            subType = onboardingData.data()?.questions?.get(index)?.subType,
            value = userData.data()?.onboardingResponseMap?.get(
                onboardingData.data()?.questions?.get(
                    index
                )?.id
            )?.get(0) as? String ?: ""
        )
        return data
    }

    /**
     * Loads only on first use; once listData holds any value, success or error, later calls do
     * nothing.
     */
    fun fetchBoardingList() {
        if (listData.value == null) {
            getBoardingData()
        }
    }

    /**
     * True only when the trainer config's fast-signup flag is exactly true; a missing config at
     * any level gives false.
     */
    fun fastSignUpEnabled(): Boolean {
        val config = TrainerRepository.getTrainer()?.trainer?.appConfig
        return config?.obConfig?.fastSignup == true
    }

    /**
     * Starts two independent loads; each records its source in sourceCount on success, and only
     * the one that brings the count to 2 calls getTypeList, so the list is built after both
     * onboardingData and userData are set.
     */
    private fun getBoardingData() {
        viewModelScope.launch() {
            onboardingData = getUserQuestionnaire()
            if (onboardingData.isSuccessful) {
                var onboardingList: MutableList<Question>? = null
                onboardingData?.data()?.let { onBoardingData ->
                    onBoardingData.questions?.let { questions ->
                        onboardingList = questions.filter { it.visible }.filter {
                            QuestionType.values().map { type -> type.value }.contains(it.type)
                        }.toMutableList()
                    }
                }

                // Single-select questions with a BMR activity, diet or goal subtype are re-tagged
                // as BMR in place, so their pages are built with getBMRTileData.
                onboardingList?.filter { it.type == QuestionType.SINGLE_SELECT.value }
                    ?.forEach { question ->
                        when (question.subType) {
                            SUBTYPES.BMR_ACTIVITY.value, SUBTYPES.BMR_DIET.value, SUBTYPES.BMR_GOAL.value -> {
                                question.type = QuestionType.BMR.value
                            }
                        }
                    }
                // Replaces the loaded questionnaire with the filtered list; if the loaded data had
                // no questions, questions becomes null.
                onboardingData = Resource(OnBoardingData(questions = onboardingList))
                sourceCount.add(OnBoardingData::class.java.name)
                if (sourceCount.size == 2) {
                    getTypeList()
                }
            } else {
                // A failed load posts an error resource and does not add to sourceCount, so
                // getTypeList is never reached from this load.
                listData.value = Resource(Exception("SOMETHING WENT WRONG"))
            }
        }
        viewModelScope.launch() {
            userData = dataSingletonHolder.getUserDataForOnBoarding()
            if (userData.isSuccessful) {
                sourceCount.add(User::class.java.name)
                if (sourceCount.size == 2) {
                    getTypeList()
                }
            } else {
                listData.value = Resource(Exception("SOMETHING WENT WRONG"))
            }
        }
    }

    /**
     * A per-user questionnaire override takes priority when it has at least one question;
     * otherwise the shared onboarding questionnaire is fetched.
     */
    private suspend fun getUserQuestionnaire(): Resource<OnBoardingData> {
        val questions = UserRepository.getCurrentUser()?.user?.overrides?.questionnaire?.questions
        return if (questions.isNullOrEmpty()) {
            dataSingletonHolder.getOnBoardingData()
        } else {
            Resource(UserRepository.getCurrentUser()?.user?.overrides?.questionnaire)
        }
    }

    /**
     * Builds a minimal entry (id, type, subtype, optional) for each filtered question, then sets
     * the start position; id and type must be non-null.
     */
    private fun getTypeList() {

        val onboardingList = OnBoardingDataList()
        val listData = onboardingData.data()?.questions
        var data: OnBoardingDataModel? = null
        for (i in 0 until listData!!.size) {
            data = OnBoardingDataModel(
                id = listData[i].id!!, type = listData[i].type!!,
                subType = listData[i].subType, optional = listData[i].optional
            )
            onboardingList.onBoardingResourceDataList.add(data)
        }
        // Resume at the first question the user has not answered yet
        if (userData.data()!!.onboardingResponseMap != null) {
            for (i in 0 until listData.size) {
                if (!userData.data()!!.onboardingResponseMap!!.containsKey(listData[i].id)) {
                    // Example: with answers stored for only the first two questions, startPos is
                    // incremented twice and 2 is copied into the list; if every question is
                    // answered, the loop ends without copying, so the list keeps startPos 0.
                    onboardingList.startPos = startPos
                    break
                }
                startPos++
            }
        }

        // The qualifier selects the LiveData field, because a local of the same name holds the
        // question list.
        this.listData.value = Resource(
            onboardingList
        )
    }

    //OnBoarding flow data save end point to save data
    fun saveOnboardingValuesToFirestore(id: String, value: ArrayList<String>) {
        // Nests the answer as onboarding_response → {id: value} so a single question's answer is
        // sent per call, then mirrors it locally.
        val map = hashMapOf(
            id to value
        )

        val onboardingMap = hashMapOf(
            "onboarding_response" to map
        )

        updateOnBoardingUseCase.execute(onboardingMap)

        updateUserData(id, value)
    }

    /**
     * Same nesting as for string answers, but the value holds BmrOptions objects and goes through
     * the BMR use case.
     */
    fun saveOnboardingBMRValuesToFirestore(id: String, value: ArrayList<BmrOptions>) {
        val map = hashMapOf(
            id to value
        )

        val onboardingMap = hashMapOf(
            "onboarding_response" to map
        )

        updateOnBoardingBmrUseCase.execute(onboardingMap)

        updateUserData(id, value)
    }

    /**
     * Sends only the skip flag; unlike updateOnBoardingComplete, it does not set the local
     * onboarding-status preference.
     */
    fun saveOnboardingSkipState(isSkipped: Boolean = true) {
        val onboardingSkipState = hashMapOf<String, Any>(
            "onboarding_skipped" to isSkipped
        )
        onBoardingCompleteUseCase.execute(
            onboardingSkipState
        )
    }

    /**
     * Creates the response map when the user has none yet; a later save for the same id replaces
     * the earlier answer.
     */
    private fun updateUserData(id: String, value: ArrayList<out Any>) {
        if (userData.data()?.onboardingResponseMap != null) {
            userData.data()?.onboardingResponseMap?.put(id, value)
        } else {
            userData.data()?.onboardingResponseMap = hashMapOf()
            userData.data()?.onboardingResponseMap!!.put(id, value)
        }
    }

    //gets called when onBoarding is completed or skipped
    fun updateOnBoardingComplete(isSkipped: Boolean = false) {
        // A skip sends only the skipped flag; completion also sends the complete flag and a
        // server-side timestamp.
        val map = HashMap<String, Any>()
        if (isSkipped) {
            map["onboarding_skipped"] = true
        } else {
            map["onboarding_skipped"] = false
            map["onboarding_complete"] = true
            map["questionnaire_timestamp"] = FieldValue.serverTimestamp()
        }
        // The local status preference is set to true for both skip and completion.
        setUserOnBoardingStatusComplete()
        onBoardingCompleteUseCase.execute(
            map
        )
    }

    //Save onboarding values of user profile
    fun saveProfileValuesInFirestore(key: String, value: Any) {
        // Nests the value as profile → {key: value}, one field per call.
        val map = hashMapOf(
            key to value
        )

        val baseModel = hashMapOf(
            "profile" to map
        )

        updateProfileUseCase.execute(baseModel)
    }

    /**
     * Sends startDate as yyyyMMdd and adds endDate only when the user's duration is positive; e.g.
     * a duration of 30 sets the end date 30 days after the start.
     */
    fun updatePlanStartDate(startDate: Date) {
        this.planStartDate = startDate
        val map = HashMap<String, String>()

        val formattedDate = DateHelper.format("yyyyMMdd", startDate)
        val duration = userData.data()?.duration
        duration?.let { days ->
            if (days > 0) {
                val endDate = DateHelper.addDaysToDate(startDate, days)
                val formattedEndDate = DateHelper.format("yyyyMMdd", endDate)
                map["endDate"] = formattedEndDate
            }
        }
        map["startDate"] = formattedDate
        updatePlanDateUseCase.execute(map)
    }

    fun updateMeasurableMap(key: String, value: Double) {
        measurableMap[key] = value
    }

    /**
     * Runs on the Default dispatcher and sends every measurement except height; the upload
     * condition checks the full measurableMap, so a map holding only height still sends a
     * check-in.
     */
    fun addCheckIn(
        targetTag: String,
        imageHashMap: EnumMap<ProgressImageType, String>?,
        identifier: String
    ) {
        viewModelScope.launch(Dispatchers.Default) {

            // Copies into a LinkedHashMap, so the order passed to createCheckInMap is the hash
            // map's iteration order.
            var updatedMeasurableMap = linkedMapOf<String, Double>()
            for ((k, v) in measurableMap) {
                if (k != SUBTYPES.HEIGHT.value) {
                    updatedMeasurableMap[k] = v
                }
            }

            val checkInMap = CheckInUtils.createCheckInMap(
                targetTag,
                imageHashMap,
                identifier,
                updatedMeasurableMap
            )

            if (imageHashMap.isNullOrEmpty().not() || measurableMap.isEmpty().not()) {
                // Copied into a HashMap before upload, whatever map type createCheckInMap returns.
                uploadCheckInUseCase.execute(HashMap(checkInMap))
            }
        }
    }

    private fun setUserOnBoardingStatusComplete() {
        // apply() writes asynchronously and does not report failure.
        preference.edit().putBoolean("user_onboarding_status", true).apply()
    }

    fun getValueFromMap(subType: String?): Double? {
        // A null subtype returns null instead of looking up a null key.
        return subType?.let { measurableMap[subType] }
    }

    /**
     * Stores the list as a JSON string under the given key.
     */
    fun saveArrayList(list: ArrayList<String>, key: String?) {
        val editor: SharedPreferences.Editor = preference.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        editor.putString(key, json)
        editor.apply()
    }

    /**
     * A missing or empty stored string yields a new empty list instead of a parse.
     */
    fun getArrayList(key: String?): ArrayList<String> {
        val gson = Gson()
        val json = preference.getString(key, null)
        if (!json.isNullOrEmpty()) {
            val type = object : TypeToken<ArrayList<String>>() {}.type
            return gson.fromJson(json, type)
        }
        return ArrayList<String>()

    }

    /**
     * For height, hips and waist, a questionnaire answer is preferred over the locally set
     * body-fat value; neck comes only from the local values.
     */
    fun getPrefilledDataForBodyFat(): HashMap<SUBTYPES, Double?> {
        val map = hashMapOf<SUBTYPES, Double?>(
            SUBTYPES.HEIGHT to (getSubTypeValueIfAvailable(SUBTYPES.HEIGHT)
                ?: getLocalSubTypeValueIfAvailable(SUBTYPES.HEIGHT)),
            SUBTYPES.HIPS to (getSubTypeValueIfAvailable(SUBTYPES.HIPS)
                ?: getLocalSubTypeValueIfAvailable(SUBTYPES.HIPS)),
            SUBTYPES.WAIST to (getSubTypeValueIfAvailable(SUBTYPES.WAIST)
                ?: getLocalSubTypeValueIfAvailable(SUBTYPES.WAIST)),
            SUBTYPES.NECK to (getLocalSubTypeValueIfAvailable(SUBTYPES.NECK))
        )
        return map
    }

    /**
     * Scans every profile or measurable question with the given subtype; a later match overwrites
     * an earlier one, so the last matching question's answer wins.
     */
    fun getSubTypeValueIfAvailable(subType: SUBTYPES): Double? {
        if (!onboardingData.isSuccessful) return null
        var value: String? = null
        onboardingData.data()?.let { onboardingData ->
            onboardingData.questions!!.let {
                val onboardList = it
                for (i in 0 until onboardList.size) {
                    if ((onboardList[i].type == QuestionType.PROFILE.value || onboardList[i].type == QuestionType.MEASURABLES.value) && onboardList[i].subType == subType.value) {
                        value = userData.data()?.onboardingResponseMap?.get(onboardList[i].id)?.get(
                            0
                        ) as? String
                    }
                }
            }
        }
        // An empty or absent answer gives null; otherwise the text is parsed with localeDouble.
        return value?.takeIf { it.isNotEmpty() }?.localeDouble()
    }

    fun getLocalSubTypeValueIfAvailable(subType: SUBTYPES): Double? {
        return bodyFatMap[subType]
    }

    fun setBodyFatMeasurementValues(value: Map<SUBTYPES, Double?>) {
        // Copies the input, so later changes to the caller's map do not affect the stored values.
        bodyFatMap = HashMap(value)
    }

    /**
     * Returns an empty string when there is no current user, profile or email.
     */
    fun getUserEmail() = UserRepository.getCurrentUser()?.user?.profile?.email ?: ""

    /**
     * ViewUtils.showImagesInGallery is launched in viewModelScope, so the job is cancelled if the
     * view model is cleared first.
     */
    fun showImagesInGallery(pathsOfImages: Array<String>) {
        viewModelScope.launch {
            ViewUtils.showImagesInGallery(app, pathsOfImages)
        }
    }

    /**
     * Only the exact strings "Male" and "Female" are accepted from the profile; anything else
     * falls back to the trainer's default gender, or an empty string.
     */
    fun getGender(): String {
        val gender = userData.data()?.profile?.gender ?: ""
        if (gender == "Male" || gender == "Female") {
            return gender
        }
        return TrainerRepository.getTrainer()?.trainer?.features?.defaultGender ?: ""
    }

    /**
     * Synchronized on this view model, so concurrent calls check and set the token one at a time;
     * nothing runs while the repository reports a token operation in progress.
     */
    @Synchronized
    fun validateExclusiveLogin(data: UserWrap?) {
        if (UserRepository.exclusiveTokenOperationStatus) return

        // With no local token, a new random UUID is stored locally only if the repository reports
        // that it was added to the user; otherwise, when the trainer supports exclusive logout, a
        // user whose tokens are null or do not contain the local one is logged out.
        if (getExclusiveToken().isEmpty()) {
            val token = UUID.randomUUID().toString()
            val isTokenUpdated = UserRepository.addExclusiveToken(token)
            if (isTokenUpdated)
                setExclusiveToken(token)
        } else {
            val exclusive_token = data?.user?.exclusive_token
            if (TrainerRepository.exclusiveLogoutSupport()) {
                if (exclusive_token == null || exclusive_token.contains(getExclusiveToken()).not()) {
                    logout()
                }
            }
        }
    }

    /**
     * The JVM name avoids a signature clash with the getter generated for the userData property,
     * which would also be getUserData().
     */
    @JvmName("getUserLiveData")
    fun getUserData(): LiveData<Resource<UserWrap>> {
        return UserRepository.getCurrent()
    }

    /**
     * Google Fit is disconnected first, on the calling thread; the repository logout runs on the
     * IO dispatcher, and postValue is used because the result is set off the main thread.
     */
    fun logout() {
        GoogleFitApi.disconnectGoogleFit(app)
        launch(Dispatchers.IO) {
            UserRepository.logout(app)
            logoutMutableLiveData.postValue(Resource(true))
        }
    }

    /**
     * Local exclusive-login token read from AppPreference; validateExclusiveLogin treats an empty
     * value as no token.
     */
    fun getExclusiveToken(): String {
        return appPreference.getExclusiveLoginToken()
    }

    fun setExclusiveToken(token: String) {
        appPreference.setExclusiveLoginToken((token))
    }

    /**
     * Photo-question model built by getPhotoData; front, side and back come from the question and
     * value holds the first stored answer.
     */
    data class PhotoResourceData(
        var id: String?,
        var title: String? = "",
        var front: Boolean? = false,
        var side: Boolean? = false,
        var back: Boolean? = false,
        var optional: Boolean? = false,
        var type: String? = "",
        var value: String? = ""
    )

    /**
     * Model shared by tile, text-field, free-text and list entries; each getter fills only the
     * fields its page needs.
     */
    data class OnBoardingDataModel(
        var id: String = "",
        var enableUserText: Boolean = false,
        var optionsList: MutableList<String>? = null,
        var optional: Boolean? = false,
        var title: String? = null,
        var type: String? = null,
        var subType: String? = null,
        var valueList: ArrayList<String>? = ArrayList(),
        var visible: Boolean? = false,
        var value: String = ""
    )

    /**
     * Scale model; min, max and value are kept as text, with defaults set in getScaleData.
     */
    data class ScaleModel(
        var id: String = "",
        var title: String? = null,
        var type: String? = null,
        var subType: String? = null,
        var visible: Boolean? = false,
        var value: String = "",
        var min: String = "",
        var max: String = "",
        var step: Int = 2
    )

    /**
     * BMR page model; valueList holds only stored answers that match an option in optionsList.
     */
    data class BmrDataModel(
        var id: String = "",
        var optionsList: List<BmrOptions>? = null,
        var title: String? = null,
        var type: String? = null,
        var subType: String? = null,
        var valueList: List<BmrOptions>? = null
    )

    /**
     * Result of getTypeList: one minimal entry per filtered question plus the page to resume on.
     */
    data class OnBoardingDataList(
        var onBoardingResourceDataList: MutableList<OnBoardingDataModel> = ArrayList(),
        var startPos: Int = 0
    )
}
