/*
 * Loads weekly plan documents from Firestore and turns them into `WeekWrap` values delivered
 * through LiveData wrapped in `Resource`. A single-document snapshot is read twice, once as `Week`
 * and once as `MealWeek`, and seven `Day` entries are then built from each day's workouts, meals
 * and snacks. Collection snapshots become a list of `WeekWrap` without building days. The listener
 * and LiveData fields come from `BaseFireStoreRepository`. A `docsLiveData` entry for a path must
 * exist before its document snapshot arrives, because it is dereferenced with `!!`.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.WeekWrap
import com.seltafen.repository.data.Day
import com.seltafen.repository.data.MealWeek
import com.seltafen.repository.data.Meals
import com.seltafen.repository.data.Week
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutType
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

object WeekRepository : BaseFireStoreRepository<WeekWrap>() {

    override fun list(remotePath: String): LiveData<Resource<List<WeekWrap>>> {
        // The registration is stored in `collectionObserver`, and the same `collectionLiveData` is
        // returned on every call.
        collectionObserver = fireStore.collection(remotePath)
            .addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        if (snapshot != null) {
            // Both objects come from the same snapshot, and `!!` throws if either mapping yields
            // null.
            val week = snapshot.toObject(Week::class.java)!!
            val mealWeek = snapshot.toObject(MealWeek::class.java)!!

            // Days are rebuilt only when the day map has entries; otherwise the week is posted as
            // parsed.
            if (!week.dayDataMap.isNullOrEmpty()) {
                week.days = mutableListOf()
                for (i in 0 until 7) {
                    val workoutList: MutableList<Workout> = mutableListOf()
                    // Days are keyed "d1".."d7"; the "b" entries take precedence over the "a" entries
                    val workouts =
                        week.dayDataMap?.get("d${i + 1}")?.wb ?: week.dayDataMap?.get("d${i + 1}")?.wa
                    workouts?.forEach { entry ->
                        // Each entry is a workout id followed by its alternates, separated by "/"
                        val alt = entry.split("/")
                        // For example, "w1/w2" adds w1 and then w2 with `isAlternateTo` set to
                        // "w1", while "rest" adds a REST workout. Ids missing from the day's copy
                        // map are skipped.
                        for (a in alt.withIndex()) {
                            if (a.value == "rest")
                                workoutList.add(
                                    Workout(
                                        type =
                                        WorkoutType.REST.value
                                    )
                                )
                            else {
                                val workout = week.dayDataMap?.get("d${i + 1}")?.copy?.get(a.value)
                                workout?.id = a.value
                                if (a.index > 0) workout?.isAlternateTo = alt[0]
                                workout?.updateThumbnail()
                                workout?.let { workoutList.add(it) }
                            }
                        }
                    }
                    val meals: MutableList<Meals> = mutableListOf()
                    val mealConfig = week.dayDataMap?.get("d${i + 1}")?.mb ?: week.dayDataMap?.get("d${i + 1}")?.ma
                    mealConfig?.let {
                        // When `onoff` is true, the off meal is chosen for a day with no workouts
                        // and the on meal otherwise. A day with only "rest" entries still holds a
                        // REST workout, so it takes the on meal.
                        val mealId = when (it.onoff == true) {
                            true -> if (workoutList.isEmpty()) it.off else it.on
                            else -> it.single
                        }
                        mealWeek.dayDataMap?.get("d${i + 1}")?.copy?.get(mealId)?.let { meal ->
                            meal.updateThumbnail()
                            meals.add(meal)
                        }
                    }

                    val snacks: MutableList<Meals> = mutableListOf()
                    // Snacks follow the same rule as meals: b before a, then on, off or single.
                    val snackConfig = week.dayDataMap?.get("d${i + 1}")?.sb ?: week.dayDataMap?.get("d${i + 1}")?.sa
                    snackConfig?.let {
                        val snackId = when (it.onoff == true) {
                            true -> if (workoutList.isEmpty()) it.off else it.on
                            else -> it.single
                        }
                        mealWeek.dayDataMap?.get("d${i + 1}")?.copy?.get(snackId)?.let { snack
                            -> snacks.add(snack)
                        }
                    }

                    // Inserting at index i equals appending, because the list starts empty, so
                    // `days` ends up ordered d1 to d7.
                    week.days?.add(
                        i,
                        Day(
                            week.dayDataMap?.get("d${i + 1}")?.id, week.activity,
                            meals, snacks, workoutList
                        )
                    )
                }
            }

            docsLiveData[remotePath]!!.postValue(
                Resource(
                    WeekWrap(
                        snapshot.id,
                        remotePath,
                        week
                    )
                )
            )
        } else {
            // A null snapshot posts an error `Resource` in place of a week.
            docsLiveData[remotePath]!!.postValue(Resource(Exception("Week could not be parsed")))
        }
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<WeekWrap>>>
    ) {
        val weekList = mutableListOf<WeekWrap>()
        // A null snapshot throws here through `!!`, and an empty one posts an empty list.
        if (!snapshot?.isEmpty!!) {
            snapshot.documents.forEach {
                // The cast throws if `toObject` returns null.
                val week = it.toObject(Week::class.java)?.withId(it.id) as Week
                weekList.add(
                    WeekWrap(
                        it.id,
                        it.reference.path,
                        week
                    )
                )
            }
        } else {
            ld.value = Resource(weekList)
        }
        // This uses `setValue`, so it must run on the main thread, unlike the `postValue` calls
        // above.
        ld.value = Resource(weekList)
    }


}
