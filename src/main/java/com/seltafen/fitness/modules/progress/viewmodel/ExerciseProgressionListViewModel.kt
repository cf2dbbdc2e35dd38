/*
 * Builds exercise progression lists from the repository's exercise aggregate and publishes them as
 * Event-wrapped lists. observePlanLiveData starts a single-emission load only when an active plan
 * exists. The loaded aggregate is stored in mExerciseAggregate, and getExerciseData turns it into
 * cells: up to three per exercise, one per measure, each with its earliest and latest non-zero
 * records. The isForBookmark flag runs through the whole chain, limits the measures to bookmarked
 * ones and picks which output LiveData gets the list.
 */
package com.seltafen.fitness.modules.progress.viewmodel

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.modules.progress.cell.ProgressionExerciseCell
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseModel
import com.seltafen.fitness.modules.progress.model.ProgressionExerciseValueModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.ExerciseAggregateWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.core.AggregateRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseType
import java.util.Locale

class ExerciseProgressionListViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Set by the source observer before getExerciseData reads it; a failed load does not reset it.
     */
    private var mExerciseAggregate: ExerciseAggregateWrap? = null

    val mPlanLive = MediatorLiveData<PlanWrap>()

    private val mExerciseLogs = HashMap<String, HashMap<String, ExerciseMax>>()

    /**
     * Full-list output, and also the mediator that hosts the aggregate source, so that source only
     * emits while this LiveData has an active observer, even in bookmark mode.
     */
    val mExerciseProgressionLive = MediatorLiveData<Event<List<ProgressionExerciseCell>>>()

    /**
     * Bookmark-filtered output; it is filled only through postValue and has no source of its own.
     */
    val mExerciseProgressionBookmarkLive = MediatorLiveData<Event<List<ProgressionExerciseCell>>>()

    /**
     * With no active plan nothing is loaded or posted.
     */
    fun observePlanLiveData(isForBookmark: Boolean) {
        if (PlanRepository.activePlanWrap != null) {
            loadExerciseAggregate(isForBookmark)
        }
    }

    private fun loadExerciseAggregate(isForBookmark: Boolean) {
        val liveData = AggregateRepository.observeExercise()
        // MediatorLiveData.addSource rejects a source already registered with a different
        // observer, so removing it first lets repeated calls re-attach the same instance.
        mExerciseProgressionLive.removeSource(liveData)
        mExerciseProgressionLive.addSource(liveData) {
            // Detaching on the first emission makes each call a one-shot load.
            mExerciseProgressionLive.removeSource(liveData)
            mExerciseLogs.clear()
            // A failed result, or data of another type, posts an empty list so observers still
            // receive an answer.
            if (it.isSuccessful && it.data() is ExerciseAggregateWrap) {
                mExerciseAggregate = it.data() as ExerciseAggregateWrap
                getExerciseData(isForBookmark)
            } else {
                if (isForBookmark)
                    mExerciseProgressionBookmarkLive.postValue(Event(emptyList()))
                else
                    mExerciseProgressionLive.postValue(Event(emptyList()))
            }
        }
    }

    private fun getExerciseData(isForBookmark: Boolean) {
        // Without a loaded aggregate nothing is posted.
        val map = mExerciseAggregate ?: return
        val items = map.map
        val dataList = mutableListOf<ProgressionExerciseCell>()
        for (key in items.keys) {
            val map = items[key] ?: continue
            val durationWiseData = map.duration
            val repWiseData = map.reps
            val repWeightWiseData = map.repsAndWeight
            // An exercise with no entries in any of the three measures gets no cell.
            if (durationWiseData.isNullOrEmpty() && repWiseData.isNullOrEmpty() && repWeightWiseData.isNullOrEmpty()) {
                continue
            }

            val exName = map.name
            val dataMap = HashMap<String, ProgressionExerciseValueModel>()

            if (repWeightWiseData != null) {
                // Outside bookmark mode every measure is used; in bookmark mode only measures
                // whose bookmark flag for this type is true are used.
                if (isForBookmark.not() || map.bookmark?.get(ExerciseType.REPS_W_WEIGHT.value) == true) {
                    // Records with a zero maximum are dropped before the endpoints are picked, so
                    // all-zero data adds nothing for this measure.
                    val filterMap = repWeightWiseData.filterValues { it1 -> it1.maxWeight != 0.0 }
                    if (filterMap.isNotEmpty()) {
                        val size = filterMap.size > 1
                        // Keys are ordered by numeric value, not as text. For keys "3", "10" and
                        // "7" the order is 3, 7, 10, so the first key is "3" and the last is "10".
                        // Non-integer keys map to null and sort before every numeric key.
                        val firstKey = filterMap.keys.toMutableList()
                            .sortedBy {
                                it.toIntOrNull()
                            }
                            .first()
                        val minValue = Pair(firstKey, filterMap[firstKey])
                        // With a single surviving record lastValue is null; with two or more it is
                        // the entry at the highest key.
                        val lastValue =
                            if (size)
                                Pair(filterMap.keys.toMutableList().sortedBy {
                                    it.toIntOrNull()
                                }.last(), filterMap[filterMap.keys.toMutableList().sortedBy {
                                    it.toIntOrNull()
                                }.last()])
                            else
                                null
                        dataMap[ExerciseType.REPS_W_WEIGHT.value] =
                            ProgressionExerciseValueModel(minValue, lastValue)
                    }
                }
            }

            if (durationWiseData != null) {
                if (isForBookmark.not() || map.bookmark?.get(ExerciseType.DURATION.value) == true) {
                    // Same endpoint selection as for reps with weight, keeping records with a
                    // non-zero maximum duration.
                    val filterMap = durationWiseData.filterValues {
                        it.maxDuration != 0
                    }
                    if (filterMap.isNotEmpty()) {
                        val size = filterMap.size > 1
                        val firstKey = filterMap.keys.toMutableList()
                            .sortedBy {
                                it.toIntOrNull()
                            }
                            .first()
                        val minValue = Pair(firstKey, filterMap[firstKey])
                        val lastValue =
                            if (size)
                                Pair(filterMap.keys.toMutableList().sortedBy {
                                    it.toIntOrNull()
                                }.last(), filterMap[filterMap.keys.toMutableList().sortedBy {
                                    it.toIntOrNull()
                                }.last()])
                            else
                                null
                        dataMap[ExerciseType.DURATION.value] =
                            ProgressionExerciseValueModel(minValue, lastValue)
                    }
                }
            }


            if (repWiseData != null) {
                if (isForBookmark.not() || map.bookmark?.get(ExerciseType.REPS.value) == true) {
                    // Same selection again, keeping records with a non-zero maximum rep count.
                    val filterMap = repWiseData.filterValues {
                        it.maxReps != 0
                    }
                    if (filterMap.isNotEmpty()) {
                        val size = filterMap.size > 1
                        val firstKey = filterMap.keys.toMutableList()
                            .sortedBy {
                                it.toIntOrNull()
                            }
                            .first()
                        val minValue = Pair(firstKey, filterMap[firstKey])
                        val lastValue =
                            if (size)
                                Pair(filterMap.keys.toMutableList().sortedBy {
                                    it.toIntOrNull()
                                }.last(), filterMap[filterMap.keys.toMutableList().sortedBy {
                                    it.toIntOrNull()
                                }.last()])
                            else
                                null
                        dataMap[ExerciseType.REPS.value] =
                            ProgressionExerciseValueModel(minValue, lastValue)
                    }
                }
            }


            // One cell is added per measure present, in the order weight, duration, reps. All
            // cells of an exercise share one dataMap and differ only in their type and bookmark
            // flag.
            if (dataMap.isNotEmpty()) {
                if (dataMap[ExerciseType.REPS_W_WEIGHT.value] != null) {
                    // A missing name becomes an empty string, which sorts first within its
                    // bookmark group.
                    val progressionModel = ProgressionExerciseModel(
                        key,
                        exName ?: "",
                        ExerciseType.REPS_W_WEIGHT.value,
                        dataMap,
                        map.bookmark?.get(ExerciseType.REPS_W_WEIGHT.value) ?: false
                    )
                    dataList.add(ProgressionExerciseCell(progressionModel))
                }
                if (dataMap[ExerciseType.DURATION.value] != null) {
                    val progressionModel = ProgressionExerciseModel(
                        key,
                        exName ?: "",
                        ExerciseType.DURATION.value,
                        dataMap,
                        map.bookmark?.get(ExerciseType.DURATION.value) ?: false
                    )
                    dataList.add(ProgressionExerciseCell(progressionModel))
                }
                if (dataMap[ExerciseType.REPS.value] != null) {
                    val progressionModel = ProgressionExerciseModel(
                        key,
                        exName ?: "",
                        ExerciseType.REPS.value,
                        dataMap,
                        map.bookmark?.get(ExerciseType.REPS.value) ?: false
                    )
                    dataList.add(ProgressionExerciseCell(progressionModel))
                }
            }
        }
        // bookmarked exercises first, then alphabetically by name
        dataList.sortWith(compareByDescending<ProgressionExerciseCell> { it.exercise.isBookmarked }.thenBy {
            it.exercise.exName.lowercase(
                Locale.ENGLISH
            )
        })

        // The same flag that filtered the measures picks the output LiveData.
        if (isForBookmark) {
            mExerciseProgressionBookmarkLive.postValue(Event(dataList))
        } else {
            mExerciseProgressionLive.postValue(Event(dataList))
        }
    }
}
