/*
 * Loads one exercise, turns it into display data (localized text, tag names, media type and URL)
 * and publishes it through a mediator LiveData as either success or failure. getExerciseDetails
 * stores each successful result in a shared map keyed by data source. prepareData, isAudioDisabled
 * and isVideoSquare all read the exercise back from that map. The unsafe casts there mean those
 * methods need a successful load first. Vimeo configuration is fetched separately, and each result
 * is copied into its own LiveData.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseDetailData
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseInstructionCell
import com.seltafen.fitness.modules.workout.utils.ExerciseDataSource
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.data.ExerciseModel
import com.seltafen.repository.data.MediaModel
import com.seltafen.repository.data.vimeo.VimeoConfig
import com.seltafen.repository.toberemoved.TAGS

class ExerciseDetailViewModel(app: Application) : BaseScopeViewModel(app) {

    val exerciseLiveData: LiveData<DataState<ExerciseDetailData>> by lazy { _exerciseLiveData }

    private val _exerciseLiveData by lazy { MediatorLiveData<DataState<ExerciseDetailData>>() }

    private val exerciseUnitsToResponseMap: MutableMap<ExerciseDataSource, Any?> by lazy {
        mutableMapOf<ExerciseDataSource, Any?>()
    }

    private val vimeoConfigLiveData = MutableLiveData<Resource<VimeoConfig>>()

    fun getExerciseDetails(exerciseDocRefPath: String) {
        // The source is registered only while nothing has been posted, so calls made after a
        // result has arrived reuse the existing state instead of observing the repository again.
        if (_exerciseLiveData.value == null) {
            _exerciseLiveData.addSource(ExerciseRepository.get(exerciseDocRefPath)) {
                if (it.isSuccessful()) {
                    // Each repository emission overwrites the stored exercise and rebuilds the
                    // whole detail data.
                    exerciseUnitsToResponseMap[ExerciseDataSource.EXERCISE] = it.data()?.exercise
                    prepareData()
                } else {
                    _exerciseLiveData.postValue(toFailureDataState(it.error()))
                }
            }
        }
    }

    private fun prepareData() {
        val exModel =
            exerciseUnitsToResponseMap[ExerciseDataSource.EXERCISE] as ExerciseModel
        // With null or empty media there is no url to resolve, so the data is posted without one.
        val post: (String?) -> Unit = {
            _exerciseLiveData.postValue(
                DataState.Success(
                    ExerciseDetailData(
                        name = exModel.getNameLocalized(),
                        description = exModel.getDescLocalized(),
                        exercisePicUrl = exModel.thumbnail,
                        contentType = getType(exModel, exModel.media),
                        contentUrl = getUrl(exModel, it),
                        muscleGroup = exModel.muscleGroups?.joinToString(", ") {
                            // Each tag id is mapped to its display name; a missing tag wrap or
                            // unknown id puts " - " in its place, so two ids with the second
                            // unknown join as "<name>,  - ".
                            TagsRepository.getTagWrap(TAGS.MUSCLEGROUPS.value)?.valueOf(it) ?: " - "
                        },
                        equipments = exModel.equipments?.joinToString(", ") {
                            TagsRepository.getTagWrap(TAGS.EQUIPMENTS.value)?.valueOf(it) ?: " - "
                        },
                        type = exModel.type,
                        instructions = exModel.steps?.map {
                            // Every step cell receives the total step count alongside its own
                            // step.
                            ExerciseInstructionCell(
                                it,
                                exModel.steps?.size ?: 0
                            )
                        }
                            ?: arrayListOf(),
                        bodyParts = exModel.bodyParts?.joinToString(", ") {
                            TagsRepository.getTagWrap(TAGS.BODYPARTS.value)?.valueOf(it) ?: " - "
                        }
                    )
                )
            )
        }
        // Only the first media item is resolved, and posting happens from its callback, so the
        // post may arrive later than this call.
        exModel.media?.getOrNull(0)?.resolveUrl(post) ?: post(null)
    }

    fun isAudioDisabled(): Boolean {
        val exModel =
            exerciseUnitsToResponseMap[ExerciseDataSource.EXERCISE] as ExerciseModel
        // A null flag counts as false; only an explicit true mutes.
        return exModel.isMuteVideo == true
    }

    fun isVideoSquare(): Boolean {
        val exModel =
            exerciseUnitsToResponseMap[ExerciseDataSource.EXERCISE] as ExerciseModel
        return exModel.isCropSquare == true
    }

    private fun getType(exModel: ExerciseModel, media: List<MediaModel>?): String {
        // The first media item's type wins; otherwise the thumbnail is shown as an image only when
        // the trainer's workout config enables it, and an empty string means no content.
        if (media?.getOrNull(0)?.type != null) {
            return media.getOrNull(0)?.type!!
        }
        if (!exModel.thumbnail.isNullOrEmpty() &&
            TrainerRepository.getTrainer()?.trainer?.workoutConfig?.showThumbnailInWorkoutProgress == true) {
            return MediaEnums.IMAGE.value
        }
        return ""
    }

    /**
     * This mirrors getType's fallback so type and URL agree: the resolved media URL, else the
     * thumbnail under the same condition, else an empty string.
     */
    private fun getUrl(exModel: ExerciseModel, mediaUrl: String?): String {
        if (mediaUrl != null) {
            return mediaUrl
        }
        if (!exModel.thumbnail.isNullOrEmpty() &&
            TrainerRepository.getTrainer()?.trainer?.workoutConfig?.showThumbnailInWorkoutProgress == true) {
            return exModel.thumbnail!!
        }
        return ""
    }

    /**
     * Each call builds a new switchMap on the repository's LiveData, but every emission is written
     * into the same shared vimeoConfigLiveData, which is what observers end up receiving.
     */
    fun getVimeoConfig(id: String): LiveData<Resource<VimeoConfig>> {
        return id.let {
            Transformations.switchMap(VimeoRepository.getVimeoConfig(it)) {
                vimeoConfigLiveData.value = it
                vimeoConfigLiveData
            }
        }
    }
}
