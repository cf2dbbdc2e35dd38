/*
 * Builds the rows of a check-in screen and then checks and uploads the check-in the user entered.
 * Construction starts a background coroutine that fills addMeasurementCellList with one header,
 * then an input cell and a separator for each measurement, and posts that list to
 * measurementLiveData. addCheckIn later reads the same cell list to collect the typed values and
 * runs them through a fixed sequence of checks; the first check that fails posts an error Resource
 * to addCheckInLiveData and stops. If every check passes, the two use cases receive the data, and
 * their failures reach the same LiveData through mediator sources, while isValidatedLiveData is
 * set to true.
 */
package com.seltafen.fitness.modules.checkin.viewmodel

import android.app.Application
import android.text.InputType
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.checkin.delegate.CheckInPhotoCell
import com.seltafen.fitness.modules.checkin.delegate.MeasurementHeaderCell
import com.seltafen.fitness.modules.checkin.models.ComparisonHeaderModel
import com.seltafen.fitness.modules.checkin.models.PhotoModel
import com.seltafen.fitness.modules.checkin.useCase.UploadCheckInUseCase
import com.seltafen.fitness.modules.checkin.useCase.UploadMeasurementsUseCase
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericCells.UserInputSeparatorCell
import com.seltafen.repository.components.CheckInImageType
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PhotoData
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.util.UnitUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.EnumMap
import java.util.Locale

