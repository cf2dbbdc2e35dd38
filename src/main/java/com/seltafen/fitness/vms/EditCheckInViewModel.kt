/*
 * Backs a screen that edits an existing check-in. It keeps three photo cells (front, side, back),
 * folds newly picked and deleted images into them, and fills the check-in with measurements and
 * question answers before handing it to the repository. setPhotos must run first, because
 * generateList, isCompleted and update all read and change the shared photos list in place.
 * Body-fat prefill draws from the check-in, then from values passed through
 * setBodyFatMeasurementValues, then from shared preferences. Local image cleanup on exit runs on
 * an IO coroutine and reports that it finished through backOnImageDelete.
 */
package com.seltafen.fitness.vms

import android.app.Application
import android.content.SharedPreferences
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.checkin.utils.MeasurementUnitUtils
import com.seltafen.fitness.modules.checkin.viewmodel.BaseQuestionViewModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.imageCompression.ImageCompressionUtil
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.ui.checkin.useCases.UploadCheckInImagesUseCase
import com.seltafen.fitness.upload.ImageUploadUtils
import com.seltafen.repository.components.BaseAggregateWrap
import com.seltafen.repository.components.CheckInImageType
import com.seltafen.repository.components.CheckInWrap
import com.seltafen.repository.components.MeasurementAggregateWrap
import com.seltafen.repository.components.PhotoDataWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.CheckInRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PhotoData
import com.seltafen.repository.data.SUBTYPES
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import java.io.File
import java.util.EnumMap

