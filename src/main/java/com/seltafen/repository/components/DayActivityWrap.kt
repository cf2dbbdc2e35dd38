/*
 * Wraps a DayActivity with its document id and remote path. make creates a new, empty activity for
 * a date and tracker under the current user's daywise collection. toDataObject turns it into the
 * map that gets stored, leaving out counters that are absent or zero.
 */
package com.seltafen.repository.components

import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.repository.core.DayActivityRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.DayActivity
import org.json.JSONObject

class DayActivityWrap(private val _id: String, private val _path: String, val dayActivity: DayActivity) :
    Wrap {

    companion object {
        /**
         * The document id comes from the repository's date mapping. The path is empty when there
         * is no current user. planId is copied from the user's aplan, and may be null.
         */
        fun make(activityDate: String,
                 sourceTracker: FitnessTracker): DayActivityWrap {
            val docId = DayActivityRepository.getActivityDocumentIdByDate(activityDate)
            val remotePath = UserRepository.getCurrentUser()?.documentOfCollection(UserWrap.SubCollections.DAYWISE, docId) ?: ""
            val dayActivity = DayActivity()
            dayActivity.planId = UserRepository.getCurrentUser()?.user?.aplan
            dayActivity.date = activityDate
            dayActivity.source_tracker = sourceTracker.value
            return DayActivityWrap(docId, remotePath, dayActivity)
        }
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override val id: String get() {
        return _id
    }

    override val remotePath: String get() {
        return _path
    }

    /**
     * date and type are always written, even when null. A missing tracker or plan becomes the
     * empty string. A counter is kept only when it is non-null and non-zero. Example: steps = 0
     * and energy = 120 gives an "energy" key and no "steps" key.
     */
    override fun toDataObject(): Any {
        val data: HashMap<String, Any?> = hashMapOf()
        data["date"] = dayActivity.date
        data["type"] = dayActivity.type
        data["source_tracker"] = dayActivity.source_tracker ?: ""
        data["plan_id"] = dayActivity.planId ?: ""
        dayActivity.energy?.let { if (it != 0) data["energy"] = it }
        dayActivity.steps?.let { if (it != 0) data["steps"] = it }
        dayActivity.move_minutes?.let { if (it != 0) data["move_minutes"] = it }
        dayActivity.flights?.let { if (it != 0) data["flights"] = it }
        dayActivity.distance_travelled?.let { if (it != 0.0) data["distance_travelled"] = it }
        return data
    }

}
