/*
 * Stores a user's per-day workout records in Firestore and fans each saved record out into several
 * summaries kept by AggregateRepository and AppInfoRepository. Saving or updating a record first
 * writes the day document, then rewrites three things: the per-workout progress entry, the
 * on-demand workout entry keyed by workout type, and the per-exercise daily maxima. Updating does
 * this only when the record has completed work. updateAppInfo separately merges each exercise's
 * latest sets into the cached ExerciseInfoWrap held in localExerciseInfoCopy. Reads go through
 * getWorkoutDayWiseById, and onDocumentSnapshot turns the Firestore reply into a Resource for that
 * path.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.components.ExerciseAggregateWrap
import com.seltafen.repository.components.ExerciseInfoWrap
import com.seltafen.repository.components.ODWorkoutAggregateWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.components.WorkoutDayWiseWrap
import com.seltafen.repository.data.ExLogs
import com.seltafen.repository.data.ExerciseInfo
import com.seltafen.repository.data.ExerciseMax
import com.seltafen.repository.data.ExerciseMaxType
import com.seltafen.repository.data.ExerciseType
import com.seltafen.repository.data.ODWorkoutAggregate
import com.seltafen.repository.data.ODWorkoutMeta
import com.seltafen.repository.data.WorkoutDayWise
import com.seltafen.repository.data.WorkoutLog
import com.seltafen.repository.data.WorkoutProgress
import com.seltafen.repository.data.max
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot

import java.util.Date

object WorkoutDayWiseRepository : BaseFireStoreRepository<WorkoutDayWiseWrap>() {

    /**
     * The path must name a document, with an even number of slash-separated segments, or
     * Firestore's document() throws IllegalArgumentException.
     */
    fun stringToDocRef(path: String): DocumentReference {
        return fireStore.document(path)
    }

    override fun list(remotePath: String): LiveData<Resource<List<WorkoutDayWiseWrap>>> {
        TODO("")
    }

    var localCopy: WorkoutDayWiseWrap? = null
    var localExerciseInfoCopy: ExerciseInfoWrap? = null

    /**
     * Unlike updateDayWise, this runs every summary update whatever the completed count is.
     */
    fun addWorkoutDayWise(wrap: WorkoutDayWiseWrap) {
        add(wrap)
        updateAggregate(wrap)
        updateODAggregate(wrap)
        updateExerciseAggregate(wrap)
    }

    /**
     * Records with zero or negative completed counts are neither written nor summarised.
     */
    fun updateDayWise(wrap: WorkoutDayWiseWrap) {
        if (wrap.dayWise.completed > 0) {
            update(wrap)
            updateAggregate(wrap)
            updateODAggregate(wrap)
            updateExerciseAggregate(wrap)
        }
    }

    private fun updateAggregate(dayWise: WorkoutDayWiseWrap?) {
        dayWise?.let { wise ->
            val dw = wise
                .dayWise

            dw?.let { workout ->
                val map = hashMapOf<String, WorkoutProgress>()
                // Each call sends a one-entry map keyed by workoutId, so only that workout's
                // progress entry is replaced.
                map[workout.workoutId] = dayWiseToAggregate(workout)
                AggregateRepository.update(
                    WorkoutAggregateWrap.makeWrap(map)
                )
            }
        }
    }

    /**
     * Copies the day's metrics one to one, except notes, which are cut to their first 140
     * characters; shorter notes pass through unchanged.
     */
    private fun dayWiseToAggregate(dayWise: WorkoutDayWise): WorkoutProgress {
        return WorkoutProgress(
            dayWise.avg_hr,
            dayWise.min_hr,
            dayWise.max_hr,
            dayWise.cals,
            dayWise.exCount,
            dayWise.completed,
            dayWise.duration,
            dayWise.date,
            dayWise.is_complete,
            dayWise.feedback,
            dayWise.notes.take(140),
            dayWise.start_time,
            dayWise.end_time,
            dayWise.source
        )
    }

    private fun updateODAggregate(dayWise: WorkoutDayWiseWrap?) {
        dayWise?.let { wise ->
            val dw = wise
                .dayWise

            dw?.let { workout ->
                val map = hashMapOf<String, HashMap<String, ODWorkoutAggregate>>()

                // For a workoutId of "abc:123" the type is "abc" and the id is "123". With no
                // colon, both the type and the id are the whole string.
                val split = workout.workoutId.split(":")
                val type = split.firstOrNull() ?: ""
                val id = split.lastOrNull() ?: ""
                val odMap = hashMapOf<String, ODWorkoutAggregate>()
                // When meta is null, odMap stays empty, but it is still sent under the type key.
                workout.meta?.let { meta ->
                    odMap[id] = ODWorkoutAggregate(
                        ODWorkoutMeta(
                            meta.duration,
                            meta.type,
                            meta.subType,
                            meta.id,
                            meta.name,
                            meta.thumbnail,
                            meta.refName,
                            meta.targetArea,
                            meta.altColor
                        ),
                        workout.source,
                        workout.start_time
                    )
                }

                map[type] = odMap

                AggregateRepository.update(
                    ODWorkoutAggregateWrap.makeWrap(map)
                )
            }
        }
    }

    private fun updateExerciseAggregate(dayWise: WorkoutDayWiseWrap?) {
        dayWise?.let { wise ->
            val dw =
                wise
                    .dayWise

            dw?.let { day ->
                val startDate = day.start_time?.toDate() ?: Date()
                val date = DateHelper.format(startDate, "yyyyMMdd")
                val model = AggregateRepository.observeExercise()
                // Works only on an aggregate already loaded into the observed LiveData. If it
                // hasn't arrived, or it failed, nothing is recorded for this day.
                if (model.value?.isSuccessful() == true) {
                    if (model.value?.data() != null) {
                        val wrap = model.value?.data() as ExerciseAggregateWrap?
                        wrap?.let { aggregateWrap ->
                            day.log?.forEach {
                                // The exercise id is the part of the log key before the first
                                // colon.
                                it.key.split(":").getOrNull(0)?.apply {
                                    // maxOrNull keeps only the single greatest log of the key's
                                    // list, by WorkoutLog's own ordering, and skips keys with an
                                    // empty list.
                                    day.log?.get(it.key)?.maxOrNull()?.let { maxLog ->
                                        saveWorkoutLogToMaxAggregate(
                                            this,
                                            date,
                                            maxLog,
                                            aggregateWrap.map
                                        )
                                    }
                                }
                            }
                            // The loaded aggregate's map was changed in place above, so the whole
                            // aggregate is written back.
                            AggregateRepository.update(aggregateWrap)
                        }
                    }
                }
            }
        }
    }

    /**
     * Folds one log into exerciseAggregateMap[exId][bucket][date], where the bucket is picked by
     * log type.
     */
    private fun saveWorkoutLogToMaxAggregate(
        exId: String,
        date: String,
        log: WorkoutLog,
        exerciseAggregateMap: HashMap<String, ExerciseMaxType>
    ) {
        // Logs with no type are skipped before any entry is created.
        if (log.type == null) return

        if (exerciseAggregateMap[exId] == null) {
            exerciseAggregateMap[exId] = ExerciseMaxType()
        }

        exerciseAggregateMap[exId]?.let {
            // The name is read again from the exercise cache on each call, and it is set to null
            // when the exercise isn't cached.
            val exerciseWrap = ExerciseRepository.getCachedData(exId)
            val exercise = exerciseWrap?.exercise
            it.name = if (exercise != null && exerciseWrap != null) {
                exercise.getNameLocalized()
            } else null
        }

        // The first log of a day seeds the entry, and later logs on the same day are combined
        // through ExerciseMax.max. A type matching none of the three branches leaves only the
        // named, empty entry.
        if (log.type == ExerciseType.DURATION.value) {
            if (exerciseAggregateMap[exId]?.duration == null) {
                exerciseAggregateMap[exId]?.duration = hashMapOf()
            }
            val map = exerciseAggregateMap[exId]?.duration
            val exerciseMax = map?.get(date)
            if (exerciseMax == null) {
                map?.set(date, ExerciseMax(log.duration))
            } else {
                map?.set(date, exerciseMax.max(log.type, log))
            }
        } else if (log.type == ExerciseType.REPS_W_WEIGHT.value) {
            if (exerciseAggregateMap[exId]?.repsAndWeight == null) {
                exerciseAggregateMap[exId]?.repsAndWeight = hashMapOf()
            }
            val map = exerciseAggregateMap[exId]?.repsAndWeight
            val exerciseMax = map?.get(date)
            if (exerciseMax == null) {
                // The first argument is 0 in both rep-based seeds, the reps go in value, and plain
                // reps get weight 0.0.
                map?.set(date, ExerciseMax(0, log.value, log.weight))
            } else {
                map?.set(date, exerciseMax.max(log.type, log))
            }
        } else if (log.type == ExerciseType.REPS.value) {
            if (exerciseAggregateMap[exId]?.reps == null) {
                exerciseAggregateMap[exId]?.reps = hashMapOf()
            }
            val map = exerciseAggregateMap[exId]?.reps
            val exerciseMax = map?.get(date)
            if (exerciseMax == null) {
                map?.set(date, ExerciseMax(0, log.value, 0.0))
            } else {
                map?.set(date, exerciseMax.max(log.type, log))
            }
        }
    }

    /**
     * Picks the type of the first completed set with a positive duration, value or weight, and
     * falls back to REPS when there is none, including for an empty list.
     */
    fun resolveExerciseType(list: List<WorkoutLog>): String {
        val exLog =
            list.firstOrNull { it.completed && ((it.duration > 0) || (it.value > 0) || (it.weight > 0)) }
        return exLog?.resolvedType ?: ExerciseType.REPS.value
    }

    fun getWorkoutDayWiseById(id: String): LiveData<Resource<WorkoutDayWiseWrap>> {
        val user = UserRepository.getCurrentUser()
        user?.documentOfCollection(UserWrap.SubCollections.DAYWISE, id)?.let { path ->
            return get(path)
        }
        // With no signed-in user or no path, an empty LiveData is returned, which never emits.
        return MutableLiveData()
    }

    fun updateAppInfo(
        wrap: WorkoutDayWiseWrap?,
    ) {
        val map = mutableMapOf<String, ExerciseInfo>()
        wrap?.dayWise?.let { dayWise ->
            dayWise.log?.forEach { (key, logs) ->
                logs.firstOrNull()?.type?.let { type ->
                    key.split(":").firstOrNull()?.let { id ->
                        val codeType = id.split("/").lastOrNull() + ":" + type
                        val date = dayWise.date

                        // Each set keeps only the fields its type uses, and an unknown type gives
                        // a default ExLogs.
                        val exLogs = logs.map { exLog ->
                            when (type) {
                                ExerciseType.REPS.value ->
                                    ExLogs(
                                        value = exLog.value,
                                        completed = exLog.completed
                                    )
                                ExerciseType.DURATION.value ->
                                    ExLogs(
                                        duration = exLog.duration,
                                        completed = exLog.completed
                                    )
                                ExerciseType.REPS_W_WEIGHT.value ->
                                    ExLogs(
                                        value = exLog.value,
                                        weight = exLog.weight,
                                        completed = exLog.completed
                                    )
                                else -> ExLogs()
                            }
                        }

                        map[codeType] = ExerciseInfo(
                            sets = exLogs.toMutableList(),
                            date = date
                        )
                    }
                }
            }
        }

        // In the merge, an entry from this day replaces a cached entry with the same code type.
        // Other cached entries are kept.
        localExerciseInfoCopy?.let {
            it.data?.let { data ->
                it.data = (data + map).toMutableMap()
            }
        }

        // A fresh wrap holding only this day's entries is sent when there is no cached copy, or
        // when updating with the cached copy returns null.
        if (localExerciseInfoCopy == null || AppInfoRepository.update(localExerciseInfoCopy!!) == null) {
            AppInfoRepository.update(ExerciseInfoWrap.makeWrap(map))
        }
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        super.onDocumentSnapshot(remotePath, snapshot)
        // A missing document, or one with no fields, gets an error Resource and is not parsed.
        if (snapshot != null && snapshot.exists() && snapshot.data != null) {
            val wrap = WorkoutDayWiseWrap(
                snapshot.id,
                snapshot.reference.path,
                snapshot.toObject(WorkoutDayWise::class.java)?.withId(snapshot.id) as WorkoutDayWise
            )
            // There must already be an entry for remotePath in docsLiveData, or the !! throws. The
            // parsed object is stamped with the snapshot id through withId.
            docsLiveData[remotePath]!!.value = Resource(wrap)
        } else {
            docsLiveData[remotePath]!!.value =
                Resource(Exception("Workout Daywise could not be parsed"))
        }
    }
}
