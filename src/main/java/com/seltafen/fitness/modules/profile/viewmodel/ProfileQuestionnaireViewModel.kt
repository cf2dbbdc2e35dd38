/*
 * Builds the cell list for a profile screen: the user's picture, a header with profile data and
 * BMI, one cell per questionnaire answer and, unless the trainer disables it, a delete-account
 * cell. getQuestions starts two independent loads, the current user from a LiveData source and the
 * questionnaire in a coroutine. Each load feeds parseProfileData or parseQuestionsData as it
 * arrives, and generateDisplayList posts a list only once both userProfile and quesAnsMap exist,
 * so the two loads may finish in either order. The list, or a failure state from either load, is
 * exposed through questionListLiveData, while deleteAccount and doUserLogout report through
 * loading and deleteAccountLiveData.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.checkin.models.ProfileQuestionnaireItemCell
import com.seltafen.fitness.modules.profile.cell.profilequestionnairecell.DeleteAccountCell
import com.seltafen.fitness.modules.profile.cell.profilequestionnairecell.QuestionnaireHeaderItemCell
import com.seltafen.fitness.modules.profile.models.UserProfile
import com.seltafen.fitness.modules.profile.utils.BMIUtils
import com.seltafen.fitness.modules.profile.utils.UserProfileTagKeys
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.extension.toRequiredUnit
import com.seltafen.fitness.ui.genericCells.SeparatorCell
import com.seltafen.repository.api.AccountApi
import com.seltafen.repository.components.heightNotation
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.OnBoardingData
import com.seltafen.repository.data.QuestionType
import com.seltafen.repository.data.SUBTYPES
import com.seltafen.repository.data.User
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.toberemoved.DataSingletonHolder
import com.seltafen.repository.util.UnitUtils
import com.google.firebase.auth.FirebaseAuth
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProfileQuestionnaireViewModel(
    val app: Application,
    val appPreference: AppPreference,
    val accountApi: AccountApi
) : BaseScopeViewModel(app) {

    private val dataSingletonHolder: DataSingletonHolder = DataSingletonHolder.getInstance()
    /**
     * Holds the questionnaire load result, replaced after filtering by a Resource wrapping only
     * the kept questions.
     */
    private lateinit var questionsResource: Resource<OnBoardingData>
    /**
     * Set only from the filtered questionnaire, so every question here is visible and has a known
     * type.
     */
    internal lateinit var questionsList: OnBoardingData
    /**
     * Set from the current-user response; parseProfileData and addUserBMIData read it without an
     * initialization check, so they run only after it is assigned.
     */
    internal lateinit var user: User
    val loading = MutableLiveData<Boolean>()
    val deleteAccountLiveData = MutableLiveData<Boolean>()

    private val cellList: MutableList<Cell> by lazy(ProfileQuestionnaireCellListInitializer)

    /**
     * Read-only view of the mediator, so observers cannot post values themselves.
     */
    val questionListLiveData: LiveData<DataState<List<Cell>>> by lazy {
        _questionListLiveData
    }

    private val _questionListLiveData: MediatorLiveData<DataState<List<Cell>>> by lazy(
        QuestionListLiveDataInitializer
    )

    /**
     * Starts both loads only while nothing has been posted yet, so a later call after a list or
     * failure exists does nothing.
     */
    fun getQuestions() {
        if (_questionListLiveData.value == null) {
            _questionListLiveData.addSource(UserRepository.getCurrent()) { response ->
                if (response.isSuccessful) {
                    response.data()?.let {
                        user = it.user
                        // Profile is parsed before questions, and each call rebuilds the list once
                        // its counterpart data is also ready.
                        parseProfileData()
                        parseQuestionsData()
                    }
                } else {
                    // A failed user load replaces the whole screen state with the failure.
                    _questionListLiveData.postValue(response.error()?.toFailureDataState())
                }
            }

            viewModelScope.launch {
                questionsResource = getUserQuestionnaire()

                if (questionsResource.isSuccessful) {

                    // Keeps visible questions whose type string matches one of the QuestionType
                    // values; anything else is dropped before parsing.
                    val filteredQuestions = questionsResource.data()?.questions?.filter { it.visible }?.filter { question ->
                        QuestionType.values().map { it.value }.contains(question.type)
                    }?.toMutableList()
                    // Single-select questions with a BMR activity, diet or goal subtype are
                    // retyped to BMR, so parseQuestionsData labels them from the trainer's BMR
                    // texts.
                    filteredQuestions?.filter { it.type == QuestionType.SINGLE_SELECT.value }?.forEach {
                        if (it.subType == SUBTYPES.BMR_ACTIVITY.value || it.subType == SUBTYPES.BMR_DIET.value || it.subType == SUBTYPES.BMR_GOAL.value)
                            it.type = QuestionType.BMR.value
                    }
                    questionsResource = Resource(OnBoardingData(filteredQuestions))

                    questionsResource.data()?.let {
                        questionsList = it
                        parseQuestionsData()
                    }
                } else {
                    _questionListLiveData.postValue(questionsResource.error()?.toFailureDataState())
                }
            }
        }
    }

    /**
     * Types that produce an answer row; a question of any other type gets no cell.
     */
    private val questionsType = listOf(
        QuestionType.FREE_TEXT.value,
        QuestionType.MULTI_SELECT.value,
        QuestionType.SINGLE_SELECT.value,
        QuestionType.SCALE.value,
        QuestionType.BMR.value
    )

    /**
     * A non-empty questionnaire in the user's overrides wins; otherwise the shared onboarding data
     * is used.
     */
    private suspend fun getUserQuestionnaire(): Resource<OnBoardingData> {
        if (!UserRepository.getCurrentUser()?.user?.overrides?.questionnaire?.questions.isNullOrEmpty()) {
            return Resource(UserRepository.getCurrentUser()?.user?.overrides?.questionnaire)
        }
        return dataSingletonHolder.getOnBoardingData()
    }

    /**
     * Maps a display label to its answer strings in insertion order, which is the order of the
     * question cells; an existing label is overwritten in place.
     */
    internal lateinit var quesAnsMap: LinkedHashMap<String, List<String>>
    /**
     * Pairs a question's type with its position in questionsList.questions, added alongside each
     * quesAnsMap write so that generateDisplayList can match them by position.
     */
    var questionTypeList: MutableList<Pair<String, Int>?>? = null
    private fun parseQuestionsData() {
        // Runs only when both the questionnaire and the user are loaded, but still calls
        // generateDisplayList below, which does nothing until the profile is parsed too.
        if (::questionsList.isInitialized && ::user.isInitialized) {
            quesAnsMap = linkedMapOf()
            questionTypeList = ArrayList<Pair<String, Int>?>()
            // With no response map, quesAnsMap stays empty yet initialized, so the list is built
            // without question rows.
            user.onboardingResponseMap?.let { map ->
                questionsList.questions?.forEachIndexed { index, question ->
                    var isQuestionFound = false
                    map.forEach {
                        if (question.id == it.key && questionsType.contains(question.type)) {
                            var label: String? = question.title
                            if (question.type == QuestionType.BMR.value)
                                // BMR questions take their label from the trainer's BMR entry for
                                // the subtype, falling back to the question title.
                                label = TrainerRepository.getTrainer()?.trainer?.bmr?.get(question.subType)?.text ?: label
                            if (label != null) {
                                when (question.type) {
                                    QuestionType.SCALE.value -> {
                                        // Shows the first answer over the step, e.g. answer 4 with
                                        // step 10 gives "4/10"; with no answer it gives "-/10".
                                        quesAnsMap[label] = mutableListOf("${it.value.getOrNull(0) ?: "-"}/${question.step}")
                                    }

                                    QuestionType.BMR.value -> {
                                        val list = ArrayList<String>()
                                        it.value.forEach { record ->
                                            ((it.value[0] as HashMap<*, *>)["text"] as? String)?.let { it1 -> list.add(it1) }
                                        }
                                        quesAnsMap[label] = list
                                    } else -> {
                                        quesAnsMap[label] = it.value as List<String>
                                    }
                                }
                                questionTypeList?.add(Pair(question.type ?: "", index))
                            }
                            isQuestionFound = true
                        }
                    }
                    // Questions without a response still get a row whose single answer is the
                    // localized "not answered" string.
                    if (!isQuestionFound && questionsType.contains(question.type)) {

                        val answers = ArrayList<String>()
                        answers.add(app.resources.getString(R.string.notAnswered))
                        // An unanswered BMR question gets a row only when the trainer has a BMR
                        // text for its subtype, since that text is its only label.
                        if (question.type == QuestionType.BMR.value) {
                            TrainerRepository.getTrainer()?.trainer?.bmr?.get(question.subType)?.text?.let {
                                quesAnsMap[it] = answers
                                questionTypeList?.add(Pair(question.type ?: "", index))
                            }
                        } else {
                            question.title?.let {
                                quesAnsMap[it] = answers
                                questionTypeList?.add(Pair(question.type ?: "", index))
                            }
                        }
                    }
                }
            }
        }
        // Called whether or not parsing ran, so the list is rebuilt as soon as both inputs exist.
        generateDisplayList()
    }

    internal lateinit var userProfile: UserProfile
    /**
     * With no profile, userProfile stays uninitialized and no list is ever built from this user.
     */
    private fun parseProfileData() {
        user.profile?.let { profile ->
            userProfile = UserProfile().apply {
                profile.dob?.let {
                    // The date of birth is read in yyyyMMdd form.
                    age = DateHelper.getAge(it, "yyyyMMdd")
                }
                profile.gender?.let {
                    gender = it
                }
                profile.height?.let {
                    // Height is converted to the local unit before formatting, with the unit label
                    // stored next to it.
                    val value = it.localUnit("height")

                    heightNotation = "height".localUnit()
                    height = value.heightNotation()
                }
                profile.name?.let {
                    name = it
                }
                profile.image?.let {
                    image = it
                }
                profile.imageData?.let {
                    imageData = it
                }
                profile.weight?.let {
                    // Weight is converted to the required unit and rounded half-up to one decimal,
                    // e.g. 72.45 becomes 72.5.
                    weight = it.toRequiredUnit(UnitUtils.UnitMap.WEIGHT).format(1, RoundingMode.HALF_UP)
                    weightNotation = UnitUtils.getUnitSuffix(UnitUtils.UnitMap.WEIGHT)
                }
            }
            // BMI fields must be set before the list is built, since the header cell reads
            // userProfile.
            addUserBMIData()
            generateDisplayList()
        }
    }

    private fun generateDisplayList() {
        // Both halves are required; the first of the two loads to finish reaches this point and
        // returns without posting.
        if (::userProfile.isInitialized && ::quesAnsMap.isInitialized) {
            cellList.clear()
            // A storage reference for download is passed only when the profile has an image name.
            if (userProfile.image.isNotEmpty())
                cellList.add(
                    com.seltafen.fitness.modules.profile.cell.ProfilePicCell(
                        userProfile.name,
                        userProfile.image,
                        ImageReferenceUtils.getDownloadStorageRef(UploadFileSource.PROFILE, userProfile.image, false),
                        userProfile.imageData,
                        false,
                        UserProfileTagKeys.IMAGE.value
                    )
                )
            else
                cellList.add(
                    com.seltafen.fitness.modules.profile.cell.ProfilePicCell(
                        userProfile.name,
                        userProfile.image,
                        null,
                        userProfile.imageData,
                        false,
                        UserProfileTagKeys.IMAGE.value
                    )
                )
            // The complete-profile prompt shows only when the user skipped onboarding and the
            // trainer's onboarding config enables it.
            val showsCompleteProfile = UserRepository.getCurrentUser()?.user?.onboarding_skipped == true && TrainerRepository.getTrainer()?.trainer?.appConfig?.obConfig?.showsCompleteProfile == true
            cellList.add(QuestionnaireHeaderItemCell(userProfile, showsCompleteProfile))
            cellList.add(SeparatorCell(15, true))

            // j is the position in quesAnsMap, used to read the matching questionTypeList pair; a
            // missing pair falls back to an empty type and index -1.
            var j = 0
            quesAnsMap.entries.forEach {
                // Only the last question row passes false as the third argument; every other row
                // keeps the constructor default.
                if (j == quesAnsMap.size - 1)
                    cellList.add(
                        ProfileQuestionnaireItemCell(
                            it.key,
                            it.value,
                            false,
                            questionTypeList?.get(j)?.first ?: "",
                            questionTypeList?.get(j)?.second ?: -1
                        )
                    )
                else
                    cellList.add(
                        ProfileQuestionnaireItemCell(
                            it.key,
                            it.value,
                            questionType = questionTypeList?.get(j)?.first ?: "",
                            questionIndex = questionTypeList?.get(j)?.second ?: -1
                        )
                    )
                j++
            }
            // A trainer value of null counts as not disabled, so the delete cell is shown.
            if (TrainerRepository.getTrainer()?.trainer?.deleteDisabled != true) cellList.add(DeleteAccountCell())

            // Posts a copy of cellList, so clearing and refilling it on the next rebuild does not
            // alter what observers already hold.
            _questionListLiveData.postValue(DataState.Success(cellList.toList()))
        }
    }

    private fun addUserBMIData() {
        if (::userProfile.isInitialized) {
            // BMI is computed only for trainers with the BMI feature switched on.
            val isBMIEnabled = TrainerRepository.getTrainer()?.trainer?.features?.bmi == true
            if (isBMIEnabled) {
                // Profile height is divided by 100, e.g. 180 becomes 1.8, and a missing height or
                // weight becomes 0, which skips the BMI.
                val height = (user.profile?.height ?: 0.0) / 100.0
                val weight = user.profile?.weight?.toFloat() ?: 0f
                if (height != 0.0 && weight != 0f) {
                    val bmi = BMIUtils.calculateBMI(height, weight)
                    // The first range whose upper bound exceeds the BMI decides the result
                    BMIUtils.getBMIConfigList()?.forEach {
                        if (bmi < it.below) {
                            userProfile.bmiValue = bmi.format(2, RoundingMode.HALF_UP)
                            userProfile.bmiResult = it.label
                            userProfile.bmiIndicatorColor = it.color
                            // Returns on the first match, e.g. a BMI of 22.4 with bounds 18.5 then
                            // 25 takes the 25 range; with no match the BMI fields stay unset.
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows loading, then fetches the signed-in user's cached ID token; the success listener
     * receives this ViewModel and the password to go on with deletion.
     */
    fun deleteAccount(pwd: String) {
        loading.postValue(true)
        val firebaseAuth = FirebaseAuth.getInstance()

        // With no signed-in user the call yields null and no listener is attached.
        val idTokenResult = firebaseAuth.currentUser?.getIdToken(false)
        idTokenResult?.addOnSuccessListener(DeleteAccountTokenListener(this, pwd))
            ?.addOnFailureListener { e ->
                loading.postValue(false)
                // On failure loading is cleared and the error text is toasted only when it is
                // non-empty.
                e.localizedMessage?.takeIf { it.isNotEmpty() }?.let { app.showShortToast(it) }
            }
    }

    fun doUserLogout() {
        // Logout runs on the IO dispatcher, so the result is sent with postValue from that
        // background thread.
        viewModelScope.launch(Dispatchers.IO) {
            UserRepository.logout(app)
            // Reports true only after logout has finished, so observers act on a signed-out state.
            deleteAccountLiveData.postValue(true)
        }
    }

}