class EditCheckInViewModel(
    appli: Application, val imageUploader: UploadCheckInImagesUseCase, private val sharedPreferences: SharedPreferences
) : BaseQuestionViewModel(appli), KoinComponent {

    lateinit var userWrap: UserWrap
    /**
     * Shared photo cells, built by setPhotos in FRONT, SIDE, BACK order; generateList changes
     * these same cell objects and returns them rather than copies.
     */
    var photos: MutableList<PhotoDataWrapCell> = ArrayList()
    val updateCheckInLiveData = MutableLiveData<Resource<CheckInWrap>>()
    /**
     * Second source for body-fat prefill, consulted after the check-in's own measurements; it is
     * replaced as a whole by setBodyFatMeasurementValues.
     */
    private var bodyFatMap = hashMapOf<SUBTYPES, Double>()
    /**
     * Posted once deleteCheckInImageOnExit has attempted every file deletion.
     */
    val backOnImageDelete = MutableLiveData<Event<Boolean>>()

    /**
     * Refreshes the sorted measurement-unit map for the current user, but only when the user
     * repository is initialized, so a fresh process does not touch an empty repository.
     */
    init {
        if (UserRepository.isInitialized()) {
            UserRepository.getCurrentUser()?.let {
                MeasurementUnitUtils.updateSortedMap(it.user)
            }
        }
    }

    fun update(
        checkInWrap: CheckInWrap,
        images: EnumMap<ProgressImageType, Pair<String, String>>,
        imageDeletedHashMap: EnumMap<CheckInImageType, Pair<String, String>>,
    ): LiveData<Resource<CheckInWrap>> {
        // Remote copies of removed images are deleted before the photo list is rebuilt.
        deleteStorageFiles(imageDeletedHashMap)
        // With toDisplay false, deleted slots are left out of the result entirely instead of being
        // kept as empty cells.
        val photosWrapCellList = generateList(images, checkInWrap.identifier, imageDeletedHashMap, false).map { it.wrap }
        checkInWrap.photos = photosWrapCellList
        // The aggregate update's returned LiveData is not observed here; it runs only when the tag
        // differs from this constant.
        if (checkInWrap.checkIn.tag != "00000000") updateAggregate(checkInWrap)

        // A non-null weight measurement is copied into the cached profile and then pushed with
        // UserRepository.update.
        checkInWrap.checkIn.measurements?.let {
            if (it["weight"] != null) {
                val weightValue = it["weight"]
                UserRepository.getCurrentUser()?.user?.profile?.weight = weightValue
                UserRepository.getCurrentUser()?.let { currentUser ->
                    UserRepository.update(currentUser)
                }
            }

        }
        // Answers are keyed by question id, and questions without an answer are skipped; if two
        // questions share an id, the later one wins.
        val answersHashMap = HashMap<String, List<String>?>()
        checkInQuestions?.forEach {
            val currentAnswer = it.answer
            if (currentAnswer != null) {
                answersHashMap[currentAnswer.qId] = currentAnswer.answers
            }
        }
        checkInWrap.checkIn.answers = answersHashMap

        // Each compressed entry is reduced to the first element of its pair before it is queued
        // for upload.
        val compressedImageMap = checkImageMap(images)
        imageUploader.execute(
            compressedImageMap.mapValuesTo(EnumMap<ProgressImageType, String?>(ProgressImageType::class.java)) { it.value?.first }
                as EnumMap<ProgressImageType, String>
        )

        // Every value emitted by the repository is mirrored into updateCheckInLiveData, and that
        // LiveData is what the caller observes.
        return Transformations.switchMap(CheckInRepository.update(checkInWrap)) {
            updateCheckInLiveData.value = it
            updateCheckInLiveData
        }
    }

    /**
     * Uses the first cell of the given type; if no such cell exists, or its completed flag is
     * null, the result is false.
     */
    fun isCompleted(type: CheckInImageType): Boolean {
        photos.forEach {
            if (it.wrap.type == type) {
                return it.wrap.photoData.completed ?: false
            }
        }
        return false
    }

    /**
     * The name passed to deleteImage is the last path segment of each pair's first string, e.g.
     * ".../photos/front.jpg" gives "front.jpg"; with no segment an empty string is passed.
     */
    private fun deleteStorageFiles(imageDeletedHashMap: EnumMap<CheckInImageType, Pair<String, String>>) {
        imageDeletedHashMap.forEach { element ->
            val url =
                if (Uri.parse(element.value?.first).lastPathSegment != null) Uri.parse(element.value?.first).lastPathSegment.toString()
                else ""
            ImageUploadUtils.deleteImage(url)
        }
    }

    /**
     * Passes a LocalCheckInFileDeleter built from the path as the coroutine body, so the work is
     * cancelled together with viewModelScope.
     */
    fun deleteLocalFile(filePath: String) {
        viewModelScope.launch(block = LocalCheckInFileDeleter(filePath))
    }

    private fun checkImageMap(images: EnumMap<ProgressImageType, Pair<String, String>>): EnumMap<ProgressImageType, Pair<String, String>> {
        return CheckInUtils.getCompressedImageMapMultiIdentifier(images)
    }

    /**
     * Photo config comes from the user's overrides when present, otherwise from the trainer. Each
     * slot reuses the first existing photo of its type (data, identifier, aspect). If there is
     * none, it gets a new PhotoData, the given identifier, aspect 0.68 and a true fifth argument.
     * The last argument is the slot's config flag, which defaults to true. Example: a list holding
     * only a SIDE photo yields empty FRONT and BACK cells.
     */
    fun setPhotos(photo: List<PhotoDataWrap>, identifier: String) {
        val trainerPhotosConfig =
            UserRepository.getCurrentUser()?.user?.overrides?.checkin_config?.photos ?: TrainerRepository.getTrainer()?.trainer?.checkInConfig?.photos

        photos.clear()

        photos.add(
            PhotoDataWrapCell(
                PhotoDataWrap(photo.firstOrNull { it.type == CheckInImageType.FRONT }?.photoData ?: PhotoData(),
                    CheckInImageType.FRONT,
                    photo.firstOrNull { it.type == CheckInImageType.FRONT }?.identifier ?: identifier,
                    photo.firstOrNull { it.type == CheckInImageType.FRONT }?.aspect ?: 0.68f,
                    photo.firstOrNull { it.type == CheckInImageType.FRONT } == null,
                    trainerPhotosConfig?.front ?: true)
            )
        )

        photos.add(
            PhotoDataWrapCell(
                PhotoDataWrap(photo.firstOrNull { it.type == CheckInImageType.SIDE }?.photoData ?: PhotoData(),
                    CheckInImageType.SIDE,
                    photo.firstOrNull { it.type == CheckInImageType.SIDE }?.identifier ?: identifier,
                    photo.firstOrNull { it.type == CheckInImageType.SIDE }?.aspect ?: 0.68f,
                    photo.firstOrNull { it.type == CheckInImageType.SIDE } == null,
                    trainerPhotosConfig?.side ?: true)
            )
        )

        photos.add(
            PhotoDataWrapCell(
                PhotoDataWrap(
                    photo.firstOrNull { it.type == CheckInImageType.BACK }?.photoData ?: PhotoData(),
                    CheckInImageType.BACK,
                    photo.firstOrNull { it.type == CheckInImageType.BACK }?.identifier ?: identifier,
                    photo.firstOrNull { it.type == CheckInImageType.BACK }?.aspect ?: 0.68f,
                    photo.firstOrNull { it.type == CheckInImageType.BACK } == null,
                    trainerPhotosConfig?.back ?: true
                )
            )
        )

    }

    /**
     * For each cell whose type appears in the deleted map, toDisplay true clears completed and
     * imageData but keeps the cell, while toDisplay false drops it. Otherwise, a new image of the
     * matching ProgressImageType encodes the pair's first string into imageData, stores the second
     * string as the identifier and sets completed to false. Example: with BACK deleted and a new
     * FRONT image, display mode returns three cells with BACK emptied, and upload mode returns
     * FRONT and SIDE only.
     */
    fun generateList(
        imageHashMap: EnumMap<ProgressImageType, Pair<String, String>>,
        identifier: String,
        imageDeletedHashMap: EnumMap<CheckInImageType, Pair<String, String>>? = null,
        toDisplay: Boolean = true
    ): List<PhotoDataWrapCell> {
        val photosList = arrayListOf<PhotoDataWrapCell>()
        photos.forEach {
            if (it.wrap.type == CheckInImageType.FRONT) {
                if (imageDeletedHashMap?.contains(CheckInImageType.FRONT) == true) {
                    if (toDisplay) {
                        it.wrap.photoData.completed = false
                        it.wrap.photoData.imageData = null
                    } else return@forEach
                } else {
                    // ProgressImageType and CheckInImageType are separate enums, matched here by
                    // hand, type by type.
                    imageHashMap[ProgressImageType.FRONT]?.let { pair ->
                        it.wrap.photoData.completed = false
                        it.wrap.photoData.imageData = ImageCompressionUtil.encode(pair.first)
                        it.wrap.photoData.identifier = pair.second
                    }
                }
            }
            if (it.wrap.type == CheckInImageType.SIDE) {
                if (imageDeletedHashMap?.contains(CheckInImageType.SIDE) == true) {
                    if (toDisplay) {
                        it.wrap.photoData.completed = false
                        it.wrap.photoData.imageData = null
                    } else return@forEach

                } else {
                    imageHashMap[ProgressImageType.SIDE]?.let { pair ->
                        it.wrap.photoData.completed = false
                        it.wrap.photoData.imageData = ImageCompressionUtil.encode(pair.first)
                        it.wrap.photoData.identifier = pair.second
                    }
                }
            }
            if (it.wrap.type == CheckInImageType.BACK) {
                if (imageDeletedHashMap?.contains(CheckInImageType.BACK) == true) {
                    if (toDisplay) {
                        it.wrap.photoData.completed = false
                        it.wrap.photoData.imageData = null
                    } else return@forEach

                } else {
                    imageHashMap[ProgressImageType.BACK]?.let { pair ->
                        it.wrap.photoData.completed = false
                        it.wrap.photoData.imageData = ImageCompressionUtil.encode(pair.first)
                        it.wrap.photoData.identifier = pair.second
                    }
                }
            }
            photosList.add(it)
        }
        return photosList
    }

    /**
     * Precedence for hips, waist and neck is check-in measurement, then bodyFatMap, then the
     * stored preference string. A check-in key with a null value still counts as present and
     * blocks both fallbacks. Height is always overwritten from the profile, even with null.
     * Example: check-in waist 80, bodyFatMap neck 38, preference hip_value "95" gives hips 95,
     * waist 80, neck 38.
     */
    fun getPrefilledDataForBodyFat(checkInWrap: CheckInWrap): HashMap<SUBTYPES, Double?> {
        val bodyMeasuresMap = hashMapOf<SUBTYPES, Double?>()
        checkInWrap.checkIn.measurements?.forEach { entry ->
            when (entry.key) {
                SUBTYPES.HEIGHT.value -> bodyMeasuresMap[SUBTYPES.HEIGHT] = entry.value
                SUBTYPES.HIPS.value -> bodyMeasuresMap[SUBTYPES.HIPS] = entry.value
                SUBTYPES.WAIST.value -> bodyMeasuresMap[SUBTYPES.WAIST] = entry.value
                SUBTYPES.NECK.value -> bodyMeasuresMap[SUBTYPES.NECK] = entry.value
            }
        }
        bodyMeasuresMap[SUBTYPES.HEIGHT] = UserRepository.getCurrentUser()?.user?.profile?.height

        if (!bodyMeasuresMap.containsKey(SUBTYPES.HIPS) && bodyFatMap[SUBTYPES.HIPS] != null) bodyMeasuresMap[SUBTYPES.HIPS] = bodyFatMap[SUBTYPES.HIPS]
        if (!bodyMeasuresMap.containsKey(SUBTYPES.WAIST) && bodyFatMap[SUBTYPES.WAIST] != null) bodyMeasuresMap[SUBTYPES.WAIST] = bodyFatMap[SUBTYPES.WAIST]
        if (!bodyMeasuresMap.containsKey(SUBTYPES.NECK) && bodyFatMap[SUBTYPES.NECK] != null) bodyMeasuresMap[SUBTYPES.NECK] = bodyFatMap[SUBTYPES.NECK]

        if (!bodyMeasuresMap.containsKey(SUBTYPES.HIPS)) {
            // A preference value that is missing or cannot be parsed as a double leaves the key
            // absent.
            if (sharedPreferences.getString("hip_value", "")?.toDoubleOrNull() != null) {
                bodyMeasuresMap[SUBTYPES.HIPS] =
                    sharedPreferences.getString("hip_value", "")?.toDoubleOrNull() ?: 0.0
            }
        }

        if (!bodyMeasuresMap.containsKey(SUBTYPES.WAIST)) {
            if (sharedPreferences.getString("waist_value", "")?.toDoubleOrNull() != null) {
                bodyMeasuresMap[SUBTYPES.WAIST] =
                    sharedPreferences.getString("waist_value", "")?.toDoubleOrNull() ?: 0.0
            }
        }
        if (!bodyMeasuresMap.containsKey(SUBTYPES.NECK)) {
            if (sharedPreferences.getString("neck_value", "")?.toDoubleOrNull() != null) {
                bodyMeasuresMap[SUBTYPES.NECK] =
                    sharedPreferences.getString("neck_value", "")?.toDoubleOrNull() ?: 0.0
            }
        }
        return bodyMeasuresMap
    }

    /**
     * Stores the caller's map itself, so later changes to it by the caller are seen here.
     */
    fun setBodyFatMeasurementValues(value: HashMap<SUBTYPES, Double>) {
        bodyFatMap = value
    }

    /**
     * Builds {date: {measurement key: value}} and leaves out null values. Example: date d with
     * weight 70 and neck null gives {d: {weight: 70}}. A missing date or missing measurements
     * sends an empty map.
     */
    private fun updateAggregate(checkInWrap: CheckInWrap): LiveData<Resource<BaseAggregateWrap>> {
        val checkInObj = checkInWrap.checkIn
        val date = checkInObj.date
        val measurementHashMap = if (date != null) {
            HashMap<String, HashMap<String, Any>>().apply {
                checkInObj.measurements?.let { measurements ->
                    val hashMap = HashMap<String, Any>()
                    measurements.forEach { entry -> entry.value?.let { hashMap[entry.key] = it } }
                    this[date] = hashMap
                }
            }
        } else null

        val measurementAggregateWrap = MeasurementAggregateWrap.makeWrap(measurementHashMap ?: HashMap())
        return AggregateRepository.update(measurementAggregateWrap)
    }

    /**
     * The profile gender is kept only when it is exactly "Male" or "Female"; otherwise the
     * trainer's default is used, and failing that an empty string.
     */
    fun getGender(): String {
        var gender = UserRepository.getCurrentUser()?.user?.profile?.gender ?: ""
        if (gender != "Male" && gender != "Female") {
            gender = TrainerRepository.getTrainer()?.trainer?.features?.defaultGender ?: ""
        }
        return gender
    }

    /**
     * viewModelScope runs on the main dispatcher by default, and the launch is cancelled if the
     * view model is cleared.
     */
    fun showImagesInGallery(pathsOfImages: Array<String>) {
        viewModelScope.launch {
            ViewUtils.showImagesInGallery(getApp(), pathsOfImages)
        }
    }

    /**
     * This scope is not tied to the view model, so deletions continue after it is cleared. Null
     * pairs are skipped and the result of delete is ignored. postValue is used because the event
     * is raised off the main thread.
     */
    fun deleteCheckInImageOnExit(imageHashMap: EnumMap<ProgressImageType, Pair<String, String>>) {
        CoroutineScope(Dispatchers.IO).launch {
            imageHashMap.values.forEach {
                if (it != null) {
                    File(it.first).delete()
                }
            }
            backOnImageDelete.postValue(Event(true))
        }
    }
}