class AddCheckInViewModel(
    val appli : Application,
    private val uploadCheckInUseCase: UploadCheckInUseCase,
    private val uploadMeasurementsUseCase: UploadMeasurementsUseCase
) : BaseQuestionViewModel(appli) {

    /**
     * The order is the header, then for each measurement an input cell and its separator. The same
     * list instance is posted to measurementLiveData and is later scanned by addCheckIn, which
     * reads each UserInputCell's value from it.
     */
    private val addMeasurementCellList = ArrayList<Cell>()
    private val measurementLiveData = MutableLiveData<List<Cell>>()
    /**
     * Carries only errors: validation failures posted by addCheckIn and upload failures from both
     * use cases. Success is signalled through isValidatedLiveData instead.
     */
    private val addCheckInLiveData = MediatorLiveData<Resource<Unit>>()
    private val validateCheckInLiveData = MediatorLiveData<Resource<Unit>>()
    private val isValidatedLiveData = MutableLiveData<Boolean>()

    init {
        createMeasurementCellList()
        // When the repository is not initialized, or there is no current user, the sorted unit map
        // is left untouched.
        if (UserRepository.isInitialized())
            UserRepository.getCurrentUser()?.let {
                MeasurementUnitUtils.updateSortedMap(it.user)
            }

        // Successful results are ignored. Both use-case sources map to the same generic message,
        // so an observer cannot tell which upload failed.
        addCheckInLiveData.addSource(uploadCheckInUseCase.getResultLiveData()){
            if (!it.isSuccessful) {
                addCheckInLiveData.value =
                    Resource(Exception(getApp().getString(R.string.error_uploading_check_in)))
            }
        }

        addCheckInLiveData.addSource(uploadMeasurementsUseCase.getResultLiveData()) {
            if (!it.isSuccessful) {
                addCheckInLiveData.value =
                    Resource(Exception(getApp().getString(R.string.error_uploading_check_in)))
            }
        }

    }

    fun getMeasurementLiveData(): LiveData<List<Cell>> {
        return measurementLiveData
    }

    fun getAddCheckInLiveData(): LiveData<Resource<Unit>> {
        return addCheckInLiveData
    }

    fun validateCheckInLiveData() : LiveData<Resource<Unit>> {
        return validateCheckInLiveData
    }

    /**
     * Returned as MutableLiveData, so callers can also write to it.
     */
    fun isValidated(): MutableLiveData<Boolean> {
        return isValidatedLiveData
    }

    private fun createMeasurementCellList() {
        // Runs on Dispatchers.Default, which is why the result is delivered with postValue rather
        // than setValue.
        viewModelScope.launch(Dispatchers.Default) {
            addMeasurementCellList.add(
                MeasurementHeaderCell(
                    ComparisonHeaderModel(
                        getApp().getString(R.string.measurementsTitle),
                        getApp().getString(R.string.empty_text),
                        getApp().getString(R.string.empty_text)
                    )
                )
            )

            val measurementsUnion =
                MeasurementUnitUtils.getMeasurementsUnion(
                    true
                )

            // If the tag wrap is null, every cell key is null, while firestoreKey still holds the
            // raw measurement key.
            val tagWrap = TagsRepository.getTagWrap(TAGS.MEASUREMENTS.value)

            // Example: with 3 measurements the list holds 1 header plus 3 × (input, separator) = 7
            // cells, and only the last separator is flagged isLast. With no measurements only the
            // header is posted.
            for (i in 0 until measurementsUnion.size) {
                // Unit strings are lowercased with Locale.ENGLISH so the lookup does not depend on
                // the device locale. A missing key gives an empty firestoreKey.
                addMeasurementCellList.add(
                    UserInputCell(
                        key = tagWrap?.valueOf(measurementsUnion[i].key),
                        value = getApp().getString(R.string.empty_text),
                        valueHint = getApp().getString(R.string.empty_text),
                        units = UnitUtils.getUnitTypeFromUnitString(
                            measurementsUnion[i].unit?.lowercase(
                                Locale.ENGLISH
                            )
                        )
                            .unit,
                        unitType = UnitUtils.getUnitTypeFromUnitString(
                            measurementsUnion[i].unit?.lowercase(
                                Locale.ENGLISH
                            )
                        ),
                        firestoreKey = measurementsUnion[i].key ?: "",
                        textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                        isOptional = measurementsUnion[i].optional,
                        isCalculateValueButtonVisible = TrainerRepository.getTrainer()?.trainer?.features?.bodyFatDisabled?.let {
                            // The calculate button is hidden only when the trainer's features
                            // explicitly set bodyFatDisabled to true. A missing trainer, feature
                            // set or flag leaves it visible.
                            !it
                        } ?: true
                    )
                )
                if (i == measurementsUnion.size - 1)
                    addMeasurementCellList.add(UserInputSeparatorCell(isLast = true))
                else
                    addMeasurementCellList.add(UserInputSeparatorCell())
            }

            measurementLiveData.postValue(addMeasurementCellList)
        }
    }

    /**
     * Returns three photo cells, always in the order front, side, back. A path present in the map
     * is encoded into PhotoData(true, base64); a missing or null path leaves that photo's data
     * null. Every cell carries today's date as yyyyMMdd and an aspect ratio of 2/3.
     */
    fun generateList(
        imageHashMap: EnumMap<ProgressImageType, out String?>,
        identifier: String
    ): List<CheckInPhotoCell> {

        val list = ArrayList<CheckInPhotoCell>()
        val frontData = imageHashMap[ProgressImageType.FRONT]?.let {
            val base64 = ImageCompressionUtil.encode(it)
            PhotoData(true, base64)
        }

        val sideData = imageHashMap[ProgressImageType.SIDE]?.let {
            val base64 = ImageCompressionUtil.encode(it)
            PhotoData(true, base64)
        }
        val backData = imageHashMap[ProgressImageType.BACK]?.let {
            val base64 = ImageCompressionUtil.encode(it)
            PhotoData(true, base64)
        }

        // A photo flag of false marks that photo as mandatory; a missing flag means optional
        val checkInPhotos = UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.photos ?: TrainerRepository.getTrainer()?.trainer?.checkInConfig?.photos
        // The user's override config takes precedence over the trainer's. With neither available,
        // all three photos fall back to optional through ?: true.
        list.add(
            CheckInPhotoCell(
                PhotoModel(
                    CheckInImageType.FRONT,
                    DateHelper.getCurrentDate("yyyyMMdd"),
                    frontData,
                    0.666666667f,
                    identifier,
                    CheckInImageType.FRONT.displayText,
                    isOptional = checkInPhotos?.front ?: true
                )
            )
        )

        list.add(
            CheckInPhotoCell(
                PhotoModel(
                    CheckInImageType.SIDE,
                    DateHelper.getCurrentDate("yyyyMMdd"),
                    sideData,
                    0.666666667f,
                    identifier,
                    CheckInImageType.SIDE.displayText,
                    isOptional = checkInPhotos?.side ?: true
                )
            )
        )

        list.add(
            CheckInPhotoCell(
                PhotoModel(
                    CheckInImageType.BACK,
                    DateHelper.getCurrentDate("yyyyMMdd"),
                    backData,
                    0.666666667f,
                    identifier,
                    CheckInImageType.BACK.displayText,
                    isOptional = checkInPhotos?.back ?: true
                )
            )
        )

        return list
    }

    /**
     * The checks run in this order: at least one value, mandatory questions, presence of a config,
     * back, front and side photos, then required measurements. Only the first failure is reported.
     */
    fun addCheckIn(
        targetTag: String,
        imageHashMap: EnumMap<ProgressImageType, String>,
        identifier: String
    ) {
        val measurements = HashMap<String, Double>()
        for (cell in addMeasurementCellList) {
            if (cell is UserInputCell) {
                // Text that does not parse as a Double, such as "abc" or "12,5", is silently
                // dropped. For example, "70" is stored as 70.0 when unitType is null and otherwise
                // goes through UnitUtils.getConvertedValue first.
                if (!cell.value.isNullOrEmpty() && null != cell.value?.toDoubleOrNull()) {
                    measurements[cell.firestoreKey] = if (cell.unitType == null) {
                        cell.value!!.toDouble()
                    } else {
                        UnitUtils.getConvertedValue(cell.value!!.toDouble(), cell.unitType!!)
                    }
                }
            }
        }

        // Fails only when no parsable measurement and no photo entry exist at all.
        if (measurements.isEmpty() && imageHashMap.isEmpty()) {
            val e = Exception(
                getApp().getString(R.string.toast_enter_atleast_one_value)
            )
            addCheckInLiveData.postValue(
                Resource(e)
            )
            return
        }

        if (!areMandatoryQuestionsAnswered()) {
            val e = Exception(
                getApp().getString(R.string.question_mandatory)
            )
            addCheckInLiveData.postValue(
                Resource(e)
            )
            return
        }

        // This uses the same precedence as generateList. If neither the user override nor the
        // trainer config exists, the check-in is rejected with the generic upload error.
        val checkInConfig=UserRepository.getCurrentUser()?.user?.overrides?.checkin_config ?: TrainerRepository.getTrainer()?.trainer?.checkInConfig
        if (checkInConfig != null) {
            // A photo flag of false makes that photo required, which matches isOptional in
            // generateList; a null flag imposes nothing. Because back is checked first, its
            // message is the only one shown when several photos are missing.
            if (checkInConfig.photos?.back == false && imageHashMap[ProgressImageType.BACK] == null) {
                val e = Exception(
                    getApp().getString(R.string.toast_back_image_is_mandatory)
                )
                addCheckInLiveData.postValue(
                    Resource(e)
                )
                return
            }
            if (checkInConfig.photos?.front == false && imageHashMap[ProgressImageType.FRONT] == null) {
                val e = Exception(
                    getApp().getString(R.string.toast_front_image_is_mandatory)
                )
                addCheckInLiveData.postValue(
                    Resource(e)
                )
                return
            }
            if (checkInConfig.photos?.side == false && imageHashMap[ProgressImageType.SIDE] == null) {
                val e = Exception(
                    getApp().getString(R.string.toast_side_image_is_mandatory)
                )
                addCheckInLiveData.postValue(
                    Resource(e)
                )
                return
            }

            // The user override's measurement map wins. Otherwise the map comes from
            // checkInConfig, which may itself already be the user override.
            val local = UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.measurements ?: checkInConfig.measurements
            for (key in local?.keys ?: arrayListOf()) {
                // A required measurement fails when it is absent or ≤ 0 after conversion, so
                // entering "0" for a required key is rejected. The message is prefixed with that
                // config entry's value.
                if (local?.get(key)?.optional == false && (measurements[key] ?: 0.0) <= 0.0) {
                    val e = Exception(
                        "${local[key]?.value} ${getApp().getString(R.string.field_mandatory)}"
                    )
                    addCheckInLiveData.postValue(Resource(e))
                    return
                }
            }
        } else {
            val e = Exception(
                getApp().getString(R.string.error_uploading_check_in)
            )
            addCheckInLiveData.postValue(
                Resource(e)
            )
            return
        }

        // The check-in map is passed to the use case as a new HashMap copy.
        val checkIn = CheckInUtils.createCheckInMap(targetTag, imageHashMap, identifier, measurements, checkInQuestions)
        uploadCheckInUseCase.execute(HashMap(checkIn))
        // Measurements are uploaded separately only for a user with an active plan, keyed by
        // today's yyyyMMdd date.
        if (UserRepository.getCurrentUser()?.hasActivePlan() == true) {
            val data = HashMap<String, HashMap<String, Double>>()
            data[DateHelper.getCurrentDate("yyyyMMdd")] = measurements
            uploadMeasurementsUseCase.execute(data)
        }
        // This is posted right after the execute calls and does not wait for their outcome; upload
        // failures arrive later through the mediator sources.
        isValidatedLiveData.postValue(true)
    }

    /**
     * The profile gender is used only when it is exactly "Male" or "Female", case-sensitive.
     * Otherwise the trainer's default gender is returned, or an empty string if that is missing
     * too.
     */
    fun getGender() : String{
        val gender = UserRepository.getCurrentUser()?.user?.profile?.gender ?: ""
        if (gender == "Male" || gender == "Female") {
            return gender
        } else {
            return TrainerRepository.getTrainer()?.trainer?.features?.defaultGender ?: ""
        }
    }

    fun showImagesInGallery(pathsOfImages: Array<String>) {
        // viewModelScope runs on the main dispatcher by default, and the job is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch {
            ViewUtils.showImagesInGallery(getApp(), pathsOfImages)
        }
    }
}

const val DATE_FORMAT = "yyyyMMdd"
/**
 * 2 is an Int and 3f is a Float, so the division is done in floating point and gives about
 * 0.6666667 instead of the integer result 0.
 */
const val ASPECT_RATIO = 2 / 3f
