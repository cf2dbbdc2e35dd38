/*
 * Backs the edit-profile screen: it loads the current user, turns the stored profile into a list
 * of editable cells, and turns the edited cells back into a map of field updates for the upload
 * use case. Values move between forms in both directions: stored weight and height are converted
 * into the user's selected units for display, and converted back to metric or server units on
 * save. The profile image is saved separately. `setProfilePic` records the pending file, and
 * `updateImageProgress` saves the image fields once that same file reports it has uploaded. Upload
 * results come back through the use case's result LiveData, which the init block relays to the
 * screen.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.text.InputType

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.modules.profile.cell.HeightSpinnerCell
import com.seltafen.fitness.modules.profile.cell.ProfilePicCell
import com.seltafen.fitness.modules.profile.enums.UnitSystemEnum
import com.seltafen.fitness.modules.profile.useCases.UploadProfileUseCase
import com.seltafen.fitness.modules.profile.utils.UserProfileDataSource
import com.seltafen.fitness.modules.profile.utils.UserProfileTagKeys
import com.seltafen.fitness.support.common.FileUploadData
import com.seltafen.fitness.support.common.UploadState
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.extension.toMetricUnit
import com.seltafen.fitness.ui.extension.toRequiredUnit
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericCells.UserInputCellSpinner
import com.seltafen.repository.components.heightNotation
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.localUnitSystem
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.core.CheckInRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.util.UnitMeasure
import com.seltafen.repository.util.UnitUtils

import java.math.RoundingMode

import kotlin.math.roundToInt

class EditProfileViewModel(
    private val uploadProfileUseCase: UploadProfileUseCase,
    val app: Application
) : BaseScopeViewModel(app) {

    /**
     * Each key is to indicate different data received by activity, if all are received then start generating the data list for fragment
     */
    private val profileDataToResponseMap by lazy {
        // Only the PROFILE entry is written here. It is cleared before each fetch and read back,
        // with a cast, in `generateProfileList`.
        mutableMapOf<UserProfileDataSource, Any?>()
    }
    /**
     * Set to true when a save gathers no values at all, so nothing is uploaded.
     */
    private val errorLiveData = MutableLiveData<Boolean>()
    private val loaderLiveData = MutableLiveData<Boolean>()
    private var updateDataLiveData = MediatorLiveData<Boolean>()
    /**
     * The image awaiting upload, or null. `updateImageProgress` does nothing until `setProfilePic`
     * has supplied it.
     */
    private var profilePic: ProfilePic? = null
    /**
     * A reused buffer that is cleared on every rebuild. Observers receive a `toList()` copy, so
     * clearing it later does not change a list that has already been posted.
     */
    private val cellList: MutableList<Cell> by lazy {
        mutableListOf<Cell>()

    }

    init {
        // Each save's outcome reaches the screen: true once the profile is updated, false on failure.
        updateDataLiveData.addSource(uploadProfileUseCase.getResultLiveData()) {
            updateDataLiveData.value = it.isSuccessful
        }
    }

    /**
     * Must be called before the upload finishes; otherwise the matching UPLOADED event in
     * `updateImageProgress` is ignored.
     */
    fun setProfilePic(profilePic: ProfilePic) {
        this.profilePic = profilePic
    }

    fun getEditProfileDetails() {
        // Runs only while no state has been posted yet, so coming back to a screen that has
        // already loaded does not fetch and rebuild again.
        if (_profileListLiveData.value == null) {
            profileDataToResponseMap.clear()
            // Each emission of the current user either stores the user and rebuilds the cells, or
            // posts the failure state.
            _profileListLiveData.addSource(UserRepository.getCurrent()) {
                if (it.isSuccessful) {
                    profileDataToResponseMap[UserProfileDataSource.PROFILE] = it.data()
                    generateProfileList()
                } else
                    _profileListLiveData.postValue(it.error()?.toFailureDataState())
            }
        }
    }

    private fun generateProfileList() {
        cellList.clear()
        // Requires that the PROFILE entry holds a `UserWrap`; the cast throws otherwise. When the
        // user has no profile, nothing is posted.
        val userWrap = profileDataToResponseMap[UserProfileDataSource.PROFILE] as UserWrap
        val userTagsList = TagsRepository.getTagWrap(TAGS.PROFILE.value)
        val profile = userWrap.user.profile
        if (profile != null) {
            val dateString = profile.dob
            val currentFormatString = "dd MMM yyyy"
            // The stored DOB uses yyyyMMdd, so "19900115" becomes "15 Jan 1990". A stored value
            // that can't be parsed shows today's date instead, and a null DOB shows an empty
            // field.
            val dob = if (dateString != null) DateHelper.formatDate(
                "yyyyMMdd",
                currentFormatString,
                dateString
            ) ?: DateHelper.getCurrentDate(
                currentFormatString
            ) else ""
            val height = profile.height?.toDouble()?.localUnit("height")?.heightNotation() ?: ""
            // Under the metric setting the stored weight is formatted as it is. Under any other
            // setting it is first converted with `toRequiredUnit`. Both paths format with 2 and
            // HALF_UP rounding, and a missing weight gives an empty string.
            val weight = profile.weight?.toDouble()?.let {
                if (UnitUtils.getSelectedUnitMeasure() == UnitSystemEnum.METRIC.value) it.format(
                    2,
                    RoundingMode.HALF_UP
                )
                else it.toRequiredUnit(
                        UnitUtils.UnitMap.WEIGHT
                    ).format(2, RoundingMode.HALF_UP)
            } ?: ""

            when {
                // With an image, the cell gets the image name, its download reference and
                // `imageData`. The `!!` means `imageData` must be present whenever `image` is.
                // Without an image, the cell gets empty strings and a null reference.
                profile.image.isNullOrEmpty().not() -> {
                    cellList.add(
                        ProfilePicCell(
                            profile.name.toString(),
                            profile.image!!,
                            ImageReferenceUtils.getDownloadStorageRef(
                                UploadFileSource.PROFILE, profile.image!!, false
                            ),
                            profile.imageData!!,
                            true, UserProfileTagKeys.IMAGE.value
                        )
                    )
                }

                else -> {
                    cellList.add(
                        ProfilePicCell(
                            profile.name.toString(),
                            "",
                            null,
                            "",
                            true
                        )
                    )
                }
            }
            // Every label comes from the profile tag set; the cell falls back to " - " when the
            // tags are missing or lack the key.
            cellList.add(
                UserInputCell(
                    userTagsList?.valueOf(UserProfileTagKeys.NAME.value) ?: " - ",
                    profile.name,
                    app.resources.getString(R.string.placeholder_name),
                    firestoreKey = UserProfileTagKeys.NAME.value,
                    textInputType = InputType.TYPE_CLASS_TEXT
                )
            )

            // Stored "Male" and "Female" are shown as localized labels. Any other value, null
            // included, shows as Other. `getGenderKey` reverses this mapping on save.
            cellList.add(
                UserInputCellSpinner(
                    userTagsList?.valueOf(UserProfileTagKeys.GENDER.value) ?: " - ",
                    generateGenderSpinner(),
                    when (profile.gender) {
                        "Male" -> app.getString(R.string.genderMale)
                        "Female" -> app.getString(R.string.genderFemale)
                        else -> app.applicationContext.getString(R.string.genderOther)
                    },
                    firestoreKey = UserProfileTagKeys.GENDER.value
                )
            )

            cellList.add(
                UserInputCell(
                    userTagsList?.valueOf(UserProfileTagKeys.DOB.value) ?: " - ",
                    dob,
                    "DD MM YYYY",
                    firestoreKey = UserProfileTagKeys.DOB.value
                )
            )


            // A metric system gets a numeric text cell, and either imperial system gets a
            // feet/inches spinner. If the unit system matches neither, no height cell is added.
            when (localUnitSystem("height")) {
                UnitMeasure.METRIC.value -> {
                    cellList.add(
                        UserInputCell(
                            userTagsList?.valueOf(
                                UserProfileTagKeys.HEIGHT.value
                            ) ?: " - ", height,
                            "0",
                            UnitUtils.getUnitSuffix(UnitUtils.UnitMap.HEIGHT),
                            textInputType = InputType.TYPE_CLASS_NUMBER,
                            firestoreKey = UserProfileTagKeys.HEIGHT.value
                        )
                    )
                }

                UnitMeasure.IMPERIAL.value, UnitMeasure.IMPERIAL_US.value -> {
                    if (height.isNotBlank()) {
                        // Imperial height notation is feet'inches"
                        val value = height.split(Regex("'"), 2)
                        cellList.add(
                            HeightSpinnerCell(
                                userTagsList?.valueOf(
                                    UserProfileTagKeys.HEIGHT.value
                                ) ?: " - ",
                                value[0].toInt(),
                                value[1].replace("\"", "").toInt(),
                                fireStoreKey = UserProfileTagKeys.HEIGHT.value
                            )
                        )
                    } else {
                        // A blank height starts the spinner at 0 feet 0 inches.
                        cellList.add(
                            HeightSpinnerCell(
                                userTagsList?.valueOf(
                                    UserProfileTagKeys.HEIGHT.value
                                ) ?: " - ", 0, 0,
                                fireStoreKey = UserProfileTagKeys.HEIGHT.value
                            )
                        )
                    }
                }
            }


            // The weight cell allows decimals. That makes `getValue` return a Double for it on
            // save.
            cellList.add(
                UserInputCell(
                    userTagsList?.valueOf(UserProfileTagKeys.WEIGHT.value) ?: " - ",
                    weight,
                    "0",
                    UnitUtils.getUnitSuffix(UnitUtils.UnitMap.WEIGHT),
                    textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                    firestoreKey = UserProfileTagKeys.WEIGHT.value
                )
            )

            // A failed load posts a failure state instead, from the source callback in
            // `getEditProfileDetails`.
            _profileListLiveData.postValue(DataState.Success(cellList.toList()))
        }
    }

    /**
     * Lists the options in the order Female, Male, Other, using the same strings that
     * `getGenderKey` matches against.
     */
    private fun generateGenderSpinner(): MutableList<String> {
        val genderList = mutableListOf<String>()
        genderList.add(app.applicationContext.getString(R.string.genderFemale))
        genderList.add(app.applicationContext.getString(R.string.genderMale))
        genderList.add(app.applicationContext.getString(R.string.genderOther))

        return genderList
    }

    /**
     * Maps a localized label back to its stored key. A label that matches none of the three
     * options is passed through unchanged.
     */
    private fun getGenderKey(value: String): String {
        return when (value) {
            app.applicationContext.getString(R.string.genderFemale) -> "Female"
            app.applicationContext.getString(R.string.genderMale) -> "Male"
            app.applicationContext.getString(R.string.genderOther) -> "Other"
            else -> value
        }
    }

    fun getErrorLiveData(): LiveData<Boolean> = errorLiveData
    fun getUpdateLiveData(): LiveData<Boolean> = updateDataLiveData

    /**
     * Builds a map keyed by each cell's `firestoreKey`. Text cells with a null or empty value are
     * skipped, and cell types not handled below add nothing.
     */
    fun onSaveClick(items: List<Cell>) {
        val hashMap = hashMapOf<String, Any>()
        items.forEach {
            when (it) {
                is UserInputCell -> {
                    val value = it.value
                    if (value != null && value.isNotEmpty()) {

                        when (it.firestoreKey) {
                            UserProfileTagKeys.DOB.value -> {

                                // The display format is turned back into yyyyMMdd. If the text
                                // can't be parsed, the DOB is left out of the map rather than
                                // saved wrong.
                                DateHelper.formatDate(
                                    "dd MMM yyyy",
                                    "yyyyMMdd",
                                    value
                                )?.let { data ->
                                    hashMap[it.firestoreKey] = data
                                }
                            }
                            else -> {
                                hashMap[it.firestoreKey] = when (it.firestoreKey) {
                                    UserProfileTagKeys.WEIGHT.value -> {
                                        // Metric weight is saved as entered, and other units are
                                        // converted to metric first. Either way, the same metric
                                        // value is also pushed to the latest check-in.
                                        if (UnitUtils.getSelectedUnitMeasure() == UnitSystemEnum.METRIC.value) {
                                            (getValue(it) as Number).also { number ->
                                                updateWeightInCheckInRepoFirestore(number.toDouble())
                                            }
                                        } else {
                                            val metricValue = (getValue(
                                                it
                                            ) as Number).let {
                                                it.toMetricUnit(
                                                    UnitUtils.UnitMap.WEIGHT
                                                )
                                            }
                                            updateWeightInCheckInRepoFirestore(metricValue)
                                            metricValue

                                        }
                                    }
                                    else -> getValue(it)
                                }
                            }
                        }
                    }
                }
                is HeightSpinnerCell -> {
                    // Feet and inches are combined into feet before converting to the server unit
                    hashMap[it.fireStoreKey] = (((it.selectedValue1 * 12) + it.selectedValue2) / 12.0).serverUnit(
                        "height"
                    ).roundToInt()
                }
                is UserInputCellSpinner -> {
                    val value = it.value
                    // A null spinner value is skipped. Gender is stored as its key, and any other
                    // spinner stores its raw text.
                    if (value != null)
                        when (it.firestoreKey) {
                            "gender" -> {
                                hashMap[it.firestoreKey] = getGenderKey(value)
                            }
                            else -> {
                                hashMap[it.firestoreKey] = value
                            }
                        }
                }
            }
        }

        // Nothing usable was entered, so an error is flagged and no upload starts.
        if (hashMap.isEmpty()) {
            errorLiveData.value = true
        } else {
            saveValuesToFirestore(hashMap)

        }
    }

    /**
     * The result type is chosen by an exact match on the input flags. A plain number gives an Int,
     * so "170.5" would throw in `toInt`. Number with the decimal flag gives a locale-parsed
     * Double, and any other flags give the raw string.
     */
    private fun getValue(userInputItem: UserInputCell): Any {
        return when (userInputItem.textInputType) {
            InputType.TYPE_CLASS_NUMBER -> userInputItem.value?.toInt() ?: 0
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL -> {
                userInputItem.value?.localeDouble() ?: 0.0
            }

            else -> userInputItem.value ?: ""
        }
    }

    /**
     * Each key is written as "profile.<key>", so "weight" becomes "profile.weight". The outcome
     * comes back through the result source added in init, not through a return value here.
     */
    private fun saveValuesToFirestore(hashMap: HashMap<String, Any>) {
        loaderLiveData.postValue(true)
        val updateHashMap = hashMapOf<String, Any>()
        hashMap.forEach { (key, value) ->
            updateHashMap["profile.$key"] = value
        }
        uploadProfileUseCase.execute(updateHashMap)
    }

    private fun updateWeightInCheckInRepoFirestore(updatedWeightInMetricUnit: Double) {

        // Updating is the default: it happens unless a trainer app config is present and
        // explicitly turns it off.
        val shouldUpdateLastCheckInWeight =
            TrainerRepository.getTrainer()?.trainer?.appConfig?.shouldUpdateLastCheckInWeight
                ?: true
        if (shouldUpdateLastCheckInWeight) {
            // Only the first entry of the current check-in list is changed, and every "weight"
            // measurement in it gets the new value. A missing or empty list leaves check-ins
            // untouched.
            CheckInRepository.currentCheckInList().value?.data()?.let {
                if (it.isEmpty().not()) {
                    it.first().apply {
                        measurements.forEach {
                            if (it.key == "weight") {
                                it.value = updatedWeightInMetricUnit
                            }
                        }
                        CheckInRepository.update(this)
                    }
                }
            }
        }

    }

    fun updateImageProgress(fileUploadData: FileUploadData) {
        profilePic?.let {

            // Acts only when the uploaded file name equals the pending one and its state is
            // UPLOADED. Progress events and other files are ignored.
            if (fileUploadData.fileName.equals(it.fileName) && fileUploadData.uploadState == UploadState.UPLOADED) {
                val hashMap = hashMapOf<String, Any>().apply {
                    put(UserProfileTagKeys.IMAGE.value, it.fileName)
                    put(UserProfileTagKeys.IMAGEDATA.value, it.compressFile)
                }
                saveValuesToFirestore(hashMap)
            }
        }


    }

    /**
     * `fileName` is saved as the image field and `compressFile` as the image-data field.
     */
    data class ProfilePic(
        val fileName: String, val compressFile: String
    )

    /**
     * This is lazy, so it exists before `getEditProfileDetails` first uses it even though it is
     * declared last. `profileListLiveData` exposes the same instance as read-only.
     */
    private val _profileListLiveData by lazy { MediatorLiveData<DataState<List<Cell>>>() }
    val profileListLiveData: LiveData<DataState<List<Cell>>> by lazy { _profileListLiveData }

}
