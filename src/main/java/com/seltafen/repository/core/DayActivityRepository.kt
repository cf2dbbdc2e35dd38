/*
 * Writes a day's activity document, mirrors it into the activity aggregate, and turns document
 * snapshots into DayActivityWrap results. addDayActivity and updateDayActivity first write through
 * the base repository, then send a one-day map to AggregateRepository.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.ActivityAggregateWrap
import com.seltafen.repository.components.BaseAggregateWrap
import com.seltafen.repository.components.DayActivityWrap
import com.seltafen.repository.data.DayActivity
import com.google.firebase.firestore.DocumentSnapshot

object DayActivityRepository : BaseFireStoreRepository<DayActivityWrap>() {
    override fun list(remotePath: String): LiveData<Resource<List<DayActivityWrap>>> {
        TODO()
    }

    fun addDayActivity(wrap: DayActivityWrap) {
        super.add(wrap)
        updateActivityAggregate(wrap)
    }


       fun updateDayActivity(wrap: DayActivityWrap) {
        super.update(wrap)
        updateActivityAggregate(wrap)
    }
    fun updateActivityAggregate(wrap: DayActivityWrap): LiveData<Resource<BaseAggregateWrap>> {
        val activityMap: HashMap<String, DayActivity> = HashMap()
        // The aggregate update carries only this day, keyed by the activity's own date.
        activityMap[wrap.dayActivity.date] = wrap.dayActivity
        return AggregateRepository.update(ActivityAggregateWrap.makeWrap(activityMap))
    }

    fun getActivityDocumentIdByDate(date: String): String {
        val planId = PlanRepository.getActivePlan()?.id ?: ""
        // The date and active plan id are combined, so date d1 with plan p7 gives d1:activity:p7,
        // and with no active plan the id ends in a bare colon.
        return "$date:activity:$planId"
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        super.onDocumentSnapshot(remotePath, snapshot)
        if (snapshot != null) {
            // A null conversion means the document holds no data, which is reported on the same
            // per-path LiveData as an error Resource instead of a wrap.
            val dayActivity: DayActivity = snapshot.toObject(DayActivity::class.java)?.withId<DayActivity>(snapshot.id)
                       ?: run {
               docsLiveData[remotePath]?.let {
                   it.value = Resource(Exception("Doc not found"))
               }
               return
           }
            val wrap = DayActivityWrap(snapshot.id, snapshot.reference.path, dayActivity)
            docsLiveData[remotePath]?.value = Resource(wrap)
        }
        else {
            docsLiveData[remotePath]?.let {
                it.value = Resource(Exception("Doc not found"))
            }
        }
    }

}
