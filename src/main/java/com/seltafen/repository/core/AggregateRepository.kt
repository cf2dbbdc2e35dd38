/*
 * Loads the per-plan aggregate and target documents from Firestore and turns each one into a typed
 * wrap wrapped in a Resource. Each observe method builds a document path under the active plan
 * with activeAggregateOf and passes it to the inherited get. onDocumentSnapshot receives a
 * snapshot with its path, picks a decoder by the snapshot's document id, and stores the result in
 * the docsLiveData entry for that path. Writes go through update, which only proceeds while the
 * current user has an active plan. updateExerciseBookmark reads the cached exercise aggregate, so
 * it only works after that document has been observed and delivered.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ActivityAggregateWrap
import com.seltafen.repository.components.ActivityTargetWrap
import com.seltafen.repository.components.BaseAggregateWrap
import com.seltafen.repository.components.CheckInAggregateWrap
import com.seltafen.repository.components.ExerciseAggregateWrap
import com.seltafen.repository.components.MeasurementAggregateWrap
import com.seltafen.repository.components.NutritionAggregateWrap
import com.seltafen.repository.components.NutritionTargetWrap
import com.seltafen.repository.components.ODWorkoutAggregateWrap
import com.seltafen.repository.components.PlanWrap
import com.seltafen.repository.components.WaterAggregateWrap
import com.seltafen.repository.components.WaterTargetWrap
import com.seltafen.repository.components.WorkoutAggregateWrap
import com.seltafen.repository.components.WorkoutTargetWrap
import com.seltafen.repository.data.AGGREGATES
import com.seltafen.repository.data.AGGREGATES_TARGET
import com.seltafen.repository.data.CheckInAggregates
import com.seltafen.repository.data.DayActivity
import com.seltafen.repository.data.DayActivityTarget
import com.seltafen.repository.data.ExerciseMaxType
import com.seltafen.repository.data.Macros
import com.seltafen.repository.data.NutritionTarget
import com.seltafen.repository.data.ODWorkoutAggregate
import com.seltafen.repository.data.WaterAggregate
import com.seltafen.repository.data.WaterTarget
import com.seltafen.repository.data.WorkoutProgress
import com.seltafen.repository.data.WorkoutTarget
import com.seltafen.repository.data.WorkoutTargetInfo
import com.google.firebase.firestore.DocumentSnapshot
import com.google.gson.Gson

object AggregateRepository : BaseFireStoreRepository<BaseAggregateWrap>() {

    override fun list(remotePath: String): LiveData<Resource<List<BaseAggregateWrap>>> {
        TODO("Not yet implemented")
    }

    // Path of the aggregate document under the active plan, or "" when there is no active plan
    fun activeAggregateOf(aggregateDocId: String): String {
        // The elvis covers both a missing plan and a null from documentOfCollection, so with no
        // active plan every observe method below calls get with the empty path.
        return PlanRepository.getActivePlan()?.documentOfCollection(
            PlanWrap.SubCollections.AGGREGATE,
            aggregateDocId
        ) ?: ""
    }

    fun observeCheckIns(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES.CHECK_INS.value))
    }

    fun observeMeasurements(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES.MEASUREMENTS.value))
    }

    fun observeWater(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES.WATER.value))
    }

    fun observeNutrition(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES.NUTRITION.value))
    }

    fun observeWorkout(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES.WORKOUT.value))
    }

    fun observeODWorkout(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES.OD_WORKOUT.value))
    }

    fun observeActivity(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES.ACTIVITY.value))
    }

    fun observeExercise(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES.EXERCISE.value))
    }

    fun observeWorkoutTargets(): LiveData<Resource<BaseAggregateWrap>> {
        // The target observers use AGGREGATES_TARGET ids but the same AGGREGATE subcollection as
        // the aggregates, so a target and an aggregate are told apart only by their document id.
        return get(activeAggregateOf(AGGREGATES_TARGET.WORKOUT.value))
    }

    fun observeNutritionTargets(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES_TARGET.NUTRITION.value))
    }

    fun observeWaterTargets(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES_TARGET.WATER.value))
    }


    fun observeActivityTargets(): LiveData<Resource<BaseAggregateWrap>> {
        return get(activeAggregateOf(AGGREGATES_TARGET.ACTIVITY.value))
    }


    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // The decoder is chosen by the document id, not by remotePath. A null snapshot or an id
        // that matches no branch publishes nothing. Kotlin takes the first matching branch, so a
        // target id equal to an aggregate id would reach the aggregate decoder. Each write uses a
        // safe call, so a path with no docsLiveData entry is skipped. Example: a snapshot whose id
        // equals AGGREGATES.WATER.value goes to makeWaterAggregateWrap.
        when (snapshot?.id) {
            AGGREGATES.CHECK_INS.value -> {
                // Firestore maps the whole document onto CheckInAggregates. A null result, such as
                // for a missing document, becomes an error Resource instead of an empty wrap.
                val checkInAggregates = snapshot.toObject(CheckInAggregates::class.java)
                if (checkInAggregates != null) {
                    docsLiveData[remotePath]?.value = Resource(
                        CheckInAggregateWrap(
                            snapshot.id,
                            remotePath,
                            checkInAggregates
                        )
                    )
                } else {
                    docsLiveData[remotePath]?.value = Resource(Exception("CheckIn Aggregate NULL"))
                }
            }
            AGGREGATES.MEASUREMENTS.value -> {
                // The document data is used directly as nested maps. Because of generic erasure,
                // the as? cast checks only that the data is a HashMap, not its key or value types.
                // Null or non-HashMap data becomes an error Resource.
                val map = snapshot.data as? HashMap<String, HashMap<String, Any>>?
                if (map != null) {
                    docsLiveData[remotePath]?.value =
                        Resource(MeasurementAggregateWrap(snapshot.id, remotePath, map))
                } else {
                    docsLiveData[remotePath]?.value =
                        Resource(Exception("Measurement Aggregate NULL"))
                }
            }

            AGGREGATES.NUTRITION.value -> {
                // The remaining branches share one pattern: the make… helper returns a success
                // Resource even when the document is missing, carrying an empty map from the
                // wrap's makeWrap.
                docsLiveData[remotePath]?.value = makeNutritionAggregateWrap(remotePath, snapshot)
            }
            AGGREGATES.WATER.value -> {
                docsLiveData[remotePath]?.value = makeWaterAggregateWrap(remotePath, snapshot)
            }
            AGGREGATES.WORKOUT.value -> {
                docsLiveData[remotePath]?.value = makeWorkoutAggregateWrap(remotePath, snapshot)
            }
            AGGREGATES.OD_WORKOUT.value -> {
                docsLiveData[remotePath]?.value = makeODWorkoutAggregateWrap(remotePath, snapshot)
            }
            AGGREGATES.ACTIVITY.value -> {
                docsLiveData[remotePath]?.value = makeActivityAggregateWrap(remotePath, snapshot)
            }
            AGGREGATES.EXERCISE.value -> {
                docsLiveData[remotePath]?.value = makeExerciseAggregateWrap(remotePath, snapshot)
            }
            AGGREGATES_TARGET.WORKOUT.value -> {
                docsLiveData[remotePath]?.value = makeWorkoutTargetWrap(remotePath, snapshot)
            }
            AGGREGATES_TARGET.NUTRITION.value -> {
                docsLiveData[remotePath]?.value = makeNutritionTargetWrap(remotePath, snapshot)
            }
            AGGREGATES_TARGET.WATER.value -> {
                docsLiveData[remotePath]?.value = makeWaterTargetWrap(remotePath, snapshot)
            }
            AGGREGATES_TARGET.ACTIVITY.value -> {
                docsLiveData[remotePath]?.value = makeDayActivityTargetWrap(remotePath, snapshot)
            }

        }
    }

    private fun makeWorkoutAggregateWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        // Each top-level field of the document becomes one map entry, keyed by the field name.
        val map = HashMap<String, WorkoutProgress>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach {
                // Serialising the raw Firestore value to a Gson tree and reading it back as
                // WorkoutProgress turns the untyped nested map into a typed object. Fields of the
                // value that the class lacks are dropped.
                map[it] = Gson().fromJson(
                    Gson().toJsonTree(snapshot.data!![it]),
                    WorkoutProgress::class.java
                )
                // The field name is copied into docId because Gson fills only the fields present
                // in the value. Example: data {"k1": {...}} yields map {"k1": WorkoutProgress with
                // docId "k1"}.
                map[it]?.docId = it
            }
            return Resource(WorkoutAggregateWrap(remotePath, snapshot.id, map))
        } else {
            // A null snapshot or a document without data gives a wrap built by makeWrap from the
            // empty map, so observers still receive a success Resource.
            return Resource(WorkoutAggregateWrap.makeWrap(map))
        }
    }

    private fun makeODWorkoutAggregateWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        // The document is two levels deep: each top-level key maps to an inner map of id to
        // ODWorkoutAggregate.
        val map = HashMap<String, HashMap<String, ODWorkoutAggregate>>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach { date ->
                val odMap = snapshot.data!![date] as Map<String, Any>
                val subMap = HashMap<String, ODWorkoutAggregate>()
                odMap.forEach {
                    val aggregate = Gson().fromJson(
                        Gson().toJsonTree(it.value),
                        ODWorkoutAggregate::class.java
                    )
                    // The aggregate takes the inner key as its docId. The outer key is kept only
                    // as the key of the outer map.
                    aggregate.docId = it.key
                    // updateThumbnail runs once per decoded aggregate that has meta, before the
                    // wrap is published.
                    aggregate.meta?.updateThumbnail()
                    subMap[it.key] = aggregate
                }
                map[date] = subMap
            }
            return Resource(
                ODWorkoutAggregateWrap(
                    remotePath,
                    snapshot.id,
                    map
                )
            )
        } else {
            return Resource(ODWorkoutAggregateWrap.makeWrap(map))
        }
    }

    private fun makeNutritionAggregateWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        // Macros entries get no docId here, so the map key is the only record of each entry's id.
        val map = HashMap<String, Macros>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach {
                map[it] = Gson().fromJson(
                    Gson().toJsonTree(snapshot.data!![it]),
                    Macros::class.java
                )
            }
            return Resource(NutritionAggregateWrap(remotePath, snapshot.id, map))
        } else {
            return Resource(NutritionAggregateWrap.makeWrap(map))
        }
    }

    private fun makeWaterAggregateWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        val map = HashMap<String, WaterAggregate>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach {
                map[it] = Gson().fromJson(
                    Gson().toJsonTree(snapshot.data!![it]),
                    WaterAggregate::class.java
                )
            }
            return Resource(WaterAggregateWrap(remotePath, snapshot.id, map))
        } else {
            return Resource(WaterAggregateWrap.makeWrap(map))
        }
    }

    private fun makeActivityAggregateWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        // Same decode as the workout helper: one DayActivity per top-level field, with docId set
        // from the field name.
        val map = HashMap<String, DayActivity>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach {
                map[it] = Gson().fromJson(
                    Gson().toJsonTree(snapshot.data!![it]),
                    DayActivity::class.java
                )
                map[it]?.docId = it

            }
            return Resource(
                ActivityAggregateWrap(
                    remotePath,
                    snapshot.id,
                    map
                )
            )
        } else {
            return Resource(ActivityAggregateWrap.makeWrap(map))
        }
    }

    private fun makeExerciseAggregateWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        // ExerciseMaxType entries keep only their map key as an id. The bookmark update below
        // relies on reading these entries back by exercise id.
        val map = HashMap<String, ExerciseMaxType>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach {
                map[it] = Gson().fromJson(
                    Gson().toJsonTree(snapshot.data!![it]),
                    ExerciseMaxType::class.java
                )
            }
            return Resource(ExerciseAggregateWrap(snapshot.id,remotePath,map))
        } else {
            return Resource(ExerciseAggregateWrap.makeWrap(map))
        }
    }


    private fun makeWorkoutTargetWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        // Each top-level key holds a map of id to WorkoutTargetInfo. All of them are collected
        // into one WorkoutTarget per top-level key.
        val map = HashMap<String, WorkoutTarget>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach { docId ->
                val targetMap = snapshot.data!![docId] as Map<String, Any>
                val list = ArrayList<WorkoutTargetInfo>()
                // The list follows the key order of the inner map, and each info takes its inner
                // key as docId. Example: {"t1": {"a": {...}, "b": {...}}} gives map {"t1":
                // WorkoutTarget([info a, info b]) with docId "t1"}.
                targetMap.keys.forEach {
                    val info = Gson().fromJson(
                        Gson().toJsonTree(targetMap[it]),
                        WorkoutTargetInfo::class.java
                    )
                    info.docId = it
                    list.add(info)
                }

                map[docId] = WorkoutTarget(list)
                map[docId]?.docId = docId
            }
            return Resource(WorkoutTargetWrap(remotePath, snapshot.id, map))
        } else {
            return Resource(WorkoutTargetWrap.makeWrap(map))
        }
    }

    private fun makeNutritionTargetWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        // Nutrition, water and day-activity targets are flat: one typed object per top-level
        // field, with docId set from the field name.
        val map = HashMap<String, NutritionTarget>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach {
                map[it] = Gson().fromJson(
                    Gson().toJsonTree(snapshot.data!![it]),
                    NutritionTarget::class.java
                )
                map[it]?.docId = it
            }
            return Resource(NutritionTargetWrap(remotePath, snapshot.id, map))
        } else {
            return Resource(NutritionTargetWrap.makeWrap(map))
        }
    }

    private fun makeWaterTargetWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        val map = HashMap<String, WaterTarget>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach {
                map[it] = Gson().fromJson(
                    Gson().toJsonTree(snapshot.data!![it]),
                    WaterTarget::class.java
                )
                map[it]?.docId = it
            }
            return Resource(WaterTargetWrap(remotePath, snapshot.id, map))
        } else {
            return Resource(WaterTargetWrap.makeWrap(map))
        }
    }


    private fun makeDayActivityTargetWrap(
        remotePath: String,
        snapshot: DocumentSnapshot?
    ): Resource<BaseAggregateWrap> {
        val map = HashMap<String, DayActivityTarget>()
        if (snapshot != null && snapshot.data != null) {
            snapshot.data!!.keys.forEach {
                map[it] = Gson().fromJson(
                    Gson().toJsonTree(snapshot.data!![it]),
                    DayActivityTarget::class.java
                )
                map[it]?.docId = it
            }
            return Resource(ActivityTargetWrap(remotePath, snapshot.id, map))
        } else {
            return Resource(ActivityTargetWrap.makeWrap(map))
        }
    }

    /**
     * Checks the current user's active-plan flag, not PlanRepository, before delegating. Otherwise
     * it returns a new LiveData that already holds a "No active plan" error and never calls
     * super.update.
     */
    override fun update(wrap: BaseAggregateWrap): LiveData<Resource<BaseAggregateWrap>> {
        val user = UserRepository.getCurrentUser()
        return if (user != null && user.hasActivePlan()) {
            super.update(wrap)
        } else {
            MutableLiveData(Resource(Exception("No active plan")));
        }
    }

    fun updateExerciseBookmark(exerciseId:String,type:String,isBookmarked:Boolean){
        // The unchecked cast lets the wrap be read as ExerciseAggregateWrap. Only the value
        // already cached in the LiveData is used, so if no successful snapshot has arrived yet the
        // call does nothing.
        val liveData=observeExercise() as LiveData<Resource<ExerciseAggregateWrap>>
        liveData.value?.let {
            if(it.isSuccessful){
                val wrap=it.data()
                wrap?.let {
                    val oldMap=it.map
                    // The new map holds a single entry for exerciseId. It copies name, duration,
                    // reps and repsAndWeight from the cached entry, which are null when the
                    // exercise was not cached.
                    val newMap=HashMap<String,ExerciseMaxType>()
                    newMap[exerciseId]=ExerciseMaxType()
                    newMap[exerciseId]?.name=oldMap[exerciseId]?.name
                    newMap[exerciseId]?.duration=oldMap[exerciseId]?.duration
                    newMap[exerciseId]?.reps=oldMap[exerciseId]?.reps
                    newMap[exerciseId]?.repsAndWeight=oldMap[exerciseId]?.repsAndWeight
                    // When the cached entry has a bookmark map, that same map object is updated in
                    // place, so the cached wrap shows the change before any write. Example:
                    // exerciseId "e1", type "t", true gives newMap {"e1": {..., bookmark {"t":
                    // true}}}.
                    newMap[exerciseId]?.bookmark=(oldMap[exerciseId]?.bookmark?:HashMap()).apply {
                        put(type,isBookmarked)
                    }
                    // The wrap carries only this one exercise. The LiveData returned by update is
                    // discarded, so a "No active plan" error goes unobserved.
                    update(ExerciseAggregateWrap.makeWrap(newMap))
                }
            }
        }

    }


    /**
     * Clears the document observers from the base class and the list observer. It also resets
     * BookingRepository.isBookingInit, so booking data is set up again after this reset.
     */
    override fun removeAllObservers() {
        super.removeAllObservers()
        removeListObserver()
        BookingRepository.isBookingInit = false
    }


}
