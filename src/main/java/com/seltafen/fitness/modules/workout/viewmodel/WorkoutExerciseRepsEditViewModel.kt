/*
 * Loads one exercise and turns it into a detail state for the screen, and also supplies fixed pick
 * lists for reps and weight. getExerciseDetails attaches the repository result to the mediator and
 * stores the loaded exercise in a map keyed by data source. prepareData then reads that entry and
 * builds ExerciseDetailData. It posts the result directly, or from the first media's url callback.
 * A failed load posts a failure state instead.
 */
package com.seltafen.fitness.modules.workout.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseDetailData
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseInstructionCell
import com.seltafen.fitness.modules.workout.utils.ExerciseDataSource
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.ExerciseWrap
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.data.MediaModel
import com.seltafen.repository.toberemoved.TAGS
import com.seltafen.repository.toberemoved.TagsSingletonHolder

class WorkoutExerciseRepsEditViewModel(app: Application) : BaseScopeViewModel(app) {

    private val _exerciseLiveData by lazy {
        MediatorLiveData<DataState<ExerciseDetailData>>()
    }

    val exerciseLiveData: LiveData<DataState<ExerciseDetailData>> by lazy { _exerciseLiveData }
    /**
     * prepareData casts the EXERCISE entry to ExerciseWrap, so this entry must be stored before
     * prepareData runs.
     */
    private val exerciseUnitsToResponseMap: MutableMap<ExerciseDataSource, Any?> by lazy {
        mutableMapOf()
    }
    /**
     * Once this is non-empty, later loads keep it rather than taking the exercise's own type.
     */
    var exerciseType = ""
    var exerciseReference = ""
        private set

    /**
     * Weight bounds are in tenths, so 25 to 500 in steps of 25 become 2.5 to 50.0.
     */
    val REPS_MIN_VALUE = 2
    val WEIGHT_MIN_VALUE = 25
    private val REPS_MAX_VALUE = 26
    private val WEIGHT_MAX_VALUE = 500
    private val REPS_DIFFERENCE = 2
    private val WEIGHT_DIFFERENCE = 25


    fun getExerciseDetails(exerciseDocRefPath: String, groupIndex: Int) {
        // The source is attached only while nothing has been posted, so a call made after a result
        // has arrived does not start another load.
        if (_exerciseLiveData.value == null) {
            _exerciseLiveData.addSource(
                ExerciseRepository.get(exerciseDocRefPath)
            ) {
                if (it.isSuccessful) {
                    exerciseUnitsToResponseMap[ExerciseDataSource.EXERCISE] = it.data()
                    // The group number is one-based: path "a/b" with groupIndex 0 gives
                    // "a/b:group1".
                    exerciseReference = "$exerciseDocRefPath:group${groupIndex.plus(1)}"
                    prepareData()
                } else {
                    _exerciseLiveData.postValue(it.error().toFailureDataState())
                }
            }
        }
    }

    private fun prepareData() {
        val wrap = exerciseUnitsToResponseMap[ExerciseDataSource.EXERCISE] as ExerciseWrap
        val exercise = wrap.exercise
        TagsSingletonHolder.allTagsData

        exerciseType = if (exerciseType.isEmpty())
            (exercise.type ?: "")
        else
            exerciseType


        // Posting happens inside the resolveUrl callback, or directly with no url when media is
        // null or empty. A null resolved url becomes an empty string.
        fun post(url: String?) {
            _exerciseLiveData.postValue(
                DataState.Success(
                    ExerciseDetailData(
                        exercise.getNameLocalized(),
                        exercise.getDescLocalized(),
                        exercise.thumbnail,
                        getType(exercise.media),
                        url ?: "",
                        exercise.muscleGroups?.joinToString(separator = ", ") {
                            // An id missing from the tag wrap, or a missing wrap, shows as " - "
                            // in the joined text.
                            TagsRepository.getTagWrap(TAGS.MUSCLEGROUPS.value)?.valueOf(it) ?: " - "
                        },
                        exercise.equipments?.joinToString(separator = ", ") {
                            TagsRepository.getTagWrap(TAGS.EQUIPMENTS.value)?.valueOf(it) ?: " - "
                        },
                        exercise.type,
                        exercise.steps?.map { item ->
                            ExerciseInstructionCell(
                                item,
                                exercise.steps?.size ?: 0
                            )
                        }
                            ?: mutableListOf(),
                        exercise.bodyParts?.joinToString(separator = ", ") {
                       TagsRepository.getTagWrap(TAGS.BODYPARTS.value)?.valueOf(it) ?: " - "
                   }
                    )
                )
            )
        }
        // Only the first media item is used. With no media, the data is posted at once with an
        // empty url.
        val firstMedia = exercise.media?.getOrNull(0)
        if (firstMedia == null) post(null) else firstMedia.resolveUrl { url -> post(url) }
    }

    fun getType(media: List<MediaModel>?): String {
        // This reads the same first media item as the url lookup, so the type and the url describe
        // one item.
        return media?.getOrNull(0)?.type ?: ""
    }

    fun getRepsList(): MutableList<Double> {
        val list = mutableListOf<Double>()
        // The until bound excludes 26, giving 2, 4, …, 24, which is 12 values.
        for (i in REPS_MIN_VALUE until REPS_MAX_VALUE step REPS_DIFFERENCE){
            list.add(i.toDouble())
        }
        return list
    }

    fun getWeightList(): MutableList<Double> {
        val list = mutableListOf<Double>()
        // The + 1 keeps 500 in the range, giving 2.5, 5.0, …, 50.0, which is 20 values.
        for (i in WEIGHT_MIN_VALUE until WEIGHT_MAX_VALUE + 1 step WEIGHT_DIFFERENCE){
            list.add(i / 10.0)
        }
        return list
    }
}
