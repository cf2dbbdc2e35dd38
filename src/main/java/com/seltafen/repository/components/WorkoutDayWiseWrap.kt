/*
 * Wraps one day-wise workout record (WorkoutDayWise) with its id and path under the current user's
 * day-wise subcollection. Entries in its log map are checked by a composite key, and the companion
 * builds new empty records and turns path strings into Firestore references.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.WorkoutDayWise
import com.google.firebase.firestore.DocumentReference
import org.json.JSONObject

class WorkoutDayWiseWrap(
    private val _id: String,
    private val _path: String,
    val dayWise: WorkoutDayWise
) : Wrap {

    override val remotePath: String get() {
        return _path
    }

    override val id: String get() {
        return _id
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return dayWise
    }


    /**
     * The log key joins the exercise reference and group index, e.g. "abc" and 2 give
     * "abc:group2"; a null log counts as no entry.
     */
    fun hasLog(exerciseRef: String, groupIndex: Int): Boolean {
        return dayWise.log?.containsKey("$exerciseRef:group$groupIndex") ?: false
    }


    companion object {
        /**
         * The path is the current user's day-wise subcollection followed by "/" and the id, and it
         * holds a new, empty WorkoutDayWise.
         */
        fun make(workoutDayWiseId: String): WorkoutDayWiseWrap {
            val path =
                "${UserRepository.getCurrentUser()?.subCollection(UserWrap.SubCollections.DAYWISE)}/$workoutDayWiseId"
            val dayWise = WorkoutDayWise()
            return WorkoutDayWiseWrap(workoutDayWiseId, path, dayWise)
        }

        /**
         * Hands the path string to WorkoutDayWiseRepository to get a DocumentReference.
         */
        fun stringToRef(path: String): DocumentReference {
            return WorkoutDayWiseRepository.stringToDocRef(path)
        }
    }
}
